package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 인증 제공자가 알려준 사용자 프로파일.
 * 인증 제공자마다 항목이 다르므로 항목 이름과 값의 Map 으로 보관한다.
 */
public abstract class AuthProviderProfile {

    /** 프로파일 항목 (항목 이름 -> 값) */
    protected final Map<String, Object> mInformation = new HashMap<String, Object>();

    /**
     * 프로파일 항목을 반환한다.
     *
     * @return 항목 이름과 값의 Map
     */
    @NonNull
    public Map<String, Object> getInformation() {
        return mInformation;
    }
}
