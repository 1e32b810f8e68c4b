package com.pridalio.android.gamebase.auth.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * 인증 토큰이 발급받거나 변경 되었을 때 호출되는 콜백 함수입니다.
 */
public interface OnAuthTokenUpdateListener extends OnAuthListener {

    /**
     * 인증 토큰이 발급, 변경 되었을 때 호출되는 콜백함수 입니다.
     *
     * @param token 발급 혹은 변경받은 토큰으로 null은 아닙니다.
     */
    void onAuthTokenUpdate(@NonNull AuthToken token);

}
