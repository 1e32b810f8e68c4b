package com.pridalio.android.gamebase.auth.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * transferKeyWithIdPLogin api의 request 메시지 파라미터를 정의하는 클래스.
 * 이관 키의 계정을 이 기기로 옮기고, 주어진 인증 제공자 계정(게스트)으로 로그인한다.
 */
public final class TransferKeyWithIdPLoginRequest extends AuthRequest {

    private static final String TRANSFER_KEY_WITH_IDP_LOGIN_API_ID = "transferKeyWithIdPLogin";

    /**
     * @param accessToken 게스트로 로그인한 상태라면 그 액세스 토큰, 로그인하지 않았다면 null
     */
    public TransferKeyWithIdPLoginRequest(@NonNull String transferKey, @Nullable String accessToken,
                                          @NonNull AuthProviderConfiguration configuration,
                                          @NonNull AuthProviderCredential credential) {
        super(TRANSFER_KEY_WITH_IDP_LOGIN_API_ID, accessToken);

        Validate.notNullOrEmpty(transferKey, "transferKey");

        // payload
        putPayload("transferKey", transferKey);
        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
    }
}
