/*
 * Abstraction of a WebSocket connection: connect to an address within a timeout, disconnect, check
 * connection state, send text messages and expose a tag, while a listener receives connect,
 * disconnect, error and message events.
 */
package com.pridalio.android.gamebase.base.websocket;

public interface WebSocket {
    void setListener(WebSocketListener listener);

    void connect(String address, long timeoutMillis);

    void disconnect();

    boolean isConnected();

    void send(String message);

    String getTag();

    interface WebSocketListener {
        void onConnected(WebSocket socket);

        void onDisconnected(WebSocket socket, int code, String reason);

        void onError(WebSocket socket, Exception e);

        void onMessage(WebSocket socket, String message);
    }
}
