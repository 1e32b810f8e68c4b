package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One API call sent over the Gamebase web socket. Each request gets its own transaction ID, by
 * which {@link WebSocketClient} matches the server's response to the request's callback.
 * Subclasses fill the headers, parameters and payload in their constructors.
 */
public class WebSocketRequest {
    private final String mProductId;
    private final String mApiId;
    private final String mApiVersion;
    private final String mAppId;
    /**
     * How many times GamebaseWebSocket sends the request again after a socket error.
     */
    private final int mRetryCount;
    private final String mTransactionId;

    private final Map<String, Object> mHeaders = new HashMap<>();
    private final Map<String, Object> mParameters = new HashMap<>();
    private final Map<String, Object> mPayload = new HashMap<>();

    public WebSocketRequest(String productId, String apiId, String apiVersion, String appId, int retryCount) {
        mProductId = productId;
        mApiId = apiId;
        mApiVersion = apiVersion;
        mAppId = appId;
        mRetryCount = retryCount;
        mTransactionId = UUID.randomUUID().toString();
    }

    public void putHeader(@NonNull String key, Object value) {
        mHeaders.put(key, value);
    }

    public void putParameter(@NonNull String key, Object value) {
        mParameters.put(key, value);
    }

    public void putPayload(@NonNull String key, Object value) {
        mPayload.put(key, value);
    }

    public String getProductId() {
        return mProductId;
    }

    public String getApiId() {
        return mApiId;
    }

    public String getApiVersion() {
        return mApiVersion;
    }

    public String getAppId() {
        return mAppId;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public Map<String, Object> getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return "WebSocketRequest{" + mProductId + "/" + mApiId + ", transactionId=" + mTransactionId + "}";
    }
}
