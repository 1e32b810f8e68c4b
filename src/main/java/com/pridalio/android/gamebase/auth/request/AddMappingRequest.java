package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * addMapping api의 request 메시지 파라미터를 정의하는 클래스.
 * 로그인한 회원에 인증 제공자 계정을 매핑한다. 강제 매핑이면 다른 회원에 매핑된 계정도 옮겨온다.
 */
public final class AddMappingRequest extends AuthRequest {

    private static final String ADD_MAPPING_API_ID = "addMapping";

    public AddMappingRequest(@NonNull String userId, @NonNull String accessToken, boolean isForceMapping,
                             @NonNull AuthProviderConfiguration configuration, @NonNull AuthProviderCredential credential) {
        super(ADD_MAPPING_API_ID, accessToken);

        Validate.notNullOrEmpty(userId, "userId");

        // parameter
        putParameter("userId", userId);

        // payload
        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("forcing", isForceMapping);
    }
}
