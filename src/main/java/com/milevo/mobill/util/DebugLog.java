package com.milevo.mobill.util;

import android.util.Log;

/**
 * Debug log of the billing library. Debug lines are written only while debug mode is on (the
 * client turns it on with setDebugMode); errors are always written.
 */
public final class DebugLog {
    private static final String TAG = "[IAP]";

    private static volatile boolean sDebugMode = false;

    private DebugLog() {
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * @param format a {@link String#format} pattern filled with args; without args, the message
     *               as it is (callers pass text holding logged values, which may contain '%')
     */
    public static void d(String format, Object... args) {
        if (sDebugMode) {
            Log.d(TAG, (args.length == 0) ? format : String.format(format, args));
        }
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
