/*
 * Holds the adapter's build version string, which PushFCMAdapter.init logs.
 */
package com.pridalio.android.gamebase.push.fcm;

public class PushAdapterVersion {
    public static final String BUILD = "2.0.0";
}
