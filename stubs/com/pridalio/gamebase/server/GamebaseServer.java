package com.pridalio.gamebase.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the game's Gamebase server: one WebSocket server on 127.0.0.1 that answers every
 * API the SDK sends from in-memory state.
 * <p>
 * Each text message is a request (productId, apiId, version, appId, parameters, headers with the
 * transaction id, payload as JSON text); it goes to the {@link ApiHandler} of its product
 * ({@link LaunchingApi} for "launching", {@link AuthApi} for "gateway", {@link PresenceApi} for
 * "presence") and is answered with a "header" (transactionId, isSuccessful, resultCode,
 * resultMessage) beside the API's own fields. {@link #push(JSONObject)} sends a server push to every
 * connected client. okhttp's {@link MockWebServer} hosts it: every request is upgraded to a
 * WebSocket whose text messages this class answers.
 */
public final class GamebaseServer {
    /** Result code of an API the server does not have. */
    public static final int UNKNOWN_API = -4000001;
    /** Result code of a request the server cannot read. */
    public static final int INVALID_REQUEST = -4000002;
    /** Result code of an API that failed inside the server. */
    public static final int SERVER_ERROR = -5000001;

    private static final String TAG = "GamebaseServer";

    private final MockWebServer mWebServer = new MockWebServer();
    private final Map<String, ApiHandler> mHandlers = new HashMap<>();
    private final Map<String, JSONObject> mLastRequests = new ConcurrentHashMap<>();
    private final Set<WebSocket> mConnections = new CopyOnWriteArraySet<>();
    private final LaunchingApi mLaunching;
    private final AuthApi mAuth;
    private final PresenceApi mPresence;

    private GamebaseServer(JSONObject appSettings) {
        mLaunching = new LaunchingApi(appSettings);
        mAuth = new AuthApi(this);
        mPresence = new PresenceApi(mAuth);
        mHandlers.put("launching", mLaunching);
        mHandlers.put("gateway", mAuth);
        mHandlers.put("presence", mPresence);
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     *
     * @param appSettings the app settings the launching APIs answer from (see {@link LaunchingApi}).
     */
    public static GamebaseServer start(JSONObject appSettings) {
        final GamebaseServer server = new GamebaseServer(appSettings);
        server.mWebServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(server.new ClientListener());
            }
        });
        try {
            server.mWebServer.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("[" + TAG + "] listening on " + server.getUrl());
        return server;
    }

    /** The ws:// URL the SDK connects to. */
    public String getUrl() {
        return "ws://127.0.0.1:" + mWebServer.getPort() + "/gateway";
    }

    public LaunchingApi launching() {
        return mLaunching;
    }

    public AuthApi auth() {
        return mAuth;
    }

    public PresenceApi presence() {
        return mPresence;
    }

    /** The newest request of the api (payload parsed), or null when none has come. */
    public JSONObject lastRequest(String apiId) {
        return mLastRequests.get(apiId);
    }

    /**
     * Sends a server push to every connected client. The push carries the seven fields the SDK
     * reads: the given "type" (required) and, where not given, "version" "1.0", a fresh "stamp" and
     * false for "disconnect", "stopHeartbeat", "popup" and "logout".
     */
    public void push(JSONObject serverPush) {
        push(serverPush, null);
    }

    /**
     * The same, with the top-level "popup" object ({"defaultLanguage", "messages": {lang: text}})
     * that the SDK shows when the push's "popup" flag is set.
     */
    public void push(JSONObject serverPush, JSONObject popup) {
        JSONObject message = new JSONObject();
        try {
            message.putOpt("popup", popup);
            JSONObject fields = new JSONObject(serverPush.toString());
            fields.put("type", serverPush.getString("type"));
            fields.put("version", serverPush.optString("version", "1.0"));
            fields.put("stamp", serverPush.optString("stamp", String.valueOf(System.currentTimeMillis())));
            for (String flag : new String[]{"disconnect", "stopHeartbeat", "popup", "logout"}) {
                fields.put(flag, serverPush.optBoolean(flag, false));
            }
            message.put("header", new JSONObject()
                    .put("isSuccessful", true)
                    .put("resultCode", 0)
                    .put("resultMessage", "SUCCESS")
                    .put("serverPush", fields));
        } catch (JSONException e) {
            throw new IllegalArgumentException("serverPush needs a \"type\"", e);
        }
        for (WebSocket connection : mConnections) {
            connection.send(message.toString());
        }
        System.out.println("[" + TAG + "] push " + serverPush.optString("type") + " -> "
                + mConnections.size() + " client(s)");
    }

    /** Closes the port and every client connection. */
    public void shutdown() {
        try {
            mWebServer.shutdown();
        } catch (IOException ignored) {
            // a client connection did not end in time; its socket is closed all the same
        }
    }

    /**
     * Answers one client message: the request goes to its product's handler; the answer is the
     * handler's fields with the header beside them.
     */
    private String answer(String text) {
        String transactionId = null;
        String name = "?";
        JSONObject body = new JSONObject();
        int resultCode = 0;
        String resultMessage = "SUCCESS";
        JSONObject authPolicy = null;
        try {
            JSONObject request = new JSONObject(text);
            String productId = request.optString("productId");
            String apiId = request.optString("apiId");
            name = productId + "/" + apiId;
            for (String key : new String[]{"parameters", "headers"}) {
                if (request.optJSONObject(key) == null) {
                    request.put(key, new JSONObject());
                }
            }
            String payload = request.optString("payload", "").trim();
            request.put("payload", payload.startsWith("{") ? new JSONObject(payload) : new JSONObject());
            transactionId = request.getJSONObject("headers").optString("X-TCGB-Transaction-Id", null);
            mLastRequests.put(apiId, request);

            ApiHandler handler = mHandlers.get(productId);
            if (handler == null) {
                throw new ServerError(UNKNOWN_API, "Unknown product: " + productId);
            }
            JSONObject answered;
            synchronized (this) {
                answered = handler.handle(apiId, request);
            }
            if (answered != null) {
                body = answered;
            }
        } catch (ServerError e) {
            resultCode = e.resultCode;
            resultMessage = e.getMessage();
            authPolicy = e.authPolicy;
            if (e.answer != null) {
                body = e.answer;
            }
        } catch (JSONException e) {
            resultCode = INVALID_REQUEST;
            resultMessage = "Invalid request: " + e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            resultCode = SERVER_ERROR;
            resultMessage = "Server error: " + e;
        }

        try {
            JSONObject header = new JSONObject()
                    .put("transactionId", transactionId)
                    .put("isSuccessful", resultCode == 0)
                    .put("resultCode", resultCode)
                    .put("resultMessage", resultMessage)
                    .putOpt("authPolicy", authPolicy);
            JSONObject response = new JSONObject(body.toString());
            response.put("header", header);
            System.out.println("[" + TAG + "] " + name + " -> " + resultCode + " " + resultMessage);
            return response.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One client's WebSocket connection: each text message is answered on it. */
    private final class ClientListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mConnections.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            webSocket.send(answer(text));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            mConnections.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            mConnections.remove(webSocket);
        }
    }
}
