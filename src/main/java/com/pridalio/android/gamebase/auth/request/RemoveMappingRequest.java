package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

/**
 * removeMapping api의 request 메시지 파라미터를 정의하는 클래스.
 * 로그인한 회원에서 인증 제공자 매핑을 제거한다.
 */
public final class RemoveMappingRequest extends AuthRequest {

    private static final String REMOVE_MAPPING_API_ID = "removeMapping";

    public RemoveMappingRequest(@NonNull String providerName, @NonNull String userId, @NonNull String accessToken) {
        super(REMOVE_MAPPING_API_ID, accessToken);

        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");

        // parameter
        putParameter("userId", userId);
        putParameter("idPCode", providerName);
    }
}
