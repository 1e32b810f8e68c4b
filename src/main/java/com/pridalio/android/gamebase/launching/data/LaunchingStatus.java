package com.pridalio.android.gamebase.launching.data;

/**
 * 런칭 상태 정보 (launching.status).
 * 2xx 코드는 게임을 플레이할 수 있는 상태, 그 외 코드는 플레이할 수 없는 상태이다.
 */
public class LaunchingStatus {

    /** 업데이트 권장 (플레이 가능) */
    public static final int RECOMMEND_UPDATE = 201;
    /** 업데이트 필수 */
    public static final int REQUIRE_UPDATE = 300;
    /** 점검 중 */
    public static final int INSPECTING_SERVICE = 303;
    /** 전체 서비스 점검 중 */
    public static final int INSPECTING_ALL_SERVICES = 304;

    int code;
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPlayable() {
        return code >= 200 && code < 300;
    }

    /**
     * 점검 중 상태인지 여부. 점검 페이지(LaunchingMaintenanceInfo)를 보여줄 때 확인한다.
     */
    public boolean isInspecting() {
        return code == INSPECTING_SERVICE || code == INSPECTING_ALL_SERVICES;
    }
}
