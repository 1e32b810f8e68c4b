package com.pridalio.android.iap;

/**
 * Stand-in for the IAP billing client's entry point: {@link #InAppPurchase} is the one client of
 * the process (see {@link com.pridalio.android.iap.InAppPurchase} for what it answers).
 */
public final class InAppPurchases {
    private static final String SDK_VERSION = "1.0.0-standin";

    public static final InAppPurchase InAppPurchase = new InAppPurchase();

    private InAppPurchases() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
