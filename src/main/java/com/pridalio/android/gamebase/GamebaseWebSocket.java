package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's single connection to the Gamebase server. Owns the {@link WebSocketClient}, sends
 * requests again after socket errors as often as each request allows, and hands every result and
 * server push to the main looper, where the SDK's popups run.
 */
public final class GamebaseWebSocket {
    private static final String TAG = GamebaseWebSocket.class.getSimpleName();

    /**
     * Wait before a request is sent again after a socket error.
     */
    private static final long RETRY_DELAY_MILLIS = 1000;

    private static class Singleton {
        private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile WebSocketClient mClient;
    private volatile ScheduledExecutorService mScheduledThreadPool;

    private GamebaseWebSocket() {
    }

    public static GamebaseWebSocket getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Builds the client for the server address. A client from an earlier initialize() is
     * disconnected first.
     *
     * @param url  the server's WebSocket address
     * @param pool the pool on which retries are scheduled
     */
    public synchronized void initialize(@NonNull String url, @NonNull ScheduledExecutorService pool) {
        Logger.d(TAG, "initialize(" + url + ")");

        if (isConnected()) {
            mClient.disconnect();
        }

        mClient = new WebSocketClient.Builder().setUri(url).build();
        mScheduledThreadPool = pool;
    }

    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect()");

        mClient.connect(new WebSocketConnectCallback() {
            @Override
            public void onCompleted(final WebSocket webSocket, final GamebaseException exception) {
                if (callback == null) {
                    return;
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(webSocket, exception);
                    }
                });
            }
        });
    }

    public void disconnect() {
        Logger.d(TAG, "disconnect()");

        if (mClient != null) {
            mClient.disconnect();
        }
    }

    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }

    /**
     * Sends the request; on a socket error it is sent again, up to the request's retry count, and
     * only the last error reaches the callback. A server reply (successful or not) is final.
     */
    public void request(@NonNull WebSocketRequest request, @Nullable WebSocketRequestCallback callback) {
        send(request, request.getRetryCount(), callback);
    }

    private void send(@NonNull final WebSocketRequest request, final int remainingRetryCount,
                      @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "request(" + request + "), remaining retries: " + remainingRetryCount);

        mClient.send(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull final WebSocket webSocket, @Nullable final WebSocketResponse response, @Nullable final GamebaseException error) {
                if (error != null && remainingRetryCount > 0) {
                    Logger.d(TAG, "Socket error on " + request + ", retry: " + error.getMessage());

                    mScheduledThreadPool.schedule(new Runnable() {
                        @Override
                        public void run() {
                            send(request, remainingRetryCount - 1, callback);
                        }
                    }, RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS);
                    return;
                }

                if (callback == null) {
                    return;
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(webSocket, response, error);
                    }
                });
            }
        });
    }

    /**
     * Called by WebSocketClient for a message that carries a server push.
     */
    public void receiveServerPush(@NonNull final WebSocketResponse response) {
        Logger.d(TAG, "receiveServerPush(" + response.getServerPushType() + ")");

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                GamebaseServerPushEventManager.getInstance().onServerPush(response);
            }
        });
    }
}
