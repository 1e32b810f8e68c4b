package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

/**
 * The interface for the callback for WebSocket.
 * Used in {@link WebSocketClient}.
 */
public interface WebSocketRequestCallback {
    /**
     * Called when a WebSocket has completed.
     *
     * @param response {@link WebSocketResponse} or null for when errors have occurred.
     * @param error    {@link GamebaseException} or null if no errors.
     *                 In error handling, error data class (Exception) corresponding to the failure
     *                 cause is returned.
     */
    void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error);
}
