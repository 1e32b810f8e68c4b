package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.analytics.request.LevelUpRequest;
import com.pridalio.android.gamebase.analytics.request.LoginRequest;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.listeners.OnAuthTokenUpdateListener;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.purchase.listeners.OnPurchaseCompleteListener;
import com.pridalio.android.gamebase.purchase.request.PurchaseCompleteRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

/**
 * 게임 사용자 지표(로그인 시 레벨, 레벨업, 결제 완료)를 presence 서버로 보냅니다.
 * GamebaseCore 가 initialize() 마다 새로 만들고, 인증/결제 모듈에 리스너를 등록합니다.
 */
final class GamebaseAnalytics {
    private static final String TAG = GamebaseAnalytics.class.getSimpleName();

    private final GamebaseWebSocket mWebSocket;

    private AnalyticsRequestBaseInfo mRequestBaseInfo;

    /**
     * The level last sent by setLevelDataOnLogin or setLevelUpData; null until one of them runs.
     */
    private Integer mUserLevel;

    GamebaseAnalytics(@NonNull GamebaseWebSocket websocket) {
        mWebSocket = websocket;
    }

    /**
     * Takes the app ID, client version and server API version from the configuration. The user ID
     * comes with the next login (GamebaseAuth.initialize(), run just before, drops the token).
     */
    void initialize(@NonNull GamebaseConfiguration configuration) {
        Logger.d(TAG, "initialize()");

        mRequestBaseInfo = new AnalyticsRequestBaseInfo(configuration.getAppId(),
                configuration.getAppVersion(), configuration.getServerApiVersion());
    }

    void setLevelDataOnLogin(@NonNull GameUserData userData) {
        Logger.d(TAG, "setLevelDataOnLogin()");

        mUserLevel = userData.userLevel;
        request(new LoginRequest(userData, mRequestBaseInfo));
    }

    void setLevelUpData(@NonNull LevelUpData levelUpData) {
        Logger.d(TAG, "setLevelUpData()");

        mUserLevel = levelUpData.userLevel;
        request(new LevelUpRequest(levelUpData, mRequestBaseInfo));
    }

    /**
     * Keeps the user ID and IdP of the current login for the requests; a logout clears them.
     */
    OnAuthTokenUpdateListener getOnAuthTokenUpdateListener() {
        return new OnAuthTokenUpdateListener() {
            @Override
            public void onAuthTokenUpdate(@NonNull AuthToken token) {
                Logger.d(TAG, "onAuthTokenUpdate()");

                mRequestBaseInfo.setUserId(token.getUserId());
                mRequestBaseInfo.setIdpCode(GamebaseAuth.getInstance().getLastLoggedInProvider());
            }
        };
    }

    /**
     * Reports each completed purchase with the user level last sent.
     */
    OnPurchaseCompleteListener getOnPurchaseCompleteListener() {
        return new OnPurchaseCompleteListener() {
            @Override
            public void onPurchaseComplete(@NonNull String storeCode, @NonNull PurchasableReceipt receipt) {
                Logger.d(TAG, "onPurchaseComplete(" + storeCode + ")");

                request(new PurchaseCompleteRequest(receipt, mUserLevel, mRequestBaseInfo));
            }
        };
    }

    /**
     * Analytics results are only logged; the game is not told.
     */
    private void request(@NonNull final WebSocketRequest request) {
        mWebSocket.request(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
                if (error != null) {
                    Logger.w(TAG, "Request " + request.getApiId() + " failed: " + error.getMessage());
                } else if (response != null && response.isSuccess()) {
                    Logger.v(TAG, "Request " + request.getApiId() + " successful.");
                } else if (response != null) {
                    Logger.w(TAG, "Request " + request.getApiId() + " failed (" + response.getResponseData() + ")");
                }
            }
        });
    }
}
