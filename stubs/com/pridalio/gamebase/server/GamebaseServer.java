package com.pridalio.gamebase.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * Stand-in for the game's Gamebase server: one WebSocket server on 127.0.0.1 that answers every
 * API the SDK sends from in-memory state.
 * <p>
 * Each text message is a request (productId, apiId, version, appId, parameters, headers with the
 * transaction id, payload as JSON text); it goes to the {@link ApiHandler} of its product
 * ({@link LaunchingApi} for "launching", {@link AuthApi} for "gateway", {@link PresenceApi} for
 * "presence") and is answered with a "header" (transactionId, isSuccessful, resultCode,
 * resultMessage) beside the API's own fields. {@link #push(JSONObject)} sends a server push to every
 * connected client. The WebSocket protocol (RFC 6455) is spoken over plain sockets: the handshake,
 * text frames and the closing handshake, which is all the SDK's client uses.
 */
public final class GamebaseServer {
    /** Result code of an API the server does not have. */
    public static final int UNKNOWN_API = -4000001;
    /** Result code of a request the server cannot read. */
    public static final int INVALID_REQUEST = -4000002;
    /** Result code of an API that failed inside the server. */
    public static final int SERVER_ERROR = -5000001;

    private static final String TAG = "GamebaseServer";
    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int OPCODE_TEXT = 0x1;
    private static final int OPCODE_CLOSE = 0x8;

    private final ServerSocket mServerSocket;
    private final Map<String, ApiHandler> mHandlers = new HashMap<>();
    private final Map<String, JSONObject> mLastRequests = new ConcurrentHashMap<>();
    private final Set<Connection> mConnections = new CopyOnWriteArraySet<>();
    private final LaunchingApi mLaunching;
    private final AuthApi mAuth;
    private final PresenceApi mPresence;

    private GamebaseServer(JSONObject appSettings) throws IOException {
        mServerSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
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
        final GamebaseServer server;
        try {
            server = new GamebaseServer(appSettings);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptClients();
            }
        }, TAG + "-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("[" + TAG + "] listening on " + server.getUrl());
        return server;
    }

    /** The ws:// URL the SDK connects to. */
    public String getUrl() {
        return "ws://127.0.0.1:" + mServerSocket.getLocalPort() + "/gateway";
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
        for (Connection connection : mConnections) {
            connection.sendFrame(OPCODE_TEXT, ByteString.encodeUtf8(message.toString()));
        }
        System.out.println("[" + TAG + "] push " + serverPush.optString("type") + " -> "
                + mConnections.size() + " client(s)");
    }

    /** Closes the port and every client connection. */
    public void shutdown() {
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Connection connection : mConnections) {
            connection.close();
        }
    }

    private void acceptClients() {
        while (!mServerSocket.isClosed()) {
            try {
                final Connection connection = new Connection(mServerSocket.accept());
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connection.serve();
                    }
                }, TAG + "-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // The port was closed by shutdown().
            }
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

    /** One client's WebSocket connection. */
    private final class Connection {
        private final Socket mSocket;
        private final BufferedSource mIn;
        private final BufferedSink mOut;

        Connection(Socket socket) throws IOException {
            mSocket = socket;
            mIn = Okio.buffer(Okio.source(socket));
            mOut = Okio.buffer(Okio.sink(socket));
        }

        /** Does the opening handshake, then answers each text message until the client closes. */
        void serve() {
            try {
                String key = null;
                for (String line = mIn.readUtf8LineStrict(); !line.isEmpty(); line = mIn.readUtf8LineStrict()) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                        key = line.substring(colon + 1).trim();
                    }
                }
                if (key == null) {
                    mOut.writeUtf8("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").flush();
                    close();
                    return;
                }
                synchronized (this) {
                    mOut.writeUtf8("HTTP/1.1 101 Switching Protocols\r\n"
                            + "Upgrade: websocket\r\n"
                            + "Connection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + ByteString.encodeUtf8(key + WEBSOCKET_GUID).sha1().base64()
                            + "\r\n\r\n").flush();
                }
                mConnections.add(this);

                ByteString message = ByteString.EMPTY;
                while (true) {
                    int first = mIn.readByte() & 0xff;
                    int opcode = first & 0x0f;
                    int second = mIn.readByte() & 0xff;
                    long length = second & 0x7f;
                    if (length == 126) {
                        length = mIn.readShort() & 0xffff;
                    } else if (length == 127) {
                        length = mIn.readLong();
                    }
                    byte[] mask = (second & 0x80) != 0 ? mIn.readByteArray(4) : null;
                    byte[] data = mIn.readByteArray(length);
                    for (int i = 0; mask != null && i < data.length; i++) {
                        data[i] ^= mask[i % 4];
                    }

                    if (opcode == OPCODE_CLOSE) {
                        sendFrame(OPCODE_CLOSE, ByteString.of(data));
                        break;
                    } else if (opcode == OPCODE_TEXT || opcode == 0x0) {
                        message = new okio.Buffer().write(message).write(data).readByteString();
                        if ((first & 0x80) != 0) {
                            sendFrame(OPCODE_TEXT, ByteString.encodeUtf8(answer(message.utf8())));
                            message = ByteString.EMPTY;
                        }
                    }
                }
            } catch (IOException e) {
                // The client went away or shutdown() closed the socket.
            }
            close();
        }

        synchronized void sendFrame(int opcode, ByteString data) {
            try {
                mOut.writeByte(0x80 | opcode);
                if (data.size() < 126) {
                    mOut.writeByte(data.size());
                } else if (data.size() <= 0xffff) {
                    mOut.writeByte(126).writeShort(data.size());
                } else {
                    mOut.writeByte(127).writeLong(data.size());
                }
                mOut.write(data).flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            mConnections.remove(this);
            try {
                mSocket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
