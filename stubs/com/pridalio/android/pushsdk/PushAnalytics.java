package com.pridalio.android.pushsdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push service's analytics client, which reports received and opened messages to
 * a collector. This stand-in sends nothing; it keeps the collector URL per app key, and PushSdk
 * records it with each registration.
 */
public class PushAnalytics {
    private static final Map<String, String> sCollectorUrls = new HashMap<>();

    public static synchronized void initialize(Context context, String collectorUrl, String appKey) {
        sCollectorUrls.put(appKey, collectorUrl);
    }

    static synchronized String getCollectorUrl(String appKey) {
        return sCollectorUrls.get(appKey);
    }
}
