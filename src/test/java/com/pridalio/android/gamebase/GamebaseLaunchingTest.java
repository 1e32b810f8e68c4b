/*
 * Drives Gamebase.initialize and related calls against a GamebaseServer that each test configures
 * with a status code and message, plus an optional notice, market URL or maintenance block. It
 * then checks the dialogs, started activities and callbacks on Robolectric's main looper.
 * initialize starts the server, points the gamebase.serverUrl property at it, builds an Activity
 * and runs initializeAgain; callbacks write into the shared result array. Every wait goes through
 * await, which idles the main looper and polls a condition for up to ten seconds.
 * pollLaunchingStatus runs one status-polling tick through reflection, so a test need not wait for
 * the scheduler.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.GamebaseObserver;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.gamebase.server.GamebaseServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Launching through Gamebase.initialize against the Gamebase server stand-in: notice and status
 * popups, market and maintenance page, login while not playable, status polling.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseLaunchingTest {
    /**
     * Null until initialize has started a server; tearDown checks for null in case starting it
     * threw.
     */
    private GamebaseServer server;
    private Activity activity;
    /**
     * Slot 0 takes the initialize outcome and slot 1 takes a login or status outcome, either data
     * or an exception, so each is typed Object. The array is final so the anonymous callbacks can
     * write into it.
     */
    private final Object[] result = new Object[2];

    @After
    public void tearDown() {
        // Observers are registered through a static call, so they are cleared here rather than
        // left for the next test.
        Gamebase.removeAllObserver();
        if (server != null) {
            server.shutdown();
        }
    }

    private void initialize(JSONObject settings, boolean enablePopup) {
        server = GamebaseServer.start(settings);
        // Set before Gamebase.activeApp and initialize run, so those calls reach this test's
        // server.
        System.setProperty("gamebase.serverUrl", server.getUrl());
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initializeAgain(enablePopup);
    }

    private void initializeAgain(boolean enablePopup) {
        // Both slots are cleared so that an outcome left by an earlier initialize or login cannot
        // satisfy the next wait. For example, the notice test's second initialize would otherwise
        // pass awaitInitialized at once.
        result[0] = null;
        result[1] = null;
        GamebaseConfiguration configuration = new GamebaseConfiguration.Builder("starchasers", "1.0.0", "GG")
                .enablePopup(enablePopup).build();
        Gamebase.initialize(activity, configuration, new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                // Either the data or the exception is kept, and awaitInitialized tells them apart
                // with instanceof.
                result[0] = data != null ? data : exception;
            }
        });
    }

    /**
     * Builds only the launching status and a guest identity provider; callers add notice,
     * marketUrl or maintenance to the returned object.
     */
    private static JSONObject settings(int code, String message) throws Exception {
        return new JSONObject()
                .put("status", new JSONObject().put("code", code).put("message", message))
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", "guest")));
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // With a 10000 ms budget, about 500 rounds of 20 ms sleep fit before the assertion fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs whatever callbacks and dialog shows were posted to the main
            // thread, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // This is checked after the condition, so a condition that becomes true on the last
            // round still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private void awaitInitialized() throws Exception {
        await("initialize callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        // A failed initialize leaves a GamebaseException in slot 0, and its text goes into the
        // failure message.
        assertTrue("initialize failed: " + result[0], result[0] instanceof LaunchingInfo);
    }

    /** Waits for a dialog shown after {@code previous} and returns it. */
    private static AlertDialog awaitDialog(final AlertDialog previous) throws Exception {
        await("a popup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The dialog must be a different instance from previous and be showing, so a popup
                // counts as shown again only when it is a new dialog. Passing null accepts any
                // showing dialog.
                return dialog != null && dialog != previous && dialog.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the handlers the click posted before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one tick of the launching status polling now instead of after two minutes. */
    private static void pollLaunchingStatus() throws Exception {
        // Walks the GamebaseLaunching singleton, then its mLaunchingManager, then that object's
        // mScheduler, and calls onScheduled on the scheduler. Renaming any of these private
        // members makes this helper throw.
        Object manager = field(GamebaseLaunching.getInstance(), "mLaunchingManager");
        Object scheduler = field(manager, "mScheduler");
        Method onScheduled = scheduler.getClass().getDeclaredMethod("onScheduled");
        onScheduled.setAccessible(true);
        onScheduled.invoke(scheduler);
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not on a superclass.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void noticeClosesBeforeInitializeCallbackAndItsTimeGoesWithNextLaunching() throws Exception {
        // Status 200 with a notice block, so the only popup is the notice.
        JSONObject settings = settings(200, "")
                .put("notice", new JSONObject().put("title", "Winter event").put("message", "Double stars"));
        // Taken before initialize so the stored notice time can be bounded from below.
        long beforeInitialize = System.currentTimeMillis();
        initialize(settings, true);

        AlertDialog notice = awaitDialog(null);
        assertEquals("Winter event", shadowOf(notice).getTitle());
        assertEquals("Double stars", shadowOf(notice).getMessage());
        // Gives a wrongly early callback a chance to arrive before asserting that none has.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("callback must wait for the notice", result[0]);

        long beforeClose = System.currentTimeMillis();
        click(notice, DialogInterface.BUTTON_POSITIVE);
        awaitInitialized();
        long shownTime = GamebaseLaunching.getInstance().getLastCheckedNoticeTimeMillis();
        // The stored time lies between the start of initialize and the click, so it is recorded
        // when the notice is shown, not when it is closed.
        assertTrue(shownTime >= beforeInitialize && shownTime <= beforeClose);

        // The next launching request carries that time, so the server leaves the notice out.
        initializeAgain(true);
        awaitInitialized();
        // The second launching request sends exactly the stored time as lastCheckedNoticeTime.
        assertEquals(shownTime, server.lastRequest("getLaunching").getJSONObject("payload").getLong("lastCheckedNoticeTime"));
        // The latest dialog is still the first notice, so the second launching showed no notice.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noticeDetailPageAndRecommendedUpdateCloseWithoutComingBack() throws Exception {
        // Status 201 with a message, plus a notice that has a url, so closing the notice is
        // followed by the status popup.
        JSONObject settings = settings(201, "Update recommended").put("notice", new JSONObject()
                .put("title", "Winter event").put("message", "Double stars").put("url", "https://starchasers.test/event"));
        initialize(settings, true);

        AlertDialog notice = awaitDialog(null);
        // The neutral button opens the notice url in an activity started for result instead of
        // closing the notice.
        click(notice, DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.parse("https://starchasers.test/event"), page.intent.getData());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("callback must wait for the notice page", result[0]);

        // Handing back the request code of the started page is what ends the notice. The
        // initialize callback arrives only after this.
        Gamebase.onActivityResult(page.requestCode, Activity.RESULT_OK, null);
        awaitInitialized();
        AlertDialog recommended = awaitDialog(notice);
        assertEquals("Update recommended", shadowOf(recommended).getMessage());
        // After the negative button no further dialog appears, unlike the status popups in the
        // next tests.
        click(recommended, DialogInterface.BUTTON_NEGATIVE);
        assertSame(recommended, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notPlayableStatusPopupComesBackUntilPlayable() throws Exception {
        initialize(settings(302, "Service has ended"), true);
        awaitInitialized();

        AlertDialog first = awaitDialog(null);
        assertEquals("Service has ended", shadowOf(first).getMessage());
        // Confirming the popup does not end it: a new dialog with the same message follows.
        click(first, DialogInterface.BUTTON_POSITIVE);
        AlertDialog second = awaitDialog(first);
        assertEquals("Service has ended", shadowOf(second).getMessage());

        // The server now answers 200, and one polling tick picks this up; the wait ends once
        // Gamebase.Launching reports the refetched status.
        server.launching().setStatus(200, "");
        pollLaunchingStatus();
        await("launching info refetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Gamebase.Launching.getLaunchingStatus() == 200;
            }
        });
        click(second, DialogInterface.BUTTON_POSITIVE);
        // With the status playable again, confirming the popup shows no further dialog.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateRequiredOpensMarketAndPopupClosesWhenMarketReturns() throws Exception {
        String marketUrl = "market://details?id=com.zenviren.match3.starchasers";
        initialize(settings(300, "Update required").put("marketUrl", marketUrl), true);
        awaitInitialized();

        AlertDialog popup = awaitDialog(null);
        // The positive button starts the market URI for result and leaves the popup as the latest
        // dialog while the market is open.
        click(popup, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.parse(marketUrl), market.intent.getData());
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());

        // The market result closes the popup. The server status is still 300, so a new popup
        // follows.
        Gamebase.onActivityResult(market.requestCode, Activity.RESULT_CANCELED, null);
        // Closed; still not playable, so the popup is shown again.
        assertEquals("Update required", shadowOf(awaitDialog(popup)).getMessage());
    }

    @Test
    public void maintenancePageGetsItsDatesFromMaintenanceProtocol() throws Exception {
        // Besides the page url, the maintenance block carries the begin and end dates, time zone
        // and message that the page later asks for.
        JSONObject maintenance = new JSONObject()
                .put("url", "https://cs.starchasers.test/maintenance")
                .put("beginDate", "2026-12-24T02:00:00+09:00")
                .put("endDate", "2026-12-24T06:30:00+09:00")
                .put("timeZone", "Asia/Seoul")
                .put("message", "Server upgrade");
        initialize(settings(303, "Under maintenance").put("maintenance", maintenance), true);
        awaitInitialized();

        // Confirming the status popup shows a dialog whose view is a WebView loading the
        // maintenance url.
        click(awaitDialog(null), DialogInterface.BUTTON_POSITIVE);
        WebView webView = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("https://cs.starchasers.test/maintenance", shadowOf(webView).getLastLoadedUrl());

        // A gamebase-scheme getMaintenanceInfo URL is intercepted, and the page function named in
        // its callback parameter is called through javascript.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "gamebase://getMaintenanceInfo?callback=showInfo"));
        // The expected strings are built with the same default-locale DateFormat styles the code
        // under test must use: MEDIUM for dates, LONG for times. This keeps the check independent
        // of the test machine's zone and locale.
        Date begin = new Date(OffsetDateTime.parse("2026-12-24T02:00:00+09:00").toInstant().toEpochMilli());
        Date end = new Date(OffsetDateTime.parse("2026-12-24T06:30:00+09:00").toInstant().toEpochMilli());
        // The argument order is status message, begin date, begin time, end date, end time, then
        // the maintenance message.
        String expected = "javascript:showInfo(\"Under maintenance\", \""
                + DateFormat.getDateInstance(DateFormat.MEDIUM).format(begin) + "\", \""
                + DateFormat.getTimeInstance(DateFormat.LONG).format(begin) + "\", \""
                + DateFormat.getDateInstance(DateFormat.MEDIUM).format(end) + "\", \""
                + DateFormat.getTimeInstance(DateFormat.LONG).format(end) + "\", \"Server upgrade\")";
        assertEquals(expected, shadowOf(webView).getLastEvaluatedJavascript());
        // Ordinary URLs are not intercepted and load in the WebView.
        assertTrue(!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://cs.starchasers.test/faq"));
    }

    @Test
    public void loginWhileNotPlayableFailsWith3701CarryingLaunchingCode() throws Exception {
        // Popups are off, so no dialog interferes and the login callback carries the failure.
        initialize(settings(303, "Under maintenance"), false);
        awaitInitialized();

        Gamebase.login(activity, "guest", null, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken data, GamebaseException exception) {
                result[1] = exception;
            }
        });
        await("login callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[1] != null;
            }
        });
        GamebaseException exception = (GamebaseException) result[1];
        assertEquals(3701, exception.getCode());
        // The launching status code travels as the cause of the login error.
        assertEquals(303, ((GamebaseException) exception.getCause()).getCode());
    }

    @Test
    public void aStatusUpdateBeforeAnyLaunchingInfoIsHandedOn() throws Exception {
        initialize(settings(200, ""), false);
        awaitInitialized();
        // a manager of its own, which has no launching info yet
        GamebaseLaunching launching = GamebaseLaunching.getInstance();
        // A separate manager on its own executor, with the singleton passed as its collaborators.
        // It has never fetched launching info, unlike the one the singleton owns.
        LaunchingManager manager = new LaunchingManager(Executors.newSingleThreadScheduledExecutor(), 120000, 30000,
                launching, launching);
        manager.setLaunchingClientAdapter(launching);

        manager.updateLaunchingStatus(new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException exception) {
                result[1] = data != null ? data : exception;
            }
        });
        await("status callback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[1] != null;
            }
        });
        // The status still reaches the callback even though this manager has no launching info to
        // compare it with.
        assertEquals(200, ((LaunchingStatus) result[1]).getCode());
        assertNull(manager.getLaunchingInfo());
    }

    @Test
    public void polledStatusChangeReachesObserversAndRefetchesLaunchingInfo() throws Exception {
        initialize(settings(200, ""), false);
        awaitInitialized();
        final List<ObserverData> updates = new ArrayList<>();
        Gamebase.addObserver(new GamebaseObserver() {
            @Override
            public void onUpdate(ObserverData observerData) {
                updates.add(observerData);
            }
        });
        // Kept by identity, so a later refetch can be told apart by a different request object.
        final JSONObject firstLaunching = server.lastRequest("getLaunching");

        pollLaunchingStatus();
        // Nothing can be awaited when no update is expected, so a fixed sleep and idle stand in
        // before checking the list is still empty.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("unchanged status is not an update", updates.isEmpty());

        server.launching().setStatus(304, "All services under maintenance");
        // The server now answers 304, so this tick sees a changed status. The observer gets a
        // "launching" update with that code, and launching info is fetched again.
        pollLaunchingStatus();
        await("observer update", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !updates.isEmpty();
            }
        });
        assertEquals("launching", updates.get(0).type);
        assertEquals(304, updates.get(0).code);
        await("launching info refetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Gamebase.Launching.getLaunchingStatus() == 304;
            }
        });
        // A newer getLaunching request was recorded, showing the refetch went to the server.
        assertNotSame(firstLaunching, server.lastRequest("getLaunching"));
    }
}
