package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * 결과 데이터를 돌려주는 API의 결과 콜백입니다.
 *
 * @param <T> 결과 데이터 타입
 */
public interface GamebaseDataCallback<T> {
    /**
     * @param data      결과 데이터 (실패이면 null일 수 있음)
     * @param exception 성공이면 null, 실패이면 실패 원인
     */
    void onCallback(T data, GamebaseException exception);
}
