package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * 인증 프로바이더.
 */
public interface AuthProvider {

    /**
     * Lowercase identifiers, one per supported provider.
     */
    String NAVER = "naver";
    String LINE = "line";
    String GOOGLE = "google";
    String FACEBOOK = "facebook";
    String TWITTER = "twitter";
    String PAYCO = "payco";
    String GUEST = "guest";

    /**
     * Reports how a login attempt ended: success carries the credential and profile, cancel
     * carries nothing, error carries a GamebaseException.
     */
    interface LoginCallback {
        void onSuccess(AuthProviderCredential authProviderCredential, AuthProviderProfile authProviderProfile);

        void onCancel();

        void onError(GamebaseException error);
    }

    /**
     * Same three outcomes as login, but success carries no data.
     */
    interface LogoutCallback {
        void onSuccess();

        void onCancel();

        void onError(GamebaseException error);
    }

    /**
     * Same three outcomes as logout.
     */
    interface WithdrawCallback {
        void onSuccess();

        void onCancel();

        void onError(GamebaseException error);
    }

    /**
     * 현재 이 인증 프로바이더를 사용하고 있는 유저의 유저 ID를 가져온다.
     *
     * @return 유저 ID
     */
    String getUserId();

    /**
     * 현재 이 인증 프로바이더를 사용하고 있는 유저의 access token 값을 가져온다.
     *
     * @return access token
     */
    String getAccessToken();

    /**
     * 이 인증 프로바이더의 식별 명칭을 가져온다.
     *
     * @return 인증 프로바이더의 명칭
     */
    String getProviderName();

    /**
     * 이 인증 프로바이더를 초기화 한다.
     *
     * @param context Context
     * @param configuration Configuration.
     */
    void initialize(Context context, AuthProviderConfiguration configuration);

    /**
     * 로그인을 시도한다.
     *
     * @param activity      Activity.
     * @param configuration Configuration. Cannot be null.
     * @param callback      LoginCallback. May be null.
     */
    void login(Activity activity, @NonNull AuthProviderConfiguration configuration, @Nullable LoginCallback callback);

    /**
     * 로그아웃을 시도한다.
     *
     * @param callback LogoutCallback. May be null.
     */
    void logout(@Nullable LogoutCallback callback);


    /**
     * Withdraws the current user from this provider. The callback may be null, as with logout.
     */
    void withdraw(@Nullable WithdrawCallback callback);

    /**
     * 현재 이 인증 프로바이더를 사용하고 있는 유저의 각 프로파일을 가져온다.
     *
     * @return 이 인증 프로바이더와 관련된 유저의 프로파일
     */
    AuthProviderProfile getProfile();

    /**
     * Android의 {@link Activity#startActivityForResult(Intent, int)}를 통해 시작한 Activity가 결과를 반환할 때 호출된다.
     *
     * @param requestCode
     *            onActivityResult() 결과를 반환하는 원래 호출의 requestCode.
     * @param resultCode
     *            이 ActivityResult를 보고한 Activity에서 설정한 결과 코드.
     * @param data
     *            반환되는 다른 데이터에 대한 데이터 간 Intent.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
