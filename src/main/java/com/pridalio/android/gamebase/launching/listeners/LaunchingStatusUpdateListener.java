package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * 런칭 상태가 갱신됐을 때 전달해주기 위한 Listener.
 */
public interface LaunchingStatusUpdateListener {

    /**
     * 새로 받은 런칭 상태를 전달할 때 호출.
     *
     * @param status 갱신된 런칭 상태
     */
    void onUpdate(LaunchingStatus status);
}
