package com.pridalio.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Entry point of the core SDK. It keeps the application context that the other modules (e.g. the
 * logger) read.
 */
public final class ToastSdk {
    private static final String TAG = "ToastSdk";

    private static volatile Context sApplicationContext;

    private ToastSdk() {}

    /**
     * Initializes the SDK.
     *
     * @param context the application context
     */
    public static void initialize(@NonNull Context context) {
        sApplicationContext = context;
        ToastLog.d(TAG, "ToastSdk initialized: " + context.getPackageName());
    }

    public static boolean isInitialized() {
        return sApplicationContext != null;
    }

    @Nullable
    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
