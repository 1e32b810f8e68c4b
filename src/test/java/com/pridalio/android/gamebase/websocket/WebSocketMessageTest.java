/*
 * Checks the WebSocket message format against a fake socket and hand-built JSON. WebSocketClient
 * sends a WebSocketRequest through a socket that records the text, and server answers are fed back
 * by calling the listener the client registered on that socket. WebSocketResponse is built
 * straight from JSON strings to check how it reads the header, the API fields, a server push and
 * the auth policy. The header helper gives every message the same failing header, so each test
 * appends only the parts it checks.
 */
package com.pridalio.android.gamebase.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The message rules between the SDK and the server: how a request goes out and how an answer,
 * a server push and the auth policy flags are read.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketMessageTest {

    /** A socket that is connected at once and keeps what is sent. */
    private static class RecordingSocket implements WebSocket {
        /**
         * Every string passed to send, in order; the first test parses entry 0 as the outgoing
         * request.
         */
        final List<String> sent = new ArrayList<>();
        /**
         * Released on the first send, so a test can wait up to a timeout for the client's send
         * instead of sleeping.
         */
        final CountDownLatch sentLatch = new CountDownLatch(1);
        /**
         * Set by the client through setListener; tests call it directly to deliver server messages
         * as if they had arrived on the wire.
         */
        WebSocketListener listener;
        boolean connected;

        public void setListener(WebSocketListener listener) { this.listener = listener; }
        /**
         * Reports success on the calling thread before connect returns; the address and timeout
         * are ignored, so no network is touched.
         */
        public void connect(String address, long timeoutMillis) { connected = true; listener.onConnected(this); }
        public void disconnect() { connected = false; }
        public boolean isConnected() { return connected; }
        public void send(String message) { sent.add(message); sentLatch.countDown(); }
        public String getTag() { return "recording"; }
    }

    /**
     * Builds a header with transaction id t-1, isSuccessful false and result code -4010204. The
     * extra text goes just before the closing brace, so it must start with a comma:
     * header(",\"a\":1") ends in \"INVALID_MEMBER\",\"a\":1}.
     */
    private static String header(String extra) {
        return "{\"transactionId\":\"t-1\",\"isSuccessful\":false,\"resultCode\":-4010204,"
                + "\"resultMessage\":\"INVALID_MEMBER\"" + extra + "}";
    }

    @Test
    public void requestGoesOutWithItsOwnTransactionIdAndTheAnswerReachesItsCallback() throws Exception {
        RecordingSocket socket = new RecordingSocket();
        // The builder is given the recording socket, so the URI is never dialed.
        WebSocketClient client = new WebSocketClient.Builder().setUri("ws://unused").setWebSocket(socket).build();
        // a connect that nobody waits for does not hold up the send
        client.connect(null);

        WebSocketRequest request = new WebSocketRequest("presence", "heartbeat", "v1.0", "app-1", 3);
        request.putHeader("X-TCGB-Access-Token", "token");
        request.putParameter("userId", "user-1");
        request.putPayload("userLevel", 7);
        // Each new request gets its own transaction id, so two requests built with identical
        // arguments still differ.
        assertNotEquals(request.getTransactionId(),
                new WebSocketRequest("presence", "heartbeat", "v1.0", "app-1", 3).getTransactionId());

        final WebSocketResponse[] answer = new WebSocketResponse[1];
        final CountDownLatch answered = new CountDownLatch(1);
        // The response is kept in a one-element array because the anonymous callback can only
        // capture effectively final locals.
        client.send(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {
                answer[0] = response;
                answered.countDown();
            }
        });
        // Waits up to five seconds for the first message to reach the socket before reading sent.
        assertTrue(socket.sentLatch.await(5, TimeUnit.SECONDS));

        // The message is one JSON object: the route fields sit at top level, parameters and
        // headers are nested objects, and the transaction id travels as the X-TCGB-Transaction-Id
        // header.
        JSONObject message = new JSONObject(socket.sent.get(0));
        assertEquals("presence", message.getString("productId"));
        assertEquals("heartbeat", message.getString("apiId"));
        assertEquals("v1.0", message.getString("version"));
        assertEquals("app-1", message.getString("appId"));
        assertEquals("user-1", message.getJSONObject("parameters").getString("userId"));
        JSONObject headers = message.getJSONObject("headers");
        assertEquals(request.getTransactionId(), headers.getString("X-TCGB-Transaction-Id"));
        assertEquals("token", headers.getString("X-TCGB-Access-Token"));
        // the payload travels as JSON text
        assertEquals(7, new JSONObject(message.getString("payload")).getInt("userLevel"));

        // an answer for another transaction is not this request's
        socket.listener.onMessage(socket, "{\"header\":" + header("").replace("t-1", "other") + "}");
        // The latch is still at 1 after the answer for "other", so the callback did not fire for a
        // foreign transaction id.
        assertEquals(1, answered.getCount());
        // Putting the request's own id in place of t-1 makes the header match, so this answer
        // completes the request.
        socket.listener.onMessage(socket, "{\"header\":" + header("").replace("t-1", request.getTransactionId()) + "}");
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        // The callback got the matching response as it was parsed, failing result code included.
        assertEquals(-4010204, answer[0].getResultCode());
    }

    @Test
    public void aFailedConnectAnswersTheRequestOnce() throws Exception {
        // This socket never connects: it reports an IOException to the listener instead of calling
        // onConnected.
        RecordingSocket socket = new RecordingSocket() {
            @Override
            public void connect(String address, long timeoutMillis) {
                listener.onError(this, new java.io.IOException("refused"));
            }
        };
        WebSocketClient client = new WebSocketClient.Builder().setUri("ws://unused").setWebSocket(socket).build();
        final List<GamebaseException> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        client.send(new WebSocketRequest("presence", "heartbeat", "v1.0", "app-1", 0), new WebSocketRequestCallback() {
            @Override
            public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException error) {
                errors.add(error);
            }
        });
        // No latch here, so the test sleeps to let any callback arrive, then expects exactly one.
        Thread.sleep(300);
        assertEquals(1, errors.size());
        // The one error carries code 110, and the request never reached send.
        assertEquals(110, errors.get(0).getCode());
        assertTrue(socket.sent.isEmpty());
    }

    @Test
    public void responseHeaderAndApiFieldsAreRead() throws Exception {
        // One message holds header fields and the API fields result, popup and member, while
        // transfer and serverPush are absent.
        WebSocketResponse response = new WebSocketResponse("{\"header\":" + header("")
                + ",\"result\":\"done\",\"popup\":{\"a\":1},\"member\":{\"userId\":\"u\"}}");

        assertFalse(response.isSuccess());
        assertEquals(-4010204, response.getResultCode());
        assertEquals("INVALID_MEMBER", response.getResultMessage());
        assertEquals("t-1", response.getTransactionId());
        assertEquals("done", response.getResult());
        // Popup values are read back as a Number, so the cast and intValue do not depend on which
        // numeric type the parser chose.
        assertEquals(1, ((Number) response.getPopup().get("a")).intValue());
        assertNull(response.getTransfer());
        assertFalse(response.isServerPush());
        // The raw response data still holds the member field, though no getter reads it.
        assertTrue(response.getResponseData().contains("\"member\""));
    }

    @Test(expected = JSONException.class)
    public void aMessageWithoutHeaderIsRejected() throws Exception {
        // With no header key the constructor throws JSONException, which the test expects.
        new WebSocketResponse("{\"result\":\"done\"}");
    }

    @Test
    public void serverPushNeedsAllItsFields() throws Exception {
        // A complete push object; the flags mix true and false, so each getter is checked against
        // its own value.
        String push = "\"serverPush\":{\"type\":\"kickout\",\"version\":\"1.0\",\"stamp\":\"s1\","
                + "\"disconnect\":true,\"stopHeartbeat\":true,\"popup\":false,\"logout\":true}";
        WebSocketResponse response = new WebSocketResponse("{\"header\":" + header("," + push) + "}");

        assertTrue(response.isServerPush());
        assertEquals("kickout", response.getServerPushType());
        assertEquals("s1", response.getServerPushStamp());
        assertTrue(response.isServerPushDisconnect());
        assertTrue(response.isServerPushStopHeartbeat());
        assertFalse(response.isServerPushPopup());
        assertTrue(response.isServerPushLogout());

        // one missing flag: not a push, every push field back to its default
        WebSocketResponse partial = new WebSocketResponse("{\"header\":"
                + header("," + push.replace(",\"logout\":true", "")) + "}");
        // With logout removed the push is not taken at all: isServerPush is false and even the
        // fields that were present read as null or false.
        assertFalse(partial.isServerPush());
        assertNull(partial.getServerPushType());
        assertFalse(partial.isServerPushDisconnect());
        assertFalse(partial.isServerPushStopHeartbeat());
    }

    @Test
    public void authPolicyFlagsDefaultToFalse() throws Exception {
        // Flags are read one by one: a missing flag is false while the other still counts, and
        // with no authPolicy object getAuthPolicy is null and both flags are false.
        WebSocketResponse both = new WebSocketResponse("{\"header\":" + header(
                ",\"authPolicy\":{\"resetAuthToken\":true,\"resetLastLoggedInProvider\":true}") + "}");
        assertTrue(both.shouldResetAuthToken());
        assertTrue(both.shouldResetLastLoggedInProvider());

        WebSocketResponse tokenOnly = new WebSocketResponse("{\"header\":" + header(
                ",\"authPolicy\":{\"resetAuthToken\":true}") + "}");
        assertTrue(tokenOnly.shouldResetAuthToken());
        assertFalse(tokenOnly.shouldResetLastLoggedInProvider());

        WebSocketResponse none = new WebSocketResponse("{\"header\":" + header("") + "}");
        assertNull(none.getAuthPolicy());
        assertFalse(none.shouldResetAuthToken());
        assertFalse(none.shouldResetLastLoggedInProvider());
    }
}
