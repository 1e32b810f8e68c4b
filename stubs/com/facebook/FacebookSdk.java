package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK set-up: the app id the SDK works for, the application context, and
 * whether the SDK logs its steps.
 */
public final class FacebookSdk {
    private static final String SDK_VERSION = "stand-in-1.0";

    private static volatile String sApplicationId;
    private static volatile Context sApplicationContext;
    private static volatile boolean sIsDebugEnabled;

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        sIsDebugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return sIsDebugEnabled;
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
