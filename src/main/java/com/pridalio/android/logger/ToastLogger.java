package com.pridalio.android.logger;

import android.support.annotation.NonNull;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crash.ExceptionLog;

/**
 * The SDK-wide logger. Exceptions are reported under the project key given to
 * {@link #initialize(String)}.
 */
public final class ToastLogger {
    private static final String TAG = "ToastLogger";

    private static volatile Logger sLogger;

    private ToastLogger() {}

    /**
     * @param projectKey the collector's project the reports go to
     * @throws IllegalStateException if {@link com.pridalio.android.ToastSdk} is not initialized
     */
    public static void initialize(@NonNull String projectKey) {
        sLogger = new Logger(projectKey);
    }

    /**
     * Sends the exception log. Before {@link #initialize(String)} the log is dropped.
     */
    public static void report(@NonNull ExceptionLog exceptionLog) {
        Logger logger = sLogger;
        if (logger == null) {
            ToastLog.w(TAG, "ToastLogger is not initialized, the exception log is dropped.");
            return;
        }
        logger.log(exceptionLog);
    }
}
