package com.pridalio.android.unity.core;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Checks on the payload of a Unity message.
 */
public final class ValidatePayload {
    private ValidatePayload() {}

    /**
     * @return true if the payload has every one of the keys (a JSON null value counts as present)
     */
    public static boolean hasParameters(@NonNull JSONObject payload, @NonNull String... keys) {
        for (String key : keys) {
            if (!payload.has(key)) {
                return false;
            }
        }
        return true;
    }
}
