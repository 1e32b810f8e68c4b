/*
 * Holds one log's type, level, message, optional user fields and creation time, and turns them
 * into the JSON object that Logger adds its project key and package name to before sending.
 * Builder fills in defaults, and its build always produces the normal type; other types can only
 * come through the protected constructor.
 */
package com.pridalio.android.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One log sent to the log collector by a {@link Logger}.
 */
public class LogEntry {
    /** Type of the logs a game writes itself. */
    public static final String NORMAL_LOG_TYPE = "NORMAL";

    private final String logType;
    private final LogLevel logLevel;
    private final String logMessage;
    private final Map<String, Object> userFields;
    private final long createTime;

    protected LogEntry(@NonNull String logType,
                       @NonNull LogLevel logLevel,
                       @NonNull String logMessage,
                       @Nullable Map<String, Object> userFields) {
        this.logType = logType;
        this.logLevel = logLevel;
        this.logMessage = logMessage;
        this.userFields = userFields;
        // The time is taken when the entry is built, not when it is sent, so a delay before
        // Logger.log does not shift it.
        this.createTime = System.currentTimeMillis();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The fields the collector receives. User fields come first, so a user field never replaces
     * one of the entry's own fields.
     */
    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        // The own keys are put after the user fields are copied, so a user field named "body" with
        // the value "x" ends up holding logMessage instead.
        JSONObject json = userFields != null ? new JSONObject(userFields) : new JSONObject();
        json.put("logType", logType);
        json.put("logLevel", logLevel.name());
        json.put("body", logMessage);
        // createTime is milliseconds since the epoch from System.currentTimeMillis.
        json.put("createTime", createTime);
        return json;
    }

    public static class Builder {
        /**
         * A builder with nothing set yields an INFO entry with an empty message and no user
         * fields.
         */
        private LogLevel logLevel = LogLevel.INFO;
        private String logMessage = "";
        private Map<String, Object> userFields;

        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(@NonNull String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        public LogEntry build() {
            // build passes the builder's map as it is, so a map changed after build changes the
            // entry's JSON too.
            return new LogEntry(NORMAL_LOG_TYPE, logLevel, logMessage, userFields);
        }
    }
}
