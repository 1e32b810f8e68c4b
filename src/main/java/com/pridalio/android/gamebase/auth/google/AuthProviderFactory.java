package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 * Google 인증 모듈을 생성한다. AuthProviderManager 가 인증 제공자 이름으로 이 클래스를 찾아
 * {@link #create()}를 호출한다.
 */
public final class AuthProviderFactory {

    private AuthProviderFactory() {
    }

    public static AuthProvider create() {
        return new AuthGoogle();
    }
}
