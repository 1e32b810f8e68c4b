package com.pridalio.android.gamebase.base;

/**
 * 리플렉션으로 클래스를 찾거나 생성하지 못했을 때 발생하는 예외입니다.
 */
public class ReflectionException extends Exception {

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
