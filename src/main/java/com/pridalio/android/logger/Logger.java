package com.pridalio.android.logger;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends log entries to the log collector under one project key.
 */
public class Logger {
    private static final String TAG = "Logger";

    private final String projectKey;
    private final String packageName;

    /**
     * @param projectKey the collector's project the entries go to
     * @throws IllegalStateException if {@link ToastSdk} is not initialized
     */
    public Logger(@NonNull String projectKey) {
        Context context = ToastSdk.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("ToastSdk is not initialized.");
        }
        this.projectKey = projectKey;
        this.packageName = context.getPackageName();
    }

    /**
     * Sends the entry in the background.
     */
    public void log(@NonNull LogEntry logEntry) {
        JSONObject json;
        try {
            json = logEntry.toJSONObject();
            json.put("projectKey", projectKey);
            json.put("packageName", packageName);
        } catch (JSONException e) {
            ToastLog.e(TAG, "Failed to make the log", e);
            return;
        }
        LogCollectorClient.send(json);
    }
}
