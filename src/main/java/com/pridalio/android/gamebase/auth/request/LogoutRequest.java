package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

/**
 * logout api의 request 메시지 파라미터를 정의하는 클래스.
 * 서버가 이 액세스 토큰을 더 이상 받지 않도록 한다.
 */
public final class LogoutRequest extends AuthRequest {

    private static final String LOGOUT_API_ID = "logout";

    public LogoutRequest(@NonNull String userId, @NonNull String accessToken) {
        super(LOGOUT_API_ID, accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        // parameter
        putParameter("userId", userId);
    }
}
