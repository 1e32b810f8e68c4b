/*
 * Extends LogEntry with four dump fields: style, symbol, dumpData and transactionId. It is built
 * only through the nested Builder, because the constructor is private. toJSONObject takes the JSON
 * of the base entry and adds the four fields to it.
 */
package com.pridalio.android.crash;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A crash or handled exception sent to the log collector, with its stack dump.
 */
public class ExceptionLog extends LogEntry {
    private final String style;
    private final String symbol;
    private final String dumpData;
    private final String transactionId;

    private ExceptionLog(@NonNull Builder builder) {
        // logType stays null unless setLogType was called, while level and message fall back to
        // ERROR and the empty string.
        super(builder.logType, builder.logLevel, builder.logMessage, builder.userFields);
        this.style = builder.style;
        this.symbol = builder.symbol;
        this.dumpData = builder.dumpData;
        this.transactionId = builder.transactionId;
    }

    @NonNull
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = super.toJSONObject();
        // org.json drops a key whose value is put as null, so any dump field that was never set is
        // missing from the JSON rather than written as null.
        json.put("style", style);
        json.put("symbol", symbol);
        json.put("dumpData", dumpData);
        json.put("transactionId", transactionId);
        return json;
    }

    public static class Builder {
        private String logType;
        private LogLevel logLevel = LogLevel.ERROR;
        private String logMessage = "";
        private String style;
        private String symbol;
        private String dumpData;
        private String transactionId;
        /**
         * The map is handed to LogEntry as it is, and null is accepted when there are no user
         * fields.
         */
        private Map<String, Object> userFields;

        public Builder setLogType(@NonNull String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(@NonNull String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        /** How the dump is written, e.g. "unity-cs" for a C# stack trace. */
        public Builder setStyle(@NonNull String style) {
            this.style = style;
            return this;
        }

        /** Symbol file the dump is resolved with, "none" when there is none. */
        public Builder setSymbol(@NonNull String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setDumpData(@NonNull String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserField(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        public ExceptionLog build() {
            // build() validates nothing, so the caller decides which fields a log needs.
            return new ExceptionLog(this);
        }
    }
}
