/*
 * Drives ToastUnityBridge.sendMessage the way Unity does: a JSON string with uri, transactionId
 * and an optional payload goes in, and the JSON string it returns is parsed. Each test starts a
 * LogCollectorServer, points LogCollectorClient at it through a system property and sets
 * UnityPlayer.currentActivity to a Robolectric activity; tearDown undoes all three. Logger calls
 * need core initialize and then logger initialize first, which setUpLogger does, and the collector
 * is then polled for the log the bridge sent.
 */
package com.pridalio.android.unity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.LogCollectorClient;
import com.pridalio.android.unity.logger.LoggerPluginResultCode;
import com.pridalio.collector.LogCollectorServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Unity bridge as Unity drives it: JSON messages in, JSON answers out, logs at the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastUnityBridgeTest {
    /**
     * How long awaitLog may wait, in milliseconds, for a log to reach the collector.
     */
    private static final long TIMEOUT_MS = 10000;

    private LogCollectorServer collector;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        collector = LogCollectorServer.start();
        // Set before any logger is initialized, so the bridge's loggers are expected to send to
        // this local collector.
        System.setProperty(LogCollectorClient.COLLECTOR_URL_PROPERTY, collector.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge takes its activity from this static field, as the Unity player would provide
        // it.
        UnityPlayer.currentActivity = activity;
    }

    @After
    public void tearDown() {
        // Static state is reset here so it cannot leak into the next test.
        System.clearProperty(LogCollectorClient.COLLECTOR_URL_PROPERTY);
        UnityPlayer.currentActivity = null;
        collector.shutdown();
    }

    /**
     * Wraps uri and transactionId into the envelope, adds payload only when given and parses the
     * bridge's string answer; with null the payload key is left out, which the invalid-parameter
     * test relies on.
     */
    private static JSONObject send(String uri, String transactionId, JSONObject payload) throws Exception {
        JSONObject message = new JSONObject().put("uri", uri).put("transactionId", transactionId);
        if (payload != null) {
            message.put("payload", payload);
        }
        return new JSONObject(ToastUnityBridge.sendMessage(message.toString()));
    }

    /**
     * The header text is the assertion message, so a failure shows the whole header.
     */
    private static void assertAnswer(JSONObject answer, boolean isSuccessful, int resultCode) throws Exception {
        JSONObject header = answer.getJSONObject("header");
        assertEquals(header.toString(), isSuccessful, header.getBoolean("isSuccessful"));
        assertEquals(header.toString(), resultCode, header.getInt("resultCode"));
    }

    /**
     * Core initialize must come before logger initialize, and both must succeed with result code
     * 0.
     */
    private static void setUpLogger(String projectKey) throws Exception {
        assertAnswer(send("toast://core/initialize", "t0", null), true, 0);
        assertAnswer(send("toast://logger/initialize", "t1", new JSONObject().put("projectKey", projectKey)), true, 0);
    }

    @Test
    public void coreInitializeHandsTheApplicationContextToTheSdk() throws Exception {
        JSONObject answer = send("toast://core/initialize", "tx-core", null);

        assertAnswer(answer, true, CommonPluginResultCode.SUCCESS.getCode());
        assertEquals("toast://core/initialize", answer.getString("uri"));
        assertEquals("tx-core", answer.getString("transactionId"));
        // The SDK holds the very same application context object, not the activity.
        assertSame(activity.getApplicationContext(), ToastSdk.getApplicationContext());
    }

    @Test
    public void coreInitializeWithoutUnityActivityIsAnInternalError() throws Exception {
        // Clears what setUp set, so the bridge has no activity to take a context from.
        UnityPlayer.currentActivity = null;

        assertAnswer(send("toast://core/initialize", "tx", null),
                false, CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode());
    }

    @Test
    public void exceptionLogReachesTheCollector() throws Exception {
        setUpLogger("exception-project");
        // Unity sends the stack under dmpData; the collector receives it as dumpData, with style
        // unity-cs, symbol none, the request's transactionId and the user fields at top level.
        JSONObject payload = new JSONObject()
                .put("logType", "CRASH")
                .put("logLevel", "FATAL")
                .put("message", "NullReferenceException")
                .put("dmpData", "at Game.Update () [0x00001]")
                .put("userFields", new JSONObject().put("stage", 7).put("mode", "hard"));

        assertAnswer(send("toast://logger/exception", "tx-exc", payload), true, 0);

        // Looked up by project key and message; a null result is reported with every collected log
        // as the failure message.
        JSONObject log = collector.awaitLog("exception-project", "NullReferenceException", TIMEOUT_MS);
        assertNotNull(collector.logs().toString(), log);
        assertEquals("CRASH", log.getString("logType"));
        assertEquals("FATAL", log.getString("logLevel"));
        assertEquals("at Game.Update () [0x00001]", log.getString("dumpData"));
        assertEquals("unity-cs", log.getString("style"));
        assertEquals("none", log.getString("symbol"));
        assertEquals("tx-exc", log.getString("transactionId"));
        assertEquals(7, log.getInt("stage"));
        assertEquals("hard", log.getString("mode"));
        assertEquals(activity.getPackageName(), log.getString("packageName"));
    }

    @Test
    public void exceptionLogWithoutPayloadKeyOrDumpIsInvalidParameter() throws Exception {
        int invalid = CommonPluginResultCode.INVALID_PARAMETER.getCode();
        JSONObject full = new JSONObject().put("logType", "CRASH").put("logLevel", "ERROR")
                .put("message", "m").put("dmpData", "stack");

        // Three ways to be invalid: no payload key at all, a payload without message, and an empty
        // dmpData.
        assertAnswer(send("toast://logger/exception", "tx", null), false, invalid);
        // Copied through its string form, so removing message leaves full intact for the last
        // case.
        JSONObject noMessage = new JSONObject(full.toString());
        noMessage.remove("message");
        assertAnswer(send("toast://logger/exception", "tx", noMessage), false, invalid);
        // put changes full itself; this is its last use, so nothing later sees the empty dmpData.
        assertAnswer(send("toast://logger/exception", "tx", full.put("dmpData", "")), false, invalid);
    }

    @Test
    public void instanceLoggerMustBeSetUpThenLogsReachTheCollectorAsStrings() throws Exception {
        setUpLogger("main-project");
        JSONObject payload = new JSONObject().put("level", "warn").put("message", "low memory")
                .put("userFields", new JSONObject().put("freeMb", 12));

        // A logger for another project must be initialized under its own URI first; logging to it
        // before that answers NOT_INITIALIZE.
        assertAnswer(send("toast://logger/instance-project/log", "tx1", payload),
                false, LoggerPluginResultCode.NOT_INITIALIZE.getCode());

        assertAnswer(send("toast://logger/instance-project/initialize", "tx2", null), true, 0);
        assertAnswer(send("toast://logger/instance-project/log", "tx3", payload), true, 0);

        JSONObject log = collector.awaitLog("instance-project", "low memory", TIMEOUT_MS);
        assertNotNull(collector.logs().toString(), log);
        // The level warn arrives upper-cased, and the numeric user field 12 arrives as the string
        // "12", hence get rather than getInt.
        assertEquals("WARN", log.getString("logLevel"));
        assertEquals("12", log.get("freeMb"));
    }

    @Test
    public void unknownUriOrBrokenMessageGetsAnErrorAnswer() throws Exception {
        // A logger path with an extra segment matches no route; the answer still echoes the
        // transactionId.
        JSONObject answer = send("toast://logger/p/extra/log", "tx-unknown", new JSONObject());
        assertAnswer(answer, false, CommonPluginResultCode.UNSUPPORTED_URI.getCode());
        assertEquals("tx-unknown", answer.getString("transactionId"));

        // Text that is not JSON still gets a JSON answer with a header, here INVALID_MESSAGE.
        JSONObject broken = new JSONObject(ToastUnityBridge.sendMessage("not json"));
        assertFalse(broken.getJSONObject("header").getBoolean("isSuccessful"));
        assertEquals(CommonPluginResultCode.INVALID_MESSAGE.getCode(), broken.getJSONObject("header").getInt("resultCode"));
    }
}
