package com.pridalio.android.unity.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.unity3d.player.UnityPlayer;

/**
 * One operation Unity can ask for, found by its URI.
 */
public abstract class UnityAction {
    private ToastUnityRequest currentRequest;

    /**
     * @return the URI (pattern) of the messages this action answers
     */
    protected abstract ToastUnityUri getUri();

    /**
     * Does the work of one request and returns the answer for Unity.
     */
    @NonNull
    protected abstract NativeMessage action(@NonNull ToastUnityRequest request);

    /**
     * Runs {@link #action(ToastUnityRequest)} with the request kept as the current one, so
     * {@link #getTransactionId()} answers for it.
     */
    @NonNull
    synchronized NativeMessage execute(@NonNull ToastUnityRequest request) {
        currentRequest = request;
        try {
            return action(request);
        } finally {
            currentRequest = null;
        }
    }

    /**
     * @return the activity Unity runs in, or null
     */
    @Nullable
    protected Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * @return the transaction id of the request being handled
     */
    @NonNull
    protected String getTransactionId() {
        return currentRequest.getTransactionId();
    }
}
