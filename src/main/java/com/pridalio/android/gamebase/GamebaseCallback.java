package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * 결과 데이터가 없는 API의 결과 콜백입니다.
 */
public interface GamebaseCallback {
    /**
     * @param exception 성공이면 null, 실패이면 실패 원인
     */
    void onCallback(GamebaseException exception);
}
