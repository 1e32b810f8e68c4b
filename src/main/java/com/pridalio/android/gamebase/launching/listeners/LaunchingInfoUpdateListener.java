package com.pridalio.android.gamebase.launching.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * 로그인 과정에서 launching 정보가 업데이트됐을 때 전달해주기 위한 Listener.
 */
public interface LaunchingInfoUpdateListener {

    /**
     * 로그인 단계에서 launching 정보가 업데이트됐을 때 호출.
     *
     * @param launchingInfo 업데이트된 launching 정보
     */
    void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);

}
