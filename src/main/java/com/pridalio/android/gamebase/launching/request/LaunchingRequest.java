/*
 * Fills the parameters and payload shared by launching API requests from GamebaseSystemInfo, so
 * each subclass supplies only an API id. Each request goes to the "launching" product and may be
 * resent up to ten times after socket errors.
 */
package com.pridalio.android.gamebase.launching.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * launching 상품 api의 공통 request 메시지 파라미터를 정의하는 클래스.
 */
abstract class LaunchingRequest extends WebSocketRequest {

    private static final String LAUNCHING_PRODUCT_ID = "launching";
    private static final int LAUNCHING_REQUEST_RETRY_COUNT = 10;

    LaunchingRequest(String apiId, String userId, long lastCheckedNoticeTimeMillis) {
        super(LAUNCHING_PRODUCT_ID, apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), LAUNCHING_REQUEST_RETRY_COUNT);

        // This is the same app id passed to super above; it is sent a second time, as a URL
        // parameter and also in the payload.
        String gamebaseAppId = GamebaseSystemInfo.getInstance().getAppId();

        // parameter
        putParameter("appId", gamebaseAppId);

        // payload
        putPayload("appId", gamebaseAppId);
        putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        // Device and display language are sent separately; the display code may be null when the
        // game set none.
        putPayload("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        putPayload("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        // 서버는 이 시각 이후에 등록된 공지만 내려준다.
        putPayload("lastCheckedNoticeTime", lastCheckedNoticeTimeMillis);

        // 로그인 전에는 userId 없이 요청한다.
        if (!TextUtils.isEmpty(userId)) {
            // When the user id is null or empty the key is left out entirely rather than being
            // sent with a null value.
            putPayload("userId", userId);
        }
    }
}
