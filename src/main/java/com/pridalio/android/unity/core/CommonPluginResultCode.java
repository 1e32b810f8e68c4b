/*
 * Gives each common plugin outcome the integer Unity receives as resultCode in an answer's header;
 * the codes are not contiguous.
 */
package com.pridalio.android.unity.core;

/**
 * Result codes every Unity plugin answers with.
 */
public enum CommonPluginResultCode {
    SUCCESS(0),
    INVALID_MESSAGE(1),
    INVALID_PARAMETER(2),
    UNSUPPORTED_URI(3),
    PLUGIN_INTERNAL_ERROR(9);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
