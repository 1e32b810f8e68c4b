package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocketClient attempts a Web Socket connection on a single thread and
 * sends text messages to the server.
 * In addition, it is responsible for connecting and disconnecting between server and client.
 */
public class WebSocketClient {

    private static final String TAG = WebSocketClient.class.getSimpleName();
    private static final String DOMAIN = WebSocketClient.class.getCanonicalName();

    /**
     * 5 * 1000 = 5000 ms, passed as the handshake timeout on every connect attempt.
     */
    private static final long CONNECTION_TIMEOUT_MILLIS = 5 * 1000;

    private final WebSocket.WebSocketListener mWebSocketListener = new WebSocketListenerImpl();
    /**
     * One thread runs every connect and send task, in the order they were submitted.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Keyed by transaction ID. Entries are removed when the matching response arrives or when the
     * socket disconnects or fails. It is a concurrent map because socket threads and callers both
     * touch it.
     */
    private final Map<String, WebSocketRequestCallback> mRequestCallbacks = new ConcurrentHashMap<>();
    /**
     * One permit, so only one connection attempt is in flight. It is taken by the connect task and
     * given back in onConnected, onError or the already-connected branch.
     */
    private final Semaphore mConnectionSemaphore = new Semaphore(1);
    private final Object mLock = new Object();

    private final String mUri;
    private final WebSocket mWebSocket;

    private WebSocketConnectCallback mConnectCallback;

    /**
     * Held as the pending callback of a connect made without one, so that onConnected and onError
     * still see the attempt and give its permit back.
     */
    private static final WebSocketConnectCallback NO_CONNECT_CALLBACK = new WebSocketConnectCallback() {
        @Override
        public void onCompleted(WebSocket webSocket, GamebaseException exception) {
            // Nobody waits for this connect.
        }
    };

    private class WebSocketListenerImpl implements WebSocket.WebSocketListener {
        @Override
        public void onConnected(WebSocket webSocket) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onConnected");

            // The callback is cleared before the permit is released, so the next queued connect
            // starts from a clean state.
            synchronized (mLock) {
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(webSocket, null);
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }

        }

        @Override
        public void onDisconnected(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onDisconnected(" + code + ") reason: " + reason);

            // Notify all pending request callbacks.
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onMessage(" + message + ")");

            try {
                // A message that fails to parse is only printed and then dropped, and no callback
                // is told.
                WebSocketResponse response = new WebSocketResponse(message);

                if (response.isServerPush()) {
                    onReceiveServerPush(webSocket, response);
                } else {
                    onReceiveClientEvent(webSocket, response);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        private void onReceiveServerPush(WebSocket webSocket, WebSocketResponse response) {
            GamebaseWebSocket.getInstance().receiveServerPush(response);
        }

        private void onReceiveClientEvent(WebSocket webSocket, WebSocketResponse response) {
            String transactionId = response.getTransactionId();
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");

                // No callback corresponds to this response data, so it's ignored.
                return;
            }

            // Responses to requests sent without a callback, or whose callback was already
            // removed, end up here.
            if (!mRequestCallbacks.containsKey(transactionId)) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");

                // No callback corresponds to this response data, so it's ignored.
                return;
            }

            // remove() rather than get() makes each callback fire at most once, even if a response
            // is delivered twice.
            WebSocketRequestCallback callback = mRequestCallbacks.remove(transactionId);
            if (callback != null) {
                callback.onCompleted(webSocket, response, null);
            }
        }

        @Override
        public void onError(WebSocket webSocket, Exception exception) {
            if (exception != null) {
                Logger.e(TAG, "WebSocket Error is occured." + "(message: " + exception.getMessage() + ")");
            }

            // Only a pending connect attempt gets this error. Afterwards every outstanding request
            // is failed as well.
            synchronized (mLock) {
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(webSocket, newErrorBySocketException(DOMAIN, exception));
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }

            // Notify all pending request callbacks.
            notifyDisconnectedAllRequests(exception);
        }
    }

    /**
     * WebSocketClient constructor for creating builder.
     *
     * @param uri       Web Socket server URL address.
     * @param webSocket Object of Web Socket implementation.
     */
    private WebSocketClient(@NonNull String uri, @NonNull WebSocket webSocket) {
        mUri = uri;
        mWebSocket = webSocket;
        mWebSocket.setListener(mWebSocketListener);
    }

    /**
     * Method to connect for Web Socket connection.
     *
     * @param callback Object for WebSocketConnectCallback.
     */
    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect(" + mUri + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // acquire() blocks the single executor thread until the previous attempt
                    // resolves, so later connects and sends wait behind it.
                    mConnectionSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The listener will not fire for an already open socket, so the callback is
                // answered here and the permit returned.
                if (isConnected()) {
                    Logger.d(TAG, "[" + mWebSocket.getTag() + "] The socket is already connected.");

                    if (callback != null) {
                        callback.onCompleted(mWebSocket, null);
                    }

                    mConnectionSemaphore.release();
                    return;
                }

                // The callback is stored under the same lock that onConnected and onError use to
                // read it, before the connect starts.
                synchronized (mLock) {
                    mConnectCallback = callback != null ? callback : NO_CONNECT_CALLBACK;
                    mWebSocket.connect(mUri, CONNECTION_TIMEOUT_MILLIS);
                }
            }
        });
    }

    /**
     * Method to disconnect for Web Socket disconnection.
     */
    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        synchronized (mLock) {
            mWebSocket.disconnect();
        }
    }

    /**
     * Method to get the current Web Socket connection status.
     *
     * @return If true, the current WebSocket is connected.
     * If false, the current WebSocket isn't connected.
     */
    public boolean isConnected() {
        synchronized (mLock) {
            return mWebSocket.isConnected();
        }
    }

    /**
     * Method to send the message to the server on Web Socket connection.
     * The message is a JSON object with the fields
     * productId, apiId, version, appId, parameters, headers and payload.
     * The headers always contain the transaction ID.
     *
     * @param request  Object of WebSocketRequest
     * @param callback Object for WebSocketRequestCallback.
     */
    public void send(@NonNull WebSocketRequest request, @Nullable WebSocketRequestCallback callback) {
        Logger.d(TAG, "send()");

        // The callback is registered before sending so that a quick response can find it; a failed
        // connect reaches it through the pending requests only, so it is not handed on below.
        if (callback != null) {
            mRequestCallbacks.put(request.getTransactionId(), callback);
        }

        final Map<String, Object> parameters = request.getParameters();
        Map<String, Object> headers = request.getHeaders();
        // When the request has no headers, a fresh map is used so that the transaction ID header
        // can still be added.
        if (headers == null) {
            headers = new HashMap<String, Object>();
        }
        final Map<String, Object> payload = request.getPayload();

        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        JSONObject jsonRequest = new JSONObject();
        try {
            // putOpt skips null values, so absent request fields are left out of the JSON rather
            // than sent as null.
            jsonRequest.putOpt("productId", request.getProductId());
            jsonRequest.putOpt("apiId", request.getApiId());
            jsonRequest.putOpt("version", request.getApiVersion());
            jsonRequest.putOpt("appId", request.getAppId());
            jsonRequest.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            jsonRequest.putOpt("headers", JsonUtil.toJSONObject(headers));
            // The payload is sent as a JSON string, while parameters and headers are sent as
            // nested objects.
            jsonRequest.putOpt("payload", JsonUtil.toJSONString(payload));

            send(jsonRequest.toString(), null);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Method to send a string text of the message to the server on Web Socket connection.
     *
     * @param text     String text of the message.
     * @param callback Object for WebSocketCallback.
     */
    public void send(final String text, @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "send(" + text + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Every send first makes sure a connection exists. If the connect attempt fails,
                // the error goes to the request callback and the text is not sent.
                connect(new WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(WebSocket webSocket, GamebaseException exception) {
                        if (exception == null) {
                            synchronized (mLock) {
                                mWebSocket.send(text);
                            }
                        } else {
                            if (callback != null) {
                                callback.onCompleted(webSocket, null, exception);
                            }
                        }
                    }
                });
            }
        });
    }

    private static GamebaseException newErrorBySocketException(String domain, Exception exception) {
        GamebaseException gamebaseException;

        // A socket timeout maps to error code 101; any other cause, including null, maps to 110.
        if (exception != null && exception instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(domain, GamebaseError.SOCKET_RESPONSE_TIMEOUT, exception);
        } else {
            gamebaseException = GamebaseError.newError(domain, GamebaseError.SOCKET_ERROR, exception);
        }

        return gamebaseException;
    }

    private void notifyDisconnectedAllRequests(Exception exception) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + mRequestCallbacks.size());

        // A ConcurrentHashMap allows removal while iterating over its key set.
        for (String transactionId : mRequestCallbacks.keySet()) {
            WebSocketRequestCallback callback = mRequestCallbacks.remove(transactionId);
            if (callback != null) {
                callback.onCompleted(mWebSocket, null, newErrorBySocketException(DOMAIN, exception));
            }
        }
    }

    /**
     * Builder for WebSocketClient.
     */
    public static final class Builder {
        String mUri;
        WebSocket mWebSocket;

        public Builder() {
        }

        /**
         * Set Web Socket server URL address for the connection.
         *
         * @param uri Web Socket server URL address.
         * @return The object of WebSocketClient.Builder.
         */
        public WebSocketClient.Builder setUri(@NonNull String uri) {
            mUri = uri;
            return this;
        }

        /**
         * Set the Web Socket object.
         *
         * @param webSocket Object of Web Socket implementation.
         * @return The object of WebSocketClient.Builder.
         */
        public WebSocketClient.Builder setWebSocket(@NonNull WebSocket webSocket) {
            mWebSocket = webSocket;
            return this;
        }

        /**
         * Make WebSocketClient class object.
         *
         * @return The object of WebSocketClient class.
         */
        public WebSocketClient build() {
            // If no WebSocket was supplied, the OkHttp-based implementation is used.
            if (mWebSocket == null) {
                mWebSocket = new OkHttpWebSocket();
            }

            return new WebSocketClient(mUri, mWebSocket);
        }
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public String getTag() {
        return mWebSocket.getTag();
    }

}
