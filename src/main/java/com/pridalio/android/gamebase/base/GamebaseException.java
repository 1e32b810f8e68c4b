package com.pridalio.android.gamebase.base;

import java.util.Map;

/**
 * Gamebase SDK 에서 발생하는 오류입니다.
 * 도메인(오류가 발생한 모듈)과 오류 코드, 메시지, 원인 예외를 가집니다.
 */
public class GamebaseException extends Exception {
    private final String mDomain;
    private final int mCode;
    private Map<String, Object> mExtras;

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        mDomain = domain;
        mCode = code;
    }

    /**
     * @return 오류가 발생한 도메인
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * @return Gamebase 오류 코드
     */
    public int getCode() {
        return mCode;
    }

    /**
     * 서버 오류의 부가 정보(예: transactionId)를 보관합니다.
     */
    void setExtras(Map<String, Object> extras) {
        mExtras = extras;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GamebaseException{");
        sb.append("domain='").append(mDomain).append('\'');
        sb.append(", code=").append(mCode);
        sb.append(", message='").append(getMessage()).append('\'');
        if (mExtras != null) {
            sb.append(", extras=").append(mExtras);
        }
        if (getCause() != null) {
            sb.append(", cause=").append(getCause().toString());
        }
        sb.append('}');
        return sb.toString();
    }
}
