package com.pridalio.android.gamebase.analytics.request;

import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Request class to record analytics data.
 */
public class AnalyticsRequest extends WebSocketRequest {

    private static final String PRODUCT_ID = "presence";
    private static final int ANALYTICS_RETRY_COUNT = 5;

    /**
     * @param action Server side action
     * @param type Event type
     * @param requestBaseInfo Basic informations to analytics request
     */
    public AnalyticsRequest(String action, RequestType type, AnalyticsRequestBaseInfo requestBaseInfo) {
        // Every analytics request uses product "presence" and a retry count of 5. The action comes
        // from the subclass.
        super(PRODUCT_ID, action, requestBaseInfo.getServerApiVersion(), requestBaseInfo.getAppId(),
                ANALYTICS_RETRY_COUNT);

        // The user ID is null until setUserId is called on the base info.
        putParameter("userId", requestBaseInfo.getUserId());

        putPayload("appId", requestBaseInfo.getAppId());
        // The enum constant name is the value sent, so renaming a RequestType constant changes
        // what the server receives.
        putPayload("requestType", type.name());
    }
}
