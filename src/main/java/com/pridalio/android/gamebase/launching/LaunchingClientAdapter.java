package com.pridalio.android.gamebase.launching;

/**
 * LaunchingClient가 런칭 요청을 만들 때 필요한 사용자 정보를 제공하는 Adapter.
 */
public interface LaunchingClientAdapter {

    /**
     * @return 로그인한 사용자의 ID. 로그인 전에는 null.
     */
    String getUserId();

    /**
     * @return 마지막으로 공지를 보여준 시각(ms). 보여준 적이 없으면 0.
     */
    long getLastCheckedNoticeTimeMillis();
}
