package com.pridalio.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the log collector service. An HTTP server on 127.0.0.1 (the JDK's built-in server)
 * that takes logs posted as JSON to "/log" and keeps them in memory. A log without a projectKey, or
 * a body that is not JSON, is refused with 400. Point the SDK at it with
 * {@code System.setProperty(LogCollectorClient.COLLECTOR_URL_PROPERTY, server.getUrl())}.
 */
public class LogCollectorServer {
    private final HttpServer server;
    private final List<JSONObject> logs = new ArrayList<>();

    private LogCollectorServer(HttpServer server) {
        this.server = server;
        server.createContext("/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    answer(exchange, 405, false, "POST only");
                    return;
                }
                JSONObject log;
                try {
                    log = new JSONObject(readBody(exchange.getRequestBody()));
                } catch (JSONException e) {
                    answer(exchange, 400, false, "Body is not JSON");
                    return;
                }
                if (log.optString("projectKey").isEmpty()) {
                    answer(exchange, 400, false, "projectKey is missing");
                    return;
                }
                synchronized (logs) {
                    logs.add(log);
                    logs.notifyAll();
                }
                System.out.println("[log collector] " + log.optString("projectKey") + " "
                        + log.optString("logLevel") + " " + log.optString("body"));
                answer(exchange, 200, true, "SUCCESS");
            }
        });
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int httpCode, boolean isSuccessful, String message)
            throws IOException {
        byte[] body = ("{\"isSuccessful\":" + isSuccessful + ",\"resultMessage\":" + JSONObject.quote(message) + "}")
                .getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(httpCode, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Starts the collector on a free port of 127.0.0.1.
     */
    public static LogCollectorServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        LogCollectorServer collector = new LogCollectorServer(server);
        server.start();
        return collector;
    }

    /** The base URL the SDK posts to, e.g. "http://127.0.0.1:40123". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every log kept so far, oldest first. */
    public List<JSONObject> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /**
     * Waits for the first log of the project whose body is the message.
     *
     * @return the log, or null if none arrives in time
     */
    public JSONObject awaitLog(String projectKey, String message, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (logs) {
            while (true) {
                for (JSONObject log : logs) {
                    if (projectKey.equals(log.optString("projectKey")) && message.equals(log.optString("body"))) {
                        return log;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                logs.wait(left);
            }
        }
    }

    public void shutdown() {
        server.stop(0);
    }
}
