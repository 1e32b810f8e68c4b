/*
 * Builds the heartbeat request message for the "presence" product on top of WebSocketRequest. The
 * constructor passes product, API id, server API version, app id and a retry count of 10 to the
 * superclass. It then validates the user id and access token. After that it fills three sections:
 * the access token as a header, the app id as a parameter, and user, app version, OS, country,
 * store and device details as payload.
 */
package com.pridalio.android.gamebase.heartbeat.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * heartbeat api의 request 메시지 파라미터를 정의하는 클래스.
 */
public final class HeartbeatRequest extends WebSocketRequest {

    private static final String HEARTBEAT_PRODUCT_ID = "presence";
    private static final String HEARTBEAT_API_ID = "heartbeat";
    private static final int HEARTBEAT_RETRY_COUNT = 10;

    public HeartbeatRequest(@NonNull String userId, @NonNull String accessToken) {
        super(HEARTBEAT_PRODUCT_ID, HEARTBEAT_API_ID, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), HEARTBEAT_RETRY_COUNT);

        String gamebaseAppId = GamebaseSystemInfo.getInstance().getAppId();

        // Validation can only run after the super call, but it still precedes every header and
        // payload write, so a null or empty userId or accessToken is checked by
        // Validate.notNullOrEmpty before anything is added.
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        // header
        putHeader("X-TCGB-Access-Token", accessToken);

        // parameter
        putParameter("appId", gamebaseAppId);

        // payload
        putPayload("appId", gamebaseAppId);
        putPayload("userId", userId);
        putPayload("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putPayload("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());

        String providerId = Gamebase.getLastLoggedInProvider();

        // idPCode is added only when a provider was last logged in; a null or empty provider id
        // leaves the key out of the payload entirely.
        if (providerId != null && !providerId.isEmpty()) {
            putPayload("idPCode", providerId);
        }
    }
}
