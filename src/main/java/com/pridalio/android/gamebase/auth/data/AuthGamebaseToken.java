package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Gamebase 서버가 로그인 시 발급한 토큰. 다음 실행에서 토큰 로그인을 할 수 있도록 기기에 저장된다.
 */
public class AuthGamebaseToken extends ValueObject {

    /** Gamebase 액세스 토큰 */
    String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
