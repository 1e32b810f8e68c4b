/*
 * Callback receiving the WebSocket and a GamebaseException when a connect completes.
 */
package com.pridalio.android.gamebase.base.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface WebSocketConnectCallback {
    void onCompleted(WebSocket webSocket, GamebaseException exception);
}
