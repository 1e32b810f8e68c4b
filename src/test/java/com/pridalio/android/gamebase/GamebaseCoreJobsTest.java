/*
 * Exercises the SDK's background jobs against a server started for each test: the heartbeat
 * schedule across background and foreground, analytics sent as user meta, the log level chosen by
 * debug mode and launching logPolicy, network and server push events, and web socket retries.
 * setUp initializes and then registers an observer that appends every ObserverData to a list, and
 * lastEvent picks the latest event of a type from it. Private heartbeat fields are read and set by
 * reflection to force a send or check the schedule. Pausing and stopping the activity controller
 * puts the app in the background, and building a new activity brings it back.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.Answer.await;
import static com.pridalio.android.gamebase.Answer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.pridalio.android.gamebase.Answer.Condition;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.GamebaseObserver;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;
import com.pridalio.gamebase.server.GamebaseServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The core jobs through Gamebase against GamebaseServer: heartbeat, analytics, log level,
 * network and server push events, and the socket's retries.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseCoreJobsTest {
    /** The rounds of {@link Answer#idle()} this class waits for anything. */
    private static final int ROUNDS = 500;

    private GamebaseServer server;
    /**
     * Kept so tests can pause and stop the activity; tests that bring the app back replace it with
     * a new one.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * A copy-on-write list, since events may be added from another thread while lastEvent
     * iterates.
     */
    private final List<ObserverData> events = new CopyOnWriteArrayList<>();
    private final GamebaseObserver observer = new GamebaseObserver() {
        @Override
        public void onUpdate(ObserverData data) {
            events.add(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Only guest is offered, the one provider these tests log in with.
        server = GamebaseServer.start(new JSONObject()
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", "guest"))));
        System.setProperty("gamebase.serverUrl", server.getUrl());
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        initialize();
        Gamebase.addObserver(observer);
    }

    @After
    public void tearDown() throws Exception {
        // The observer goes first, so events from teardown's logout are not recorded.
        Gamebase.removeObserver(observer);
        if (Gamebase.getUserID() != null) {
            // Waits for the logout without asserting on its error.
            logout().await(ROUNDS);
        }
        // The activity is taken down before the server shuts down.
        controller.pause().stop().destroy();
        server.shutdown();
    }

    private void initialize() throws Exception {
        Answer<LaunchingInfo> answer = new Answer<>();
        Gamebase.initialize(activity, new GamebaseConfiguration.Builder("core-test", "1.0.0", "GG").build(), answer);
        assertNull(answer.await(ROUNDS).error);
    }

    private String loginAsGuest() throws Exception {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, "guest", null, answer);
        assertNull(answer.await(ROUNDS).error);
        return Gamebase.getUserID();
    }

    private Answer<Void> logout() {
        Answer<Void> answer = new Answer<>();
        Gamebase.logout(activity, answer);
        return answer;
    }

    private static Field heartbeatField(String name) throws Exception {
        Field field = GamebaseHeartbeat.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static boolean heartbeatScheduled() throws Exception {
        // A non-null scheduled heartbeat means a heartbeat task is pending.
        return heartbeatField("mScheduledHeartbeat").get(GamebaseHeartbeat.getInstance()) != null;
    }

    private String lastTransactionId(String apiId) throws Exception {
        JSONObject request = server.lastRequest(apiId);
        // Each request carries its own transaction id, so a changed id shows a new heartbeat even
        // when payloads match; null when the API was never called.
        return request == null ? null : request.getJSONObject("headers").getString("X-TCGB-Transaction-Id");
    }

    private ObserverData lastEvent(String type) {
        // Keeps overwriting on each match, so the latest event of the type wins; null when there
        // is none.
        ObserverData last = null;
        for (ObserverData event : events) {
            if (event.type.equals(type)) {
                last = event;
            }
        }
        return last;
    }

    @Test
    public void heartbeatStartsAtLoginStopsInBackgroundAndRestartsInForeground() throws Exception {
        // a heartbeat goes at once when the last one is older than the 120 s period
        heartbeatField("mLastRequestTimeMillis").set(GamebaseHeartbeat.getInstance(), 0L);
        final String userId = loginAsGuest();
        // The userId check makes sure the heartbeat seen was sent for this login.
        await("no heartbeat at login", ROUNDS, new Condition() {
            public boolean met() throws Exception {
                JSONObject heartbeat = server.lastRequest("heartbeat");
                return heartbeat != null && userId.equals(heartbeat.getJSONObject("payload").getString("userId"));
            }
        });
        assertTrue(heartbeatScheduled());
        // Recorded so the foreground heartbeat below can be told apart from this one.
        final String first = lastTransactionId("heartbeat");

        // Going to the background cancels the scheduled heartbeat.
        controller.pause().stop();
        assertFalse(heartbeatScheduled());

        // back after more than 120 s: sent at once and scheduled again
        heartbeatField("mLastRequestTimeMillis").set(GamebaseHeartbeat.getInstance(), 0L);
        // A new activity set up through resume brings the app back to the foreground.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        assertTrue(heartbeatScheduled());
        await("no heartbeat in the foreground", ROUNDS, new Condition() {
            public boolean met() throws Exception {
                return !first.equals(lastTransactionId("heartbeat"));
            }
        });
    }

    @Test
    public void analyticsReachTheServerAsUserMetaAndAreDroppedBeforeInitialize() throws Exception {
        // a repeated initialize: calls are dropped until its launching has answered
        Answer<LaunchingInfo> init = new Answer<>();
        Gamebase.initialize(activity, new GamebaseConfiguration.Builder("core-test", "1.0.0", "GG").build(), init);
        // Level 99 is sent while that launching is still unanswered, so it is dropped.
        Gamebase.Analytics.setGameUserData(new GameUserData(99));
        init.await(ROUNDS);
        final String userId = loginAsGuest();
        // Even after login, no user meta has reached the server, so the dropped call was not sent
        // later.
        assertNull(server.lastRequest("setUserMeta"));

        GameUserData userData = new GameUserData(5);
        userData.channelId = "ch-1";
        userData.characterId = "hero";
        Gamebase.Analytics.setGameUserData(userData);
        // The level is sent without a wait, so polling the server's stored meta shows when it
        // arrives.
        await("no user meta", ROUNDS, new Condition() {
            public boolean met() {
                return server.presence().userMeta(userId).optInt("userLevel") == 5;
            }
        });
        JSONObject login = server.lastRequest("setUserMeta");
        // setGameUserData goes out with requestType LOGIN, and traceLevelUp with LEVEL_UP.
        assertEquals("LOGIN", login.getJSONObject("payload").getString("requestType"));
        assertEquals("ch-1", server.presence().userMeta(userId).getString("channelId"));
        assertEquals("hero", server.presence().userMeta(userId).getString("characterId"));

        LevelUpData levelUp = new LevelUpData(6);
        levelUp.levelUpTime = 1234L;
        Gamebase.Analytics.traceLevelUp(levelUp);
        await("no level up", ROUNDS, new Condition() {
            public boolean met() {
                return server.presence().userMeta(userId).optInt("userLevel") == 6;
            }
        });
        // The levelUpTime set on the data reaches the server unchanged.
        assertEquals(1234L, server.presence().userMeta(userId).getLong("levelUpTime"));
        assertEquals("LEVEL_UP", server.lastRequest("setUserMeta").getJSONObject("payload").getString("requestType"));
    }

    @Test
    public void logLevelFollowsDebugModeUnlessLaunchingLogPolicyOverrides() throws Exception {
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        // With no log policy, debug mode alone decides: true gives VERBOSE, false gives WARN.
        assertEquals(Log.VERBOSE, Logger.getLogLevel());
        Gamebase.setDebugMode(false);
        assertEquals(Log.WARN, Logger.getLogLevel());

        // logPolicy ON forces VERBOSE after reinitializing, and turning debug mode off no longer
        // lowers it.
        server.launching().settings().put("logPolicy", "ON").put("logReason", "investigation");
        initialize();
        assertEquals(Log.VERBOSE, Logger.getLogLevel());
        Gamebase.setDebugMode(false);
        assertEquals(Log.VERBOSE, Logger.getLogLevel());

        // OFF keeps WARN even though debug mode is turned on right after.
        server.launching().settings().put("logPolicy", "OFF");
        initialize();
        Gamebase.setDebugMode(true);
        assertEquals(Log.WARN, Logger.getLogLevel());

        // SDK gives the level back to debug mode, which is still on from before, so VERBOSE;
        // turning it off then gives WARN.
        server.launching().settings().put("logPolicy", "SDK");
        initialize();
        assertEquals(Log.VERBOSE, Logger.getLogLevel());
        Gamebase.setDebugMode(false);
        assertEquals(Log.WARN, Logger.getLogLevel());
    }

    @Test
    public void networkStatusChangesReachObservers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network becomes the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The SDK learns of the change from this broadcast, and idling the main looper delivers it
        // before the event is read.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ObserverData wifi = lastEvent("network");
        assertNotNull(wifi);
        // A connected Wi-Fi network is reported as code 1 with the message "wifi".
        assertEquals(1, wifi.code);
        assertEquals("wifi", wifi.message);

        // With no active network the event code is -1 and the SDK reports itself disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, lastEvent("network").code);
        assertFalse(Gamebase.Network.isConnected());
    }

    @Test
    public void serverPushActsOnItsFlags() throws Exception {
        loginAsGuest();
        // Each flag drives one action, and the test checks the logout, the stopped heartbeat and
        // the disconnect.
        server.push(new JSONObject().put("type", "kickout").put("stopHeartbeat", true)
                .put("logout", true).put("disconnect", true));
        await("no server push event", ROUNDS, new Condition() {
            public boolean met() {
                return lastEvent("serverPush") != null;
            }
        });
        assertEquals("kickout", lastEvent("serverPush").message);
        assertNull(Gamebase.getUserID());
        assertFalse(heartbeatScheduled());
        // The disconnect may finish after the event, so it is polled instead of asserted at once.
        await("still connected", ROUNDS, new Condition() {
            public boolean met() {
                return !GamebaseWebSocket.getInstance().isConnected();
            }
        });
    }

    @Test
    public void serverPushInTheBackgroundWaitsForTheForeground() throws Exception {
        loginAsGuest();
        controller.pause().stop();
        server.push(new JSONObject().put("type", "appKickout").put("logout", true));
        // About half a second of rounds with the app in the background, during which the push must
        // not be handled.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertNull(lastEvent("serverPush"));
        // The user is still logged in, so the logout flag has not run yet.
        assertNotNull(Gamebase.getUserID());

        // Back in the foreground, the held push is handled and its logout runs.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        await("not handled in the foreground", ROUNDS, new Condition() {
            public boolean met() {
                return lastEvent("serverPush") != null;
            }
        });
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void serverPushPopupShowsTheMessageInTheDisplayLanguage() throws Exception {
        // The second object holds the popup's messages by language; the dialog shows the "en" text
        // even though "ko" is the default language.
        server.push(new JSONObject().put("type", "notice").put("popup", true), new JSONObject()
                .put("defaultLanguage", "ko")
                .put("messages", new JSONObject().put("ko", "점검").put("en", "Maintenance at noon")));
        await("no server push event", ROUNDS, new Condition() {
            public boolean met() {
                return lastEvent("serverPush") != null;
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The push popup is showing when the event arrives.
        assertTrue(dialog.isShowing());
        assertEquals("Maintenance at noon", shadowOf(dialog).getMessage().toString());
        assertEquals("notice", lastEvent("serverPush").message);
    }

    @Test
    public void socketErrorsAreRetriedAsOftenAsTheRequestAllows() throws Exception {
        // a server that closes every connection at once
        final ServerSocket closing = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final AtomicInteger attempts = new AtomicInteger();
        // Counts each connection attempt, closing every socket at once so each attempt fails.
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = closing.accept();
                        attempts.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception closed) {
                    // the test is over
                }
            }
        });
        // A daemon thread, so it never keeps the test JVM running.
        acceptor.setDaemon(true);
        acceptor.start();

        // Points the socket at the closing server and runs its work on the core's scheduled pool.
        GamebaseWebSocket.getInstance().initialize("ws://127.0.0.1:" + closing.getLocalPort() + "/",
                GamebaseCore.getInstance().getScheduledThreadPool());
        final AtomicInteger answers = new AtomicInteger();
        // One-element arrays let the callback hand its results back to the test.
        final GamebaseException[] error = new GamebaseException[1];
        final boolean[] onMainLooper = new boolean[1];
        // The test expects the last argument, 2, to allow two retries: three attempts in all.
        GamebaseWebSocket.getInstance().request(new WebSocketRequest("presence", "heartbeat", "v1.0", "core-test", 2),
                new WebSocketRequestCallback() {
                    public void onCompleted(WebSocket webSocket, WebSocketResponse response, GamebaseException e) {
                        error[0] = e;
                        onMainLooper[0] = Looper.myLooper() == Looper.getMainLooper();
                        answers.incrementAndGet();
                    }
                });
        await("no answer", ROUNDS, new Condition() {
            public boolean met() {
                return answers.get() > 0;
            }
        });
        // Waits 1.5 s more, so a late retry or a second answer would still show in the counts.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the server socket makes accept throw and ends the acceptor thread.
        closing.close();

        assertEquals(3, attempts.get());
        assertEquals(1, answers.get());
        assertEquals(110, error[0].getCode());
        // The request fails with code 110 in a single answer, delivered on the main looper.
        assertTrue(onMainLooper[0]);
    }
}
