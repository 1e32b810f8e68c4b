package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.protocol.MaintenanceProtocol;

/**
 * 점검 정보 (launching.maintenance).
 * beginDate, endDate, timeZone은 콘솔에 입력한 그대로의 값이고, localBeginDate, localEndDate는
 * 같은 시각의 epoch milliseconds이다.
 */
public class LaunchingMaintenanceInfo {

    /**
     * 점검 페이지 URL. 페이지는 gamebase://getMaintenanceInfo?callback=... 로 점검 정보를 요청한다.
     */
    String url;
    String pageTypeCode;
    String beginDate;
    String endDate;
    String timeZone;
    long localBeginDate;
    long localEndDate;

    /**
     * 콘솔에 입력한 점검 상세 메시지.
     */
    String message;

    public String getUrl() {
        return url;
    }

    /**
     * 점검 페이지가 호출할 MaintenanceProtocol을 만든다.
     *
     * @param statusMessage 런칭 상태 메시지 (점검 메시지)
     */
    public MaintenanceProtocol toProtocol(String statusMessage) {
        return new MaintenanceProtocol(statusMessage, message, beginDate, endDate, timeZone,
                localBeginDate, localEndDate, pageTypeCode);
    }
}
