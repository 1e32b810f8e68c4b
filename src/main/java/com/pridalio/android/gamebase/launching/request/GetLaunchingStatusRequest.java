/*
 * Request for the getLaunchingStatus API; it carries the same payload as getLaunching, since
 * LaunchingRequest builds all of it, and only the API id differs.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.Nullable;

/**
 * getLaunchingStatus api의 request 메시지. 응답에는 launching.status만 있다.
 */
public final class GetLaunchingStatusRequest extends LaunchingRequest {

    private static final String GET_LAUNCHING_STATUS_API_ID = "getLaunchingStatus";

    public GetLaunchingStatusRequest(@Nullable String userId, long lastCheckedNoticeTimeMillis) {
        super(GET_LAUNCHING_STATUS_API_ID, userId, lastCheckedNoticeTimeMillis);
    }
}
