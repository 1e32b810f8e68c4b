/*
 * Sends one log's JSON to the log collector over HTTP without waiting for the answer. send reads
 * the collector's base URL from a system property at each call, builds a POST to "<base>/log" and
 * hands it to the shared OkHttp client's queue, so send returns at once. Failures and non-2xx
 * answers only produce a local log line, and the log is not retried.
 */
package com.pridalio.android.logger;

import android.support.annotation.NonNull;

import com.pridalio.android.ToastLog;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts logs to the log collector. The collector's base URL is read from the system property
 * {@link #COLLECTOR_URL_PROPERTY} when a log is sent.
 */
public final class LogCollectorClient {
    private static final String TAG = "LogCollectorClient";

    /** System property holding the collector's base URL, e.g. "http://127.0.0.1:8080". */
    public static final String COLLECTOR_URL_PROPERTY = "pridalio.logger.collectorUrl";

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client for every send, so they share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private LogCollectorClient() {}

    static void send(@NonNull JSONObject log) {
        // The property is read on each call, so it may be set or changed after this class loads.
        String baseUrl = System.getProperty(COLLECTOR_URL_PROPERTY);
        if (baseUrl == null) {
            ToastLog.w(TAG, "No log collector is set (" + COLLECTOR_URL_PROPERTY + "), the log is dropped.");
            return;
        }

        Request request = new Request.Builder()
                .url(baseUrl + "/log")
                .post(RequestBody.create(log.toString(), JSON))
                .build();
        // enqueue runs the call on OkHttp's background threads, so the callbacks below never run
        // on the caller's thread.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ToastLog.e(TAG, "Failed to send the log", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful()) {
                    ToastLog.w(TAG, "The log collector answered " + response.code());
                }
                // Closing the response releases its connection back to the pool; the body is never
                // read.
                response.close();
            }
        });
    }
}
