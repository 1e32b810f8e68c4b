/*
 * Checks the rules of GamebaseError, JsonUtil and Validate. Server errors become a client code and
 * keep the server error as their cause. Each listed client code has its own message, different
 * from the unknown-code text. An appended message follows the code's message in parentheses. JSON
 * converts nested maps and lists both ways, and Validate names the bad argument.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rules of the base error and JSON helpers that every module's results rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseErrorTest {

    @Test
    public void serverErrorKeepsServerCodeMessageAndTransactionId() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("transactionId", "tx-42");

        // Server code -4000001 becomes client code 8001 in domain "auth". The message joins the
        // API name, the server code and the server text. The cause keeps the raw -4000001 and "bad
        // request", and toString shows the transactionId from the extra map.
        GamebaseException e = GamebaseError.newErrorByServerError("auth", "idPLogin", -4000001, "bad request", extra);

        assertEquals("auth", e.getDomain());
        assertEquals(8001, e.getCode());
        assertTrue(e.getMessage(), e.getMessage().contains("idPLogin") && e.getMessage().contains("-4000001")
                && e.getMessage().contains("bad request"));
        GamebaseException server = (GamebaseException) e.getCause();
        assertEquals(-4000001, server.getCode());
        assertEquals("bad request", server.getMessage());
        assertTrue(e.toString(), e.toString().contains("tx-42"));
    }

    @Test
    public void everyCodeTheSdkUsesHasItsOwnMessage() {
        int[] codes = {1, 2, 3, 4, 6, 7, 9, 10, 32, 101, 110, 3001, 3002, 3009, 3010, 3102, 3103, 3201, 3202,
                3701, 4001, 4002, 4003, 4004, 4201, 5101, 5102, 5999};
        // 123456 is not in the list, so its message is the fallback text that no listed code may
        // share.
        String unknown = GamebaseError.newError("d", 123456).getMessage();
        Set<String> messages = new HashSet<>();
        for (int code : codes) {
            GamebaseException e = GamebaseError.newError("d", code);
            assertEquals(code, e.getCode());
            assertFalse("code " + code + " has no message", unknown.equals(e.getMessage()));
            messages.add(e.getMessage());
        }
        // A set as large as the array means no two codes share a message.
        assertEquals(codes.length, messages.size());
    }

    @Test
    public void appendedMessageFollowsCodeMessageAndKeepsCause() {
        Exception cause = new IllegalStateException("x");
        GamebaseException e = GamebaseError.newErrorWithAppendMessage("p", 4201, "store failed", cause);

        // The result is the 4201 message followed by " (store failed)".
        assertEquals(GamebaseError.newError("p", 4201).getMessage() + " (store failed)", e.getMessage());
        assertSame(cause, e.getCause());
    }

    @Test
    public void jsonRoundTripOfNestedMapsAndLists() throws JSONException {
        Map<String, Object> inner = new HashMap<>();
        inner.put("level", 3);
        // The null value survives the round trip, since the maps must compare equal.
        inner.put("none", null);
        List<Object> list = new ArrayList<Object>(Arrays.asList("a", inner, Arrays.asList(1, 2)));
        Map<String, Object> map = new HashMap<>();
        map.put("list", list);
        map.put("flag", true);
        map.put("inner", inner);

        String text = JsonUtil.toJSONString(map);
        Map<String, Object> back = JsonUtil.toMap(text);

        assertEquals(map, back);
        // A nested list becomes a JSONArray, not a string.
        assertTrue(((JSONObject) JsonUtil.toJSONObject(map)).getJSONArray("list").get(2) instanceof org.json.JSONArray);
        // Null input gives null, not the text "null".
        assertNull(JsonUtil.toJSONString(null));
        try {
            // A top-level array is not an object, so toMap throws JSONException.
            JsonUtil.toMap("[1]");
            fail();
        } catch (JSONException expected) {
            // not a JSON object
        }
    }

    @Test
    public void validateNamesTheArgument() {
        try {
            Validate.notNull(null, "activity");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'activity'"));
        }
        try {
            // An empty string is rejected like null, while "u" passes.
            Validate.notNullOrEmpty("", "userId");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'userId'"));
        }
        Validate.notNullOrEmpty("u", "userId");
    }
}
