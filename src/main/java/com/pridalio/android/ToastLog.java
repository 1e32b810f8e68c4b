package com.pridalio.android;

import android.util.Log;

/**
 * Internal log of the core SDK. Every tag is prefixed so the SDK's lines can be told apart.
 */
public final class ToastLog {
    private static final String PREFIX = "ToastSdk.";

    private ToastLog() {}

    public static void d(String tag, String message) {
        Log.d(PREFIX + tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(PREFIX + tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, message, throwable);
    }
}
