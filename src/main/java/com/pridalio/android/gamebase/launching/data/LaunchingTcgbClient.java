package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;

/**
 * TCGB Client 설정 (launching.tcgbClient).
 */
public class LaunchingTcgbClient {

    /*
     * 서버가 강제하는 클라이언트 설정. 응답에 없어도 toJsonString()을 호출할 수 있도록 빈 객체를 둔다.
     */
    @NonNull
    LaunchingForceRemoteSettings forceRemoteSettings = new LaunchingForceRemoteSettings();

    @NonNull
    public LaunchingForceRemoteSettings getForceRemoteSettings() {
        return forceRemoteSettings;
    }
}
