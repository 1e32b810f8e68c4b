/*
 * Exercises base Android helpers on Robolectric's application. The tests cover NetworkManager
 * following connectivity broadcasts, ActivityLifecycleTracker counting started activities,
 * DisplayLanguage falling back to the English strings of the raw resource, the manifest permission
 * check in Validate, and Logger's level filter and prefix. They drive the shadows of
 * ConnectivityManager, the main looper and the log, then compare the events they recorded.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;


import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class BaseAndroidServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void networkStatusFollowsConnectivityBroadcasts() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts with no network so that the first broadcast below is a real change.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkManager manager = new NetworkManager(context);
        final List<Integer> events = new ArrayList<>();
        manager.setOnChangedNetworkStatusListener(new NetworkManager.OnChangedStatusListener() {
            @Override
            public void onChangedStatus(int status) {
                events.add(status);
            }
        });

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi gives event 1, the value of TYPE_WIFI. Mobile next gives 0 (TYPE_MOBILE), and no
        // network gives -1, which getType also returns at the end.
        broadcastConnectivity();
        assertTrue(manager.isConnected());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        broadcastConnectivity();
        // The second broadcast with mobile unchanged adds no event, so the listener fires only on
        // changes.
        broadcastConnectivity(); // unchanged: no event
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcastConnectivity();

        assertEquals(java.util.Arrays.asList(1, 0, -1), events);
        assertEquals(-1, manager.getType());
    }

    private void broadcastConnectivity() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it must be idled before reading the
        // manager.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void foregroundAndBackgroundCountStartedActivities() {
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.startTracking((Application) context);
        final List<String> events = new ArrayList<>();
        tracker.registerActivityLifecycleListener(new ActivityLifecycleTracker.ActivityLifecycleListener() {
            @Override
            public void onEnterForeground() {
                events.add("fg");
            }

            @Override
            public void onEnterBackground() {
                events.add("bg");
            }
        });

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Stopping one of two started activities leaves one started, so there is no background
        // event yet.
        first.pause().stop();
        assertEquals(java.util.Collections.singletonList("fg"), events);
        // The count reaches zero here, giving "bg"; restarting the first activity raises it to one
        // again and gives "fg".
        second.pause().stop();
        first.start();

        assertEquals(java.util.Arrays.asList("fg", "bg", "fg"), events);
    }

    @Test
    public void languageSetComesFromRawResourceWithEnglishFallback() throws Exception {
        // The test expects English for these two codes, so the fallback must take effect.
        DisplayLanguage.initialize(context, "xx");
        DisplayLanguage.getInstance().setDeviceLanguageCode("yy");
        DisplayLanguage.LanguageSet set = DisplayLanguage.getLanguageSet();

        InputStream in = context.getResources().openRawResource(R.raw.localizedstring);
        // The \A delimiter makes Scanner return the whole stream as one token.
        JSONObject en = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("en");
        Field[] fields = DisplayLanguage.LanguageSet.class.getFields();
        // Equal counts, plus a match for each public field by name, mean that each English key
        // maps to exactly one field.
        assertEquals(en.length(), fields.length);
        for (Field field : fields) {
            assertNotNull(field.getName(), field.get(set));
            assertEquals(en.getString(field.getName()), field.get(set));
        }
    }

    @Test
    public void internetPermissionIsReadFromTheManifest() {
        assertTrue(Validate.hasInternetPermissions(context, true));
    }

    @Test
    public void loggerDropsMessagesBelowTheLevelAndAddsPrefix() {
        // With "TCGB" as the prefix, a message "shown" is logged as "[TCGB] shown".
        Logger.setMessagePrefix("LogCat", "TCGB");
        Logger.setLogLevel(Log.WARN);
        ShadowLog.clear();
        // Debug is below WARN and is dropped. Once the level is lowered to VERBOSE, the verbose
        // message gets through, so two entries remain.
        Logger.d("T", "hidden");
        Logger.w("T", "shown");
        Logger.setLogLevel(Log.VERBOSE);
        Logger.v("T", "verbose");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        assertEquals(2, logs.size());
        assertEquals("[TCGB] shown", logs.get(0).msg);
        assertEquals(Log.VERBOSE, logs.get(1).type);
    }
}
