package com.pridalio.android.unity.core;

import android.util.Log;

/**
 * Log of the Unity plugins. Every tag is prefixed so the plugins' lines can be told apart.
 */
public final class UnityLog {
    private static final String PREFIX = "ToastUnity.";

    private UnityLog() {}

    public static void d(String tag, String message) {
        Log.d(PREFIX + tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, message, throwable);
    }
}
