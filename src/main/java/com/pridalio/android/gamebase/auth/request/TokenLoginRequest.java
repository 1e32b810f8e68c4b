package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;

/**
 * tokenLogin api의 request 메시지 파라미터를 정의하는 클래스.
 * 지난 로그인에서 받은 Gamebase 액세스 토큰으로 다시 로그인한다.
 */
public final class TokenLoginRequest extends AuthRequest {

    private static final String TOKEN_LOGIN_API_ID = "tokenLogin";

    public TokenLoginRequest(@NonNull String providerName, @NonNull String accessToken) {
        super(TOKEN_LOGIN_API_ID, accessToken);

        // payload
        putPayload("tokenInfo", newPayloadTokenInfo(providerName, accessToken));
        putPayload("member", newPayloadMember());
    }
}
