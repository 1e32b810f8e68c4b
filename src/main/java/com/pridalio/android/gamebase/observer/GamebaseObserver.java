package com.pridalio.android.gamebase.observer;

/**
 * 네트워크, 런칭 상태, 하트비트, 서버 푸시 등의 변경을 받는 관찰자입니다.
 * {@code Gamebase.addObserver()} 로 등록합니다.
 */
public interface GamebaseObserver {
    void onUpdate(ObserverData observerData);
}
