package com.pridalio.android.gamebase.analytics.request;

/**
 * Request class to record analytics data that will configure User Meta Data.
 */
public class SetUserMetaDataRequest extends AnalyticsRequest {
    /**
     * LOGIN and LEVEL_UP share this server action. Only the "requestType" payload tells them
     * apart.
     */
    private static final String API_ID = "setUserMeta";

    /**
     * @param type Event type
     * @param requestBaseInfo Basic informations to analytics request
     */
    public SetUserMetaDataRequest(RequestType type, AnalyticsRequestBaseInfo requestBaseInfo) {
        super(API_ID, type, requestBaseInfo);
    }
}
