package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 인증 제공자로 로그인한 후 받아온 인증 증명.
 * 인증 제공자에 따라 액세스 토큰(및 시크릿) 또는 인가 코드 중 하나를 담는다.
 */
public class AuthProviderCredential {

    /** 인증 제공자 식별자 */
    private final String mProviderName;

    /** 인증 제공자가 발급한 액세스 토큰 */
    private final String mAccessToken;

    /** 액세스 토큰과 함께 발급된 시크릿 (필요한 인증 제공자만 사용한다) */
    private final String mAccessTokenSecret;

    /** 인증 제공자가 발급한 인가 코드 (서버가 토큰으로 교환한다) */
    private final String mAuthorizationCode;

    /**
     * 액세스 토큰 방식의 인증 증명을 만든다.
     *
     * @param providerName      인증 제공자 식별자
     * @param accessToken       액세스 토큰
     * @param accessTokenSecret 액세스 토큰 시크릿, 없으면 null
     */
    public AuthProviderCredential(@NonNull String providerName, @Nullable String accessToken, @Nullable String accessTokenSecret) {
        mProviderName = providerName;
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
        mAuthorizationCode = null;
    }

    /**
     * 인가 코드 방식의 인증 증명을 만든다.
     *
     * @param providerName      인증 제공자 식별자
     * @param authorizationCode 인가 코드
     */
    public AuthProviderCredential(@NonNull String providerName, @Nullable String authorizationCode) {
        mProviderName = providerName;
        mAccessToken = null;
        mAccessTokenSecret = null;
        mAuthorizationCode = authorizationCode;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }
}
