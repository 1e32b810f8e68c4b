package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * idPLogin api의 request 메시지 파라미터를 정의하는 클래스.
 * 인증 제공자의 인증 증명으로 로그인한다. 처음 로그인하는 인증 제공자 계정이면 서버가 회원을 만든다.
 */
public final class IdPLoginRequest extends AuthRequest {

    private static final String IDP_LOGIN_API_ID = "idPLogin";

    public IdPLoginRequest(@NonNull AuthProviderConfiguration configuration, @NonNull AuthProviderCredential credential) {
        // 로그인 전이므로 액세스 토큰 헤더 없이 요청한다.
        super(IDP_LOGIN_API_ID, null);

        // payload
        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
    }
}
