/*
 * Holds the adapter build version string that PurchaseIAPAdapter.init() writes to the debug log.
 */
package com.pridalio.android.gamebase.purchase.iap;

public class PurchaseAdapterVersion {
    public static final String BUILD = "2.0.0";
}
