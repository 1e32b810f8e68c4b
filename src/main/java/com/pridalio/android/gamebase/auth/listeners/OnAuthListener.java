package com.pridalio.android.gamebase.auth.listeners;

/**
 * 인증과 관련된 작업을 수행하기 위한 콜백 함수 인터페이스입니다.
 */
public interface OnAuthListener {
}
