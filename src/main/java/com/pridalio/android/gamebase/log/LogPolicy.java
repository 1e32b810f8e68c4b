package com.pridalio.android.gamebase.log;

/**
 * 런칭의 forceRemoteSettings 에서 내려오는 디버그 로그 정책입니다.
 * ON/OFF 는 SDK 디버그 모드와 상관없이 로그를 켜거나 끄고, SDK 는 디버그 모드를 따릅니다.
 */
public enum LogPolicy {
    SDK,
    ON,
    OFF
}
