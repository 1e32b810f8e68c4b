/*
 * Base WebSocket request for purchase APIs. The constructor passes "presence", the API ID, the
 * server API version, the app ID and 5 to WebSocketRequest. It then adds a userId parameter and a
 * payload of app, client and device details.
 */
package com.pridalio.android.gamebase.purchase.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

public class PurchaseRequest extends WebSocketRequest {
    private static final String PRODUCT_ID = "presence";
    private static final int RETRY_COUNT = 5;

    /**
     * baseInfo is dereferenced at once, so it must be non-null even though it carries no
     * annotation.
     */
    public PurchaseRequest(@NonNull String apiId,
                           Integer userLevel,
                           AnalyticsRequestBaseInfo baseInfo) {
        super(PRODUCT_ID, apiId, baseInfo.getServerApiVersion(), baseInfo.getAppId(), RETRY_COUNT);
        putParameter("userId", baseInfo.getUserId());
        // payload
        putPayload("appId", baseInfo.getAppId());
        putPayload("clientVersion", baseInfo.getClientVersion());
        putPayload("idPCode", baseInfo.getIdpCode());
        // Device model, OS code and both country codes come from the GamebaseSystemInfo singleton,
        // not from baseInfo.
        putPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        // userLevel is optional: when it is null the key is left out of the payload rather than
        // sent empty.
        if (userLevel != null) {
            putPayload("userLevel", userLevel.intValue());
        }
    }
}
