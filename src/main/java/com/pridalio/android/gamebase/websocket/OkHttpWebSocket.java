/*
 * Adapts an OkHttp web socket to the WebSocket interface: connect builds a fresh client and opens
 * the socket, and the inner listener turns OkHttp's callbacks into onConnected, onMessage,
 * onDisconnected and onError calls on the single registered listener. mIsConnected is set by those
 * callbacks and read through isConnected. connect must run before send or disconnect, since both
 * use mWebSocket, which only connect assigns.
 */
package com.pridalio.android.gamebase.websocket;

import android.util.Log;

import com.pridalio.android.gamebase.base.websocket.WebSocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

class OkHttpWebSocket implements WebSocket {
    private static final String TAG = OkHttpWebSocket.class.getSimpleName();

    private static final int NORMAL_CLOSE_STATUS = 1000;

    private WebSocketListener mListener;

    private okhttp3.WebSocket mWebSocket;
    /**
     * Volatile because OkHttp callbacks write it on their own threads while callers read it
     * through isConnected on other threads.
     */
    private volatile boolean mIsConnected;

    private long readTimeout = 0;    // ReadTimeout is set infinite (0 means no timeout).
    private long writeTimeout = 0;   // WriteTimeout is set infinite (0 means no timeout).

    private class WebSocketListenerImpl extends okhttp3.WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen(): " + webSocket);

            // Set before the listener is told, so a listener that calls isConnected from
            // onConnected already sees true.
            mIsConnected = true;

            if (mListener != null) {
                mListener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage()");

            if (mListener != null) {
                mListener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
            // Binary messages are ignored.
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            // Only logs; mIsConnected stays true until onClosed or onFailure runs.
            Log.d(TAG, "onClosing");
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed()");

            mIsConnected = false;

            if (mListener != null) {
                mListener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable e, Response response) {
            Log.d(TAG, "onFailure(" + e.getMessage() + "), response: " + response);

            Log.e(TAG, Log.getStackTraceString(e));

            mIsConnected = false;

            if (mListener != null) {
                // onError takes an Exception, so a Throwable that is not one, such as an Error, is
                // wrapped and keeps only its message.
                Exception exception = e instanceof Exception ? (Exception) e : new Exception(e.getMessage());
                mListener.onError(OkHttpWebSocket.this, exception);
            }
        }

    }

    @Override
    public void connect(String uri, long timeout) {
        Log.d(TAG, "connect()");

        // A new client per call, so each attempt uses that call's timeout in milliseconds; for
        // example, 5000 gives a five-second connect limit.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(uri).build();

        // Reset before the handshake starts, so that it cannot overwrite the true set by onOpen.
        mIsConnected = false;
        mWebSocket = client.newWebSocket(request, new WebSocketListenerImpl());
        // ExecutorService.shutdown refuses new tasks but still finishes those already handed to
        // it, such as the handshake started just above.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect()");

        // 1000 is the WebSocket normal-closure code; the listener learns of the close through
        // onClosed or onFailure.
        mWebSocket.close(NORMAL_CLOSE_STATUS, "Goodbye!");
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void send(String text) {
        Log.d(TAG, "send()");

        mWebSocket.send(text);
    }

    @Override
    public void setListener(WebSocketListener listener) {
        mListener = listener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
