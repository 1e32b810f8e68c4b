package com.pridalio.android.unity.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.unity.core.uri.ToastUnityUri;

import org.json.JSONObject;

import java.util.Map;

/**
 * A message received from Unity, with the path variables its URI gave for the action's pattern.
 */
public class ToastUnityRequest {
    private final ToastUnityUri uri;
    private final String transactionId;
    private final JSONObject payload;
    private final Map<String, String> pathVariables;

    ToastUnityRequest(@NonNull ToastUnityUri uri,
                      @NonNull String transactionId,
                      @Nullable JSONObject payload,
                      @NonNull Map<String, String> pathVariables) {
        this.uri = uri;
        this.transactionId = transactionId;
        this.payload = payload;
        this.pathVariables = pathVariables;
    }

    @NonNull
    public ToastUnityUri getUri() {
        return uri;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * @return the payload object, or null when the message has none
     */
    @Nullable
    public JSONObject getPayload() {
        return payload;
    }

    /**
     * @param name variable name written as "{name}" in the action's URI
     * @return its value in the received URI, or null
     */
    @Nullable
    public String getPathVariable(@NonNull String name) {
        return pathVariables.get(name);
    }
}
