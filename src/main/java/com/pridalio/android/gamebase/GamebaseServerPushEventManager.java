package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 서버 푸시를 플래그대로 처리합니다: 하트비트 중지, 로그아웃, 소켓 연결 해제, 팝업. 처리한 뒤에는
 * 관찰자에게 type "serverPush" (message: 푸시 타입)로 알립니다.
 * 앱이 백그라운드일 때 도착한 푸시는 보관했다가 다음 포그라운드 진입 때 처리합니다.
 */
final class GamebaseServerPushEventManager {
    private static final String TAG = GamebaseServerPushEventManager.class.getSimpleName();

    public static final String OBSERVER_TYPE = "serverPush";

    /**
     * Keys of the response's top-level "popup" object: {"messages": {languageCode: text},
     * "defaultLanguage": languageCode}.
     */
    private static final String POPUP_MESSAGES_KEY = "messages";
    private static final String POPUP_DEFAULT_LANGUAGE_KEY = "defaultLanguage";

    private static class Singleton {
        private static final GamebaseServerPushEventManager INSTANCE = new GamebaseServerPushEventManager();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pushes that arrived in the background, in arrival order. Touched only on the main thread.
     */
    private final List<WebSocketResponse> mPendingPushes = new ArrayList<>();
    private boolean mIsInBackground = false;

    private final ActivityLifecycleTracker.ActivityLifecycleListener mLifecycleListener =
            new ActivityLifecycleTracker.ActivityLifecycleListener() {
                @Override
                public void onEnterForeground() {
                    Logger.d(TAG, "onEnterForeground()");
                    mIsInBackground = false;

                    // Posted, so the pending pushes run after every module has handled the
                    // foreground (the heartbeat restarts there and a push may stop it again).
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handlePendingPushes();
                        }
                    });
                }

                @Override
                public void onEnterBackground() {
                    Logger.d(TAG, "onEnterBackground()");
                    mIsInBackground = true;
                }
            };

    private GamebaseServerPushEventManager() {
    }

    public static GamebaseServerPushEventManager getInstance() {
        return Singleton.INSTANCE;
    }

    public ActivityLifecycleTracker.ActivityLifecycleListener getLifeCycleListener() {
        return mLifecycleListener;
    }

    /**
     * Called on the main thread by GamebaseWebSocket for every server push.
     */
    void onServerPush(@NonNull WebSocketResponse response) {
        Logger.d(TAG, "onServerPush(" + response.getServerPushType() + ", stamp: " + response.getServerPushStamp() + ")");

        if (mIsInBackground) {
            Logger.d(TAG, "The app is in the background. The server push is handled at the next foreground.");
            mPendingPushes.add(response);
            return;
        }

        handleServerPush(response);
    }

    private void handlePendingPushes() {
        if (mIsInBackground) {
            return;
        }

        List<WebSocketResponse> pushes = new ArrayList<>(mPendingPushes);
        mPendingPushes.clear();

        for (WebSocketResponse response : pushes) {
            handleServerPush(response);
        }
    }

    private void handleServerPush(@NonNull final WebSocketResponse response) {
        Logger.d(TAG, "handleServerPush(" + response.getServerPushType() + ")");

        if (response.isServerPushStopHeartbeat()) {
            GamebaseHeartbeat.getInstance().stop();
        }

        final Activity activity = GamebaseLifecycleTracker.getInstance().getTopActivity();

        if (response.isServerPushPopup()) {
            showPopup(activity, response.getPopup());
        }

        if (response.isServerPushLogout()) {
            // The logout request still needs the socket, so a disconnect waits for its answer.
            GamebaseAuth.getInstance().logout(activity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    Logger.d(TAG, "Logout by server push finished: " + exception);
                    finish(response);
                }
            });
        } else {
            finish(response);
        }
    }

    /** Disconnects when the push asks for it, then tells the observers. */
    private void finish(@NonNull WebSocketResponse response) {
        if (response.isServerPushDisconnect()) {
            GamebaseWebSocket.getInstance().disconnect();
        }

        ObserverData data = new ObserverData.Builder(OBSERVER_TYPE).message(response.getServerPushType()).build();
        GamebaseObserverManager.getInstance().onUpdate(data);
    }

    /**
     * Shows the popup's message in the display language, else in its default language. Without an
     * activity or a message nothing is shown.
     */
    @SuppressWarnings("unchecked")
    private void showPopup(Activity activity, Map<String, Object> popup) {
        if (activity == null || popup == null || !(popup.get(POPUP_MESSAGES_KEY) instanceof Map)) {
            Logger.w(TAG, "The server push popup cannot be shown (activity: " + activity + ", popup: " + popup + ")");
            return;
        }

        Map<String, Object> messages = (Map<String, Object>) popup.get(POPUP_MESSAGES_KEY);
        Object message = messages.get(GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        if (message == null) {
            message = messages.get(String.valueOf(popup.get(POPUP_DEFAULT_LANGUAGE_KEY)));
        }

        if (message == null || TextUtils.isEmpty(message.toString())) {
            Logger.w(TAG, "The server push popup has no message.");
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(message.toString())
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }
}
