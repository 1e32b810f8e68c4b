/*
 * Request for the getLaunching API; every payload and parameter value comes from LaunchingRequest,
 * so only the API id differs.
 */
package com.pridalio.android.gamebase.launching.request;

import android.support.annotation.Nullable;

/**
 * getLaunching api의 request 메시지. 응답은 LaunchingInfo 전체이다.
 */
public final class GetLaunchingRequest extends LaunchingRequest {

    private static final String GET_LAUNCHING_API_ID = "getLaunching";

    public GetLaunchingRequest(@Nullable String userId, long lastCheckedNoticeTimeMillis) {
        super(GET_LAUNCHING_API_ID, userId, lastCheckedNoticeTimeMillis);
    }
}
