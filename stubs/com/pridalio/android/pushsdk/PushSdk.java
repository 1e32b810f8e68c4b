package com.pridalio.android.pushsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push service's client SDK together with its server. It keeps, per app key and
 * user, what the last registration sent: the device token (from the instance-id service, for the
 * settings' "senderId"), the three agreements, language, country, channel and the analytics
 * collector. register and query return a result code at once (non-zero when the request is not
 * started) and, once started, answer later on the main looper through the listener.
 */
public class PushSdk {
    private static final String SDK_VERSION = "1.4.0";

    private static final int SUCCESS = 0;
    private static final int ERROR_NETWORK_FAIL = 2;
    private static final int ERROR_ALREADY_IN_PROGRESS = 4;
    private static final int ERROR_INVALID_PARAMETERS = 5;

    private static final String[] STORED_KEYS = {
            "isNotificationAgreement", "isAdAgreement", "isNightAdAgreement", "language", "country", "channel"};

    public interface OnRegister {
        void fire(int errorCode);
    }

    public interface OnQuery {
        void fire(int errorCode, Map<String, Object> data);
    }

    private static final Map<String, Map<String, Object>> sRegistrations = new HashMap<>();
    private static final Set<String> sRegistering = new HashSet<>();

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static synchronized int register(String appKey, String uid, final OnRegister listener, Map<String, Object> settings) {
        final Context context = getContext(appKey, uid, settings);
        final String senderId = (settings == null) ? null : (String) settings.get("senderId");
        if (context == null || TextUtils.isEmpty(senderId)) {
            return ERROR_INVALID_PARAMETERS;
        }

        final String key = appKey + "/" + uid;
        if (!sRegistering.add(key)) {
            return ERROR_ALREADY_IN_PROGRESS;
        }

        final Map<String, Object> registration = new HashMap<>();
        for (String name : STORED_KEYS) {
            registration.put(name, settings.get(name));
        }
        registration.put("analyticsUrl", PushAnalytics.getCollectorUrl(appKey));

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    registration.put("token", InstanceID.getInstance(context).getToken(senderId, "GCM", null));
                    synchronized (PushSdk.class) {
                        sRegistrations.put(key, registration);
                    }
                    result = SUCCESS;
                } catch (IOException e) {
                    result = ERROR_NETWORK_FAIL;
                }

                synchronized (PushSdk.class) {
                    sRegistering.remove(key);
                }
                listener.fire(result);
            }
        });
        return SUCCESS;
    }

    /**
     * Answers a copy of the user's last registration; a user who never registered gets an empty map.
     */
    public static synchronized int query(String appKey, String uid, final OnQuery listener, Map<String, Object> settings) {
        final Context context = getContext(appKey, uid, settings);
        if (context == null) {
            return ERROR_INVALID_PARAMETERS;
        }

        final String key = appKey + "/" + uid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isNetworkConnected(context)) {
                    listener.fire(ERROR_NETWORK_FAIL, null);
                    return;
                }

                Map<String, Object> data;
                synchronized (PushSdk.class) {
                    Map<String, Object> registration = sRegistrations.get(key);
                    data = (registration == null) ? new HashMap<String, Object>() : new HashMap<>(registration);
                }
                listener.fire(SUCCESS, data);
            }
        });
        return SUCCESS;
    }

    /**
     * The application context of the settings' activity, or null when a parameter is missing.
     */
    private static Context getContext(String appKey, String uid, Map<String, Object> settings) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uid) || settings == null
                || !(settings.get("activity") instanceof Context)) {
            return null;
        }
        return ((Context) settings.get("activity")).getApplicationContext();
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
