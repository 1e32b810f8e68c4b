/*
 * Each test runs against a fresh GamebaseServer that setUp starts with a playable status and a
 * guest IdP. setUp also points the SDK at that server through gamebase.serverUrl and hands the
 * activity's application context to activeApp. Answer objects serve as the callbacks: the
 * initialize and guestLogin helpers return them, and tests read data(), code() or error from them.
 * Some tests write private fields of GamebaseCore and GamebaseHeartbeat by reflection to reach
 * states a game only reaches through a new process or elapsed time. Observers are removed in
 * finally because Gamebase keeps them beyond a single test.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.Answer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.pridalio.android.gamebase.Answer.Condition;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.GamebaseObserver;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.gamebase.server.GamebaseServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start of a game through Gamebase against GamebaseServer: initialize, guest login,
 * login with the last IdP, logout, withdraw and the heartbeat that carries a ban to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseStartTest {
    private GamebaseServer server;
    /**
     * Kept so that tests can drive the activity's lifecycle with pause, stop, start and resume.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = GamebaseServer.start(new JSONObject()
                .put("status", new JSONObject().put("code", 200).put("message", "Playable"))
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", "guest"))));
        // Must be set before any initialize in the test so that launching goes to this server.
        System.setProperty("gamebase.serverUrl", server.getUrl());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // activeApp runs after the activity already exists, which is the order the last test
        // depends on.
        Gamebase.activeApp(activity.getApplicationContext());
    }

    @After
    public void tearDown() {
        System.clearProperty("gamebase.serverUrl");
        server.shutdown();
    }

    private Answer<LaunchingInfo> initialize() {
        Answer<LaunchingInfo> answer = new Answer<>();
        // Returns the Answer without waiting, so the caller chooses between data(), code() and
        // error.
        Gamebase.initialize(activity, new GamebaseConfiguration.Builder("starchasers", "1.0.0", "GG").build(), answer);
        return answer;
    }

    private Answer<AuthToken> guestLogin() {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, "guest", null, answer);
        return answer;
    }

    /** The userId the next setUserMeta carries: what the auth listeners left to analytics. */
    private String userIdOfNextLevelUp() throws Exception {
        // Taken as a reference so that a setUserMeta recorded before this call does not count as
        // the new one.
        final JSONObject before = server.lastRequest("setUserMeta");
        Gamebase.Analytics.traceLevelUp(new LevelUpData(3));
        await("no setUserMeta", 1000, new Condition() {
            public boolean met() {
                // Compared by identity: only a newly recorded request object ends the wait.
                return server.lastRequest("setUserMeta") != before;
            }
        });
        JSONObject parameters = server.lastRequest("setUserMeta").getJSONObject("parameters");
        // A JSON null userId is returned as Java null, which is what the logout and withdraw tests
        // expect.
        return parameters.isNull("userId") ? null : parameters.getString("userId");
    }

    @Test
    public void initializeGivesLaunchingInfoFromTheServerAndWorksAgain() throws Exception {
        LaunchingInfo launchingInfo = initialize().data();
        assertEquals(200, launchingInfo.getStatus().getCode());
        assertTrue(launchingInfo.getIdpInfo().containsKey("guest"));
        assertTrue(Gamebase.isInitialized());

        // Changes the launching status on the running server. The 201 from the second initialize
        // shows the call fetches launching again rather than reusing the first answer.
        server.launching().setStatus(201, "Update recommended");
        assertEquals(201, initialize().data().getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
    }

    @Test
    public void initializeBeforeActiveAppReports32() throws Exception {
        // A new process: activeApp has not run yet.
        Field context = GamebaseCore.class.getDeclaredField("mApplicationContext");
        context.setAccessible(true);
        context.set(GamebaseCore.getInstance(), null);

        assertEquals(32, initialize().code());
        // No getLaunching reached the server, so this check happens before any network call.
        assertNull(server.lastRequest("getLaunching"));
    }

    @Test
    public void guestLoginKeepsTheMemberOfTheDevice() throws Exception {
        initialize().data();
        AuthToken token = guestLogin().data();
        String userId = token.getUserId();
        assertNotNull(userId);
        assertNotNull(token.getAccessToken());
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        // A second guest login while already logged in answers 3201.
        assertEquals(3201, guestLogin().code());

        Answer<Void> logout = new Answer<>();
        Gamebase.logout(activity, logout);
        logout.await();
        assertNull(logout.error);
        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        // After logout, analytics also no longer carries the user id.
        assertNull(userIdOfNextLevelUp());

        // The next guest login gets the same user id back, so the guest member belongs to the
        // device and survives logout.
        assertEquals(userId, guestLogin().data().getUserId());
    }

    @Test
    public void loginBeforeInitializeReports1() throws Exception {
        // initialize fails when the server cannot be reached, and the SDK stays uninitialized
        server.shutdown();
        assertNotNull(initialize().await().error);
        assertFalse(Gamebase.isInitialized());

        // Login while uninitialized answers code 1, the same code push registration uses.
        assertEquals(1, guestLogin().code());
    }

    @Test
    public void loginForLastLoggedInUsesTheStoredProviderAndToken() throws Exception {
        initialize().data();
        Answer<AuthToken> noProvider = new Answer<>();
        Gamebase.loginForLastLoggedIn(activity, noProvider);
        // Before any login there is nothing stored, so the answer is 3103.
        assertEquals(3103, noProvider.code());

        String userId = guestLogin().data().getUserId();
        // the game starts again: the provider and token come from storage
        initialize().data();
        Answer<AuthToken> last = new Answer<>();
        Gamebase.loginForLastLoggedIn(activity, last);
        assertEquals(userId, last.data().getUserId());
        assertNotNull(server.lastRequest("tokenLogin"));
        assertEquals(userId, Gamebase.getUserID());

        Answer<Void> logout = new Answer<>();
        Gamebase.logout(activity, logout);
        logout.await();
        Answer<AuthToken> noToken = new Answer<>();
        Gamebase.loginForLastLoggedIn(activity, noToken);
        // After logout the answer is 3102, not the 3103 seen before any login.
        assertEquals(3102, noToken.code());
    }

    @Test
    public void withdrawnMemberIsGoneAndTheNextGuestLoginMakesANewOne() throws Exception {
        initialize().data();
        String userId = guestLogin().data().getUserId();

        Answer<Void> withdraw = new Answer<>();
        Gamebase.withdraw(activity, withdraw);
        withdraw.await();
        assertNull(withdraw.error);
        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        assertNull(userIdOfNextLevelUp());

        String newUserId = guestLogin().data().getUserId();
        assertNotNull(newUserId);
        // A different user id after withdraw shows that the device's guest member was removed on
        // the server.
        assertNotEquals(userId, newUserId);
    }

    @Test
    public void banOnTheServerReachesObserversAsHeartbeatCode7() throws Exception {
        final List<ObserverData> updates = new CopyOnWriteArrayList<>();
        GamebaseObserver observer = new GamebaseObserver() {
            @Override
            public void onUpdate(ObserverData observerData) {
                if ("heartbeat".equals(observerData.type)) {
                    updates.add(observerData);
                }
            }
        };
        Gamebase.addObserver(observer);
        try {
            initialize().data();
            String userId = guestLogin().data().getUserId();
            // The ban is only set on the server; the heartbeat is what carries it to the game.
            server.auth().ban(userId, "PERMANENT", -1, "BANNED_MEMBER");

            // the player leaves the game and comes back when the last heartbeat is 121 s old
            GamebaseHeartbeat.getInstance().onEnterBackground();
            Field lastRequest = GamebaseHeartbeat.class.getDeclaredField("mLastRequestTimeMillis");
            lastRequest.setAccessible(true);
            lastRequest.setLong(GamebaseHeartbeat.getInstance(), System.currentTimeMillis() - 121 * 1000);
            GamebaseHeartbeat.getInstance().onEnterForeground();
            await("no heartbeat update", 1000, new Condition() {
                public boolean met() {
                    return !updates.isEmpty();
                }
            });

            // Exactly one heartbeat update, with code 7.
            assertEquals(1, updates.size());
            assertEquals(7, updates.get(0).code);
        } finally {
            Gamebase.removeObserver(observer);
        }
    }

    @Test
    public void activityRunningBeforeActiveAppIsTrackedFromInitialize() throws Exception {
        // the game's order: its activity runs, then activeApp and initialize
        final List<ObserverData> pushes = new CopyOnWriteArrayList<>();
        GamebaseObserver observer = new GamebaseObserver() {
            @Override
            public void onUpdate(ObserverData observerData) {
                if ("serverPush".equals(observerData.type)) {
                    pushes.add(observerData);
                }
            }
        };
        Gamebase.addObserver(observer);
        try {
            initialize().data();
            guestLogin().data();
            server.push(new JSONObject().put("type", "notice").put("popup", true), new JSONObject()
                    .put("defaultLanguage", "en").put("messages", new JSONObject().put("en", "Maintenance at noon")));
            // The notice popup shows that server pushes are handled while the activity is in the
            // foreground.
            await("no popup", 1000, new Condition() {
                public boolean met() {
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    return dialog != null && dialog.isShowing();
                }
            });

            // The activity was started in setUp, before activeApp, yet stopping it still sends the
            // app to the background and clears the scheduled heartbeat. This shows the activity is
            // tracked from initialize on.
            controller.pause().stop();
            Field heartbeat = GamebaseHeartbeat.class.getDeclaredField("mScheduledHeartbeat");
            heartbeat.setAccessible(true);
            assertNull(heartbeat.get(GamebaseHeartbeat.getInstance()));
            server.push(new JSONObject().put("type", "appKickout").put("logout", true));
            // Fifty idles give any delivery a chance to run; the count stays at 1 (the notice) and
            // the user stays logged in, so the kickout is held while in the background.
            for (int i = 0; i < 50; i++) {
                Answer.idle();
            }
            assertEquals(1, pushes.size());
            assertNotNull(Gamebase.getUserID());

            // Back in the foreground, the held kickout reaches observers as the second push and
            // logs the user out.
            controller.start().resume();
            await("not handled in the foreground", 1000, new Condition() {
                public boolean met() {
                    return pushes.size() == 2;
                }
            });
            assertNull(Gamebase.getUserID());
        } finally {
            Gamebase.removeObserver(observer);
        }
    }
}
