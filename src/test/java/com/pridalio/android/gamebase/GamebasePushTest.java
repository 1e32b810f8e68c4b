/*
 * Tests push registration through the Gamebase facade against a local GamebaseServer under
 * Robolectric. startLoggedIn starts a server and passes its URL through the gamebase.serverUrl
 * system property, then initializes and logs in as guest. The initialize and register helpers turn
 * the callback APIs into a returned GamebaseException (null on success). They do this by
 * collecting the answer in a list and calling await, which idles the main looper until the answer
 * arrives. Once the SDK is up, the tests check what the push SDK stored, the order in which
 * registration checks its preconditions (seen through the error codes), and how push SDK result
 * codes are mapped.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.push.fcm.PushFCMAdapter;
import com.pridalio.android.pushsdk.PushSdk;
import com.pridalio.gamebase.server.GamebaseServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamebasePushTest {
    /**
     * The key the fake server puts under tcProduct.push in the launching settings; querying
     * PushSdk with the same key shows that registration used the launching value.
     */
    private static final String PUSH_APP_KEY = "push-app-key";

    /**
     * Stays null when a test fails or registers before startLoggedIn runs, which is why tearDown
     * checks it.
     */
    private GamebaseServer server;
    /**
     * Created by the first initialize of a test and reused afterwards, so registration, queries
     * and logout all share one activity.
     */
    private Activity activity;

    @After
    public void tearDown() {
        if (server != null) {
            server.shutdown();
        }
        // Cleared so that the next test's initialize cannot pick up this test's server URL.
        System.clearProperty("gamebase.serverUrl");
    }

    @Test
    public void registerAndQueryPushThroughGamebase() throws Exception {
        startLoggedIn(PUSH_APP_KEY);

        // The middle flag differs from the other two, so the stored values below show which
        // argument became which agreement.
        PushConfiguration configuration = new PushConfiguration(true, false, true);
        // A null answer means success; registration also fills displayLanguageCode on the passed
        // configuration with the device's default language.
        assertNull(register(configuration));
        String language = Locale.getDefault().getLanguage();
        assertEquals(language, configuration.displayLanguageCode);

        // What reached the push service: the launching app key, the user id, agreements, language.
        final List<Map<String, Object>> stored = new ArrayList<>();
        // Asks the push SDK directly, keyed by the launching app key and the Gamebase user id, to
        // see what registration sent.
        PushSdk.query(PUSH_APP_KEY, Gamebase.getUserID(), new PushSdk.OnQuery() {
            @Override
            public void fire(int errorCode, Map<String, Object> data) {
                stored.add(data);
            }
        }, Collections.<String, Object>singletonMap("activity", activity));
        await(stored);
        assertEquals(true, stored.get(0).get("isNotificationAgreement"));
        assertEquals(false, stored.get(0).get("isAdAgreement"));
        assertEquals(true, stored.get(0).get("isNightAdAgreement"));
        assertEquals(language, stored.get(0).get("language"));

        final List<Object> result = new ArrayList<>();
        Gamebase.Push.queryPush(activity, new GamebaseDataCallback<PushConfiguration>() {
            @Override
            public void onCallback(PushConfiguration data, GamebaseException exception) {
                result.add(exception != null ? exception : data);
            }
        });
        await(result);
        PushConfiguration queried = (PushConfiguration) result.get(0);
        assertTrue(queried.pushEnabled);
        assertFalse(queried.adAgreement);
        assertTrue(queried.adAgreementNight);
        // queryPush returns the agreements but not the language, even though registration set it
        // on the configuration it was given.
        assertNull(queried.displayLanguageCode);
    }

    @Test
    public void checksInOrderInitializedAdapterLoginConfigurationAppKey() throws Exception {
        // A failed (re-)initialize leaves Gamebase not initialized.
        ServerSocket closed = new ServerSocket(0);
        // Binding port 0 takes a free port, and closing it leaves a port with no listener, so
        // initialize against it must fail.
        closed.close();
        assertNotNull(initialize("ws://127.0.0.1:" + closed.getLocalPort()));
        // Initialize has failed, so registration answers code 1 even with a complete
        // configuration.
        assertEquals(1, register(new PushConfiguration(true, true, true)).getCode());

        // Launching without a push app key.
        startLoggedIn(null);
        // A null configuration gives code 3, the same code as a missing app key.
        assertEquals(3, register(null).getCode());
        GamebaseException noAppKey = register(new PushConfiguration(true, true, true));
        assertEquals(3, noAppKey.getCode());
        // The domain shows this error came from inside PushFCMAdapter, so the earlier checks in
        // the facade had passed.
        assertEquals(PushFCMAdapter.class.getCanonicalName(), noAppKey.getDomain());

        final List<Object> loggedOut = new ArrayList<>();
        Gamebase.logout(activity, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                // String.valueOf turns a null error into "null", so a successful logout still adds
                // an entry and ends await.
                loggedOut.add(String.valueOf(exception));
            }
        });
        await(loggedOut);
        // Still initialized but logged out: code 2.
        assertEquals(2, register(new PushConfiguration(true, true, true)).getCode());

        // Without an adapter in the project.
        try {
            // With no adapter class for this type, newPushable throws ReflectionException;
            // reaching fail() would mean one was found.
            PushProvider.newPushable("TENCENT");
            fail();
        } catch (ReflectionException expected) {
        }
        Field pushable = GamebasePush.class.getDeclaredField("mPushable");
        pushable.setAccessible(true);
        Object adapter = pushable.get(GamebasePush.getInstance());
        // Clearing the singleton's adapter imitates a project built without one.
        pushable.set(GamebasePush.getInstance(), null);
        try {
            // The user is still logged out here, yet the answer is 10 rather than 2, so the
            // adapter check comes before the login check.
            assertEquals(10, register(new PushConfiguration(true, true, true)).getCode());
        } finally {
            // Put back in finally because GamebasePush is a singleton that later tests in the same
            // process see.
            pushable.set(GamebasePush.getInstance(), adapter);
        }
    }

    @Test
    public void pushSdkCodesAreMapped() throws Exception {
        startLoggedIn(PUSH_APP_KEY);

        // A second registration while the first is running: ERROR_ALREADY_IN_PROGRESS.
        final List<GamebaseException> results = new ArrayList<>();
        GamebaseCallback callback = new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                results.add(exception);
            }
        };
        // Both calls are made before the looper runs. The rejection of the second call (5102) is
        // recorded first, and the first call's success (null) is recorded after it.
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, true), callback);
        Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, true), callback);
        // A single idle is enough to deliver both answers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals(5102, results.get(0).getCode());
        assertNull(results.get(1));

        // No network: the device token cannot be had, ERROR_NETWORK_FAIL.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the device token cannot be obtained.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(5101, register(new PushConfiguration(true, true, true)).getCode());

        // The private mapping is called directly: 99 becomes 5999. A fresh, uninitialized adapter
        // is enough to call it.
        Method resultError = PushFCMAdapter.class.getDeclaredMethod("getResultError", int.class);
        resultError.setAccessible(true);
        assertEquals(5999, ((GamebaseException) resultError.invoke(new PushFCMAdapter(), 99)).getCode());
    }

    private void startLoggedIn(String pushAppKey) throws Exception {
        // The guest IdP with a clientId lets the guest login in startLoggedIn succeed.
        JSONObject settings = new JSONObject()
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", "guest")));
        if (pushAppKey != null) {
            settings.put("tcProduct", new JSONObject().put("push", pushAppKey));
        }
        server = GamebaseServer.start(settings);
        // Null means initialize succeeded against this server.
        assertNull(initialize(server.getUrl()));

        final List<Object> result = new ArrayList<>();
        Gamebase.login(activity, "guest", null, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken data, GamebaseException exception) {
                result.add(exception != null ? exception : data);
            }
        });
        await(result);
        // The assertion message prints the error if login failed.
        assertTrue(String.valueOf(result.get(0)), result.get(0) instanceof AuthToken);
    }

    private GamebaseException initialize(String serverUrl) {
        // Set before initialize so that the call goes to the given URL.
        System.setProperty("gamebase.serverUrl", serverUrl);
        // Called before every initialize; GamebaseStartTest shows that initialize without it
        // answers 32.
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder("push-app", "1.0", "GG")
                .setFCMSenderId("123456789").build();
        final List<GamebaseException> result = new ArrayList<>();
        Gamebase.initialize(activity, configuration, new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                result.add(exception);
            }
        });
        await(result);
        // The first answer, null on success.
        return result.get(0);
    }

    private GamebaseException register(PushConfiguration configuration) {
        final List<GamebaseException> result = new ArrayList<>();
        Gamebase.Push.registerPush(activity, configuration, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                result.add(exception);
            }
        });
        await(result);
        return result.get(0);
    }

    /**
     * Polls for up to 10000 ms. Each pass idles the main looper so posted callbacks run, then
     * sleeps 10 ms so background network work can post its answer. If the list is still empty at
     * the deadline, the test fails with "no answer".
     */
    private static void await(List<?> result) {
        long deadline = System.currentTimeMillis() + 10000;
        while (result.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertFalse("no answer", result.isEmpty());
    }
}
