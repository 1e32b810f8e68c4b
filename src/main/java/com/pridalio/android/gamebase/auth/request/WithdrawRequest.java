package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

/**
 * withdraw api의 request 메시지 파라미터를 정의하는 클래스.
 * 회원을 탈퇴시키고 매핑된 인증 제공자 계정을 모두 해제한다.
 */
public final class WithdrawRequest extends AuthRequest {

    private static final String WITHDRAW_API_ID = "withdraw";

    public WithdrawRequest(@NonNull String userId, @NonNull String accessToken) {
        super(WITHDRAW_API_ID, accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        // parameter
        putParameter("userId", userId);
    }
}
