/*
 * Runs a game's startup sequence end to end under Robolectric against a local GamebaseServer built
 * from appSettings(): activeApp, initialize, a guest login, a level-up trace and logout, printing
 * each answer through print(). Every asynchronous call hands a Result to the SDK and then blocks
 * in Result.await. That loop pumps the main looper, where callbacks are posted, and presses the
 * positive button of any AlertDialog the SDK raises. The order matters: the server and its URL
 * property come first, then the activity and the SDK calls, and the finally block clears the
 * property and shuts the server down.
 */
package com.zenviren.match3.starchasers.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.gamebase.server.GamebaseServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Star Chasers' start, played against the Gamebase server stand-in on this machine: what the game
 * does when it starts (activeApp, initialize, guest login, a level up, logout), with the player
 * closing the notice popup, printing what each call gave back.
 * <p>
 * Run: {@code mvn -q test -Dtest=StarChasersExample -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class StarChasersExample {
    private static final String APP_ID = "starchasers";
    /**
     * Upper bound of one await in counted milliseconds: the counter grows by 10 per loop turn and
     * the wait fails once it passes 15000, so after 1501 turns. Wall time is longer, because each
     * turn also idles the looper.
     */
    private static final long TIMEOUT_MILLIS = 15000;

    @Test
    public void run() throws Exception {
        // The URL goes into the gamebase.serverUrl system property before any SDK call, so it is
        // in place for the whole run; the finally block removes it so it does not outlive this
        // test in the same JVM.
        GamebaseServer server = GamebaseServer.start(appSettings());
        System.setProperty("gamebase.serverUrl", server.getUrl());
        try {
            // setup() takes the activity through create, start and resume, so the SDK gets a live
            // activity; UnityPlayer.currentActivity is pointed at the same activity.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = activity;

            // activeApp runs before initialize and is given the application context, not the
            // activity itself.
            Gamebase.activeApp(activity.getApplicationContext());
            // With popups enabled, the notice held in appSettings can come up as a dialog during
            // initialize; await answers it through closePopup.
            GamebaseConfiguration configuration = new GamebaseConfiguration.Builder(APP_ID, "1.0.0", "GG")
                    .setDisplayLanguageCode("en")
                    .enablePopup(true)
                    .build();

            Result<LaunchingInfo> initialized = new Result<>();
            Gamebase.initialize(activity, configuration, initialized);
            // await returns only after a callback arrived without an exception, so launchingInfo
            // is the delivered value; a timeout or an error ends the test with an AssertionError
            // instead.
            LaunchingInfo launchingInfo = initialized.await("initialize");
            print("initialize", "launching status " + launchingInfo.getStatus().getCode()
                    + " (" + launchingInfo.getStatus().getMessage() + "), playable "
                    + launchingInfo.getStatus().isPlayable() + ", app type " + launchingInfo.getAppTypeCode()
                    + ", IdPs " + launchingInfo.getIdpInfo().keySet());

            Result<AuthToken> login = new Result<>();
            // The guest login is made with no additional info, and "guest" is the only IdP the
            // server settings offer.
            Gamebase.login(activity, "guest", null, login);
            AuthToken authToken = login.await("login(guest)");
            // Kept final because the anonymous Result below reads it inside isDone.
            final String userId = authToken.getUserId();
            print("login(guest)", "userId " + userId + ", access token "
                    + (authToken.getAccessToken() != null ? "issued" : "missing")
                    + ", last logged-in provider " + Gamebase.getLastLoggedInProvider());

            LevelUpData levelUp = new LevelUpData(2);
            levelUp.levelUpTime = System.currentTimeMillis();
            // traceLevelUp takes no callback, so its end is seen on the server instead: the
            // anonymous Result overrides isDone to poll whether this user's meta has gained a
            // userLevel key. Its onCallback is never called, so mError stays null and await
            // returns null.
            Gamebase.Analytics.traceLevelUp(levelUp);
            new Result<Void>() {
                @Override
                boolean isDone() {
                    return server.presence().userMeta(userId).has("userLevel");
                }
            }.await("traceLevelUp");
            print("traceLevelUp(2)", "the server keeps " + server.presence().userMeta(userId));

            Result<Void> logout = new Result<>();
            Gamebase.logout(activity, logout);
            logout.await("logout");
            // Reads getUserID after logout to show what the SDK still holds for the user.
            print("logout", "done, userId now " + Gamebase.getUserID());
        } finally {
            // Runs even when an await failed, so the property and the server never outlive the
            // test.
            System.clearProperty("gamebase.serverUrl");
            server.shutdown();
        }
    }

    /** The app settings the Gamebase console would hold for the game. */
    private static JSONObject appSettings() throws Exception {
        // Status code 200 with "Playable" lets launching pass. The single IdP is guest, which the
        // login uses. The notice feeds the popup, and the one IAP store entry has code GG, the
        // store code the configuration uses.
        return new JSONObject()
                .put("status", new JSONObject().put("code", 200).put("message", "Playable"))
                .put("idP", new JSONObject().put("guest", new JSONObject().put("clientId", "guest")))
                .put("notice", new JSONObject()
                        .put("title", "Season 3")
                        .put("message", "The winter stars are out: collect them before the season ends."))
                .put("marketUrl", "market://details?id=com.zenviren.match3.starchasers")
                .put("tcProduct", new JSONObject().put("gamebase", "gamebase-app-key")
                        .put("iap", "iap-app-key").put("push", "push-app-key"))
                .put("iap", new JSONArray().put(new JSONObject().put("storeCode", "GG").put("id", "1001")
                        .put("name", "Star Chasers (Google Play)")))
                .put("csInfo", "support@zenviren.example")
                .put("csUrl", "https://zenviren.example/support");
    }

    private static void print(String call, String what) {
        System.out.println("[StarChasers] " + call + " -> " + what);
    }

    /**
     * The answer of one call. Waiting runs the main looper (where the SDK answers) and presses the
     * positive button of a popup the SDK shows, as the player would.
     */
    private static class Result<T> implements GamebaseDataCallback<T>, GamebaseCallback {
        /**
         * volatile because the SDK may call back on a thread other than the polling one. It is
         * written last in onCallback, so a reader that sees true also sees mData and mError.
         */
        private volatile boolean mDone;
        private T mData;
        private GamebaseException mError;

        @Override
        public void onCallback(T data, GamebaseException exception) {
            mData = data;
            mError = exception;
            mDone = true;
        }

        @Override
        public void onCallback(GamebaseException exception) {
            // A callback without data goes through the two-argument form with null data, so one
            // Result serves both callback interfaces.
            onCallback(null, exception);
        }

        /**
         * Hook that await polls; the level-up wait overrides it to ask the server instead of the
         * callback flag.
         */
        boolean isDone() {
            return mDone;
        }

        T await(String call) throws Exception {
            // Each turn runs the main looper, answers any popup and sleeps 10 ms, letting
            // background work such as the requests to the local server move on.
            for (long waited = 0; !isDone(); waited += 10) {
                if (waited > TIMEOUT_MILLIS) {
                    throw new AssertionError(call + " got no answer");
                }
                // idle() runs every message already posted to the main looper. The SDK answers
                // there, so without this the callback would never fire and every call would time
                // out.
                shadowOf(Looper.getMainLooper()).idle();
                // Checked after idling, because the messages just run may have opened the dialog.
                closePopup();
                Thread.sleep(10);
            }
            // Checked only once done: a callback carrying an exception fails the test and keeps
            // the exception as the cause.
            if (mError != null) {
                throw new AssertionError(call + " failed: " + mError, mError);
            }
            return mData;
        }

        private static void closePopup() {
            // Only the most recent dialog is looked at. isShowing skips one that is already
            // dismissed, so the same popup is not clicked twice.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                print("popup", "\"" + shadowOf((AlertDialog) dialog).getTitle() + "\": "
                        + shadowOf((AlertDialog) dialog).getMessage() + " [player presses OK]");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Idles again so the click's listeners, and whatever the SDK posts after them, run
                // before the next poll.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
