package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 서버가 강제하는 클라이언트 설정 (launching.tcgbClient.forceRemoteSettings).
 * AuthProvider에는 toJsonString()으로 변환한 Map이 전달된다.
 */
public class LaunchingForceRemoteSettings extends ValueObject {

    /**
     * 로그 정책. policy는 LogPolicy의 이름(SDK, ON, OFF)이다.
     */
    public static final class Log {
        String policy;
        String reason;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }

    @Nullable
    Log log;

    @Nullable
    public Log getLog() {
        return log;
    }
}
