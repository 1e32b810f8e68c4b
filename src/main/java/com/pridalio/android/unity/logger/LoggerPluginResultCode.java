package com.pridalio.android.unity.logger;

/**
 * Result codes of the logger plugin, beside {@link com.pridalio.android.unity.core.CommonPluginResultCode}.
 */
public enum LoggerPluginResultCode {
    NOT_INITIALIZE(1001);

    private final int code;

    LoggerPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
