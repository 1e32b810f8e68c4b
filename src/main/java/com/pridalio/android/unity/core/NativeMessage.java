/*
 * Builds and serializes the answer Unity gets for one message. Builder starts as a success answer
 * with code 0 and message "SUCCESS", and callers override the three header values for failures.
 * The two newBuilder variants differ in where the URI and transaction id come from: the action's
 * own pattern and its current request, or the received request.
 */
package com.pridalio.android.unity.core;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer returned to Unity for one message:
 * {"uri", "transactionId", "header": {"isSuccessful", "resultCode", "resultMessage"}}.
 */
public class NativeMessage {
    private static final String TAG = "NativeMessage";

    private final String uri;
    private final String transactionId;
    private final boolean isSuccessful;
    private final int resultCode;
    private final String resultMessage;

    /**
     * The fields are copied out of the builder, so changing the builder after build does not
     * affect this message.
     */
    private NativeMessage(@NonNull Builder builder) {
        this.uri = builder.uri;
        this.transactionId = builder.transactionId;
        this.isSuccessful = builder.isSuccessful;
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
    }

    /**
     * Answers the request the action is handling.
     */
    public static Builder newBuilder(@NonNull UnityAction action) {
        // getUri here is the action's pattern, so a pattern with variables is answered with its
        // "{name}" text rather than the received value; getTransactionId reads the request set by
        // UnityAction.execute, so this is only usable while action() runs.
        return new Builder(action.getUri().toString(), action.getTransactionId());
    }

    /**
     * Uses the received URI's text and transaction id.
     */
    public static Builder newBuilder(@NonNull ToastUnityRequest request) {
        return new Builder(request.getUri().toString(), request.getTransactionId());
    }

    @NonNull
    public String toJsonString() {
        try {
            JSONObject header = new JSONObject();
            header.put("isSuccessful", isSuccessful);
            header.put("resultCode", resultCode);
            header.put("resultMessage", resultMessage);

            JSONObject json = new JSONObject();
            json.put("uri", uri);
            json.put("transactionId", transactionId);
            json.put("header", header);
            return json.toString();
        } catch (JSONException e) {
            // Only non-finite numbers make put fail, and there are none here.
            UnityLog.e(TAG, e.getMessage(), e);
            // The fallback answer carries neither URI nor transaction id.
            return "{}";
        }
    }

    public static class Builder {
        private final String uri;
        private final String transactionId;
        /**
         * These defaults mean a failure must set all three values; setSuccess(false) alone still
         * reports code 0 and "SUCCESS".
         */
        private boolean isSuccessful = true;
        private int resultCode = CommonPluginResultCode.SUCCESS.getCode();
        private String resultMessage = "SUCCESS";

        /**
         * Package-private: ToastUnityBridge calls it directly with empty strings for a message
         * that is not JSON.
         */
        Builder(@NonNull String uri, @NonNull String transactionId) {
            this.uri = uri;
            this.transactionId = transactionId;
        }

        public Builder setSuccess(boolean isSuccessful) {
            this.isSuccessful = isSuccessful;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setResultMessage(@NonNull String resultMessage) {
            this.resultMessage = resultMessage;
            return this;
        }

        public NativeMessage build() {
            return new NativeMessage(this);
        }
    }
}
