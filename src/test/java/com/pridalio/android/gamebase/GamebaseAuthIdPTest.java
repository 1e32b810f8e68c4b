/*
 * Drives IdP logins, account mappings, transfer keys and bans through the Gamebase facade against
 * a server started anew for each test. setUp starts the server with four offered providers and
 * their client ids, points the SDK at it through a system property, builds a resumed activity and
 * initializes; later tests reinitialize after changing launching settings. A login that reaches a
 * sign-in screen waits until answerSignIn finds the intent started for result and hands a result
 * back through Gamebase.onActivityResult. Most asserts read the SDK's stored session state or the
 * server's last request of a given API.
 */
package com.pridalio.android.gamebase;

import static com.pridalio.android.gamebase.Answer.await;
import static com.pridalio.android.gamebase.Answer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.pridalio.android.gamebase.Answer.Condition;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.auth.facebook.AuthFacebook;
import com.pridalio.android.gamebase.auth.google.AuthGoogle;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.gamebase.server.AuthApi;
import com.pridalio.gamebase.server.GamebaseServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * IdP logins, mappings, transfer and bans through Gamebase against GamebaseServer, with the
 * Google and Facebook sign-in stand-ins answered the way the host activity would.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthIdPTest {
    /**
     * Started in each setUp and shut down in tearDown; one test replaces it with a new server
     * built from the same launching settings.
     */
    private GamebaseServer server;
    /**
     * Host for every login call and for the screens the SDK starts for result.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The idP object is the list of providers launching offers, each with the clientId the SDK
        // sends at login; csInfo and csUrl come back in the ban info and as the page the ban popup
        // opens.
        server = GamebaseServer.start(new JSONObject()
                .put("idP", new JSONObject()
                        .put("guest", new JSONObject().put("clientId", "guest"))
                        .put("google", new JSONObject().put("clientId", "google-client"))
                        .put("facebook", new JSONObject().put("clientId", "fb-app"))
                        .put("line", new JSONObject().put("clientId", "line-client")))
                .put("csInfo", "help@starchasers.test")
                .put("csUrl", "https://cs.starchasers.test"));
        // Set before any initialize so the SDK's launching and auth requests go to this server.
        System.setProperty("gamebase.serverUrl", server.getUrl());
        // setup() takes the activity through create, start and resume, so the SDK gets a running
        // activity for its sign-in screens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gamebase.activeApp(RuntimeEnvironment.getApplication());
        // With popups off, a ban reaches the callback without a dialog, as the first half of the
        // ban test relies on.
        initialize(false);
    }

    /**
     * Logs out only when a user is still logged in; the server is shut down afterwards so that
     * logout can still be answered.
     */
    @After
    public void tearDown() throws Exception {
        // The IdP stand-ins keep their sessions in static state, which outlives a test.
        if (Gamebase.getUserID() != null) {
            Answer<Void> answer = new Answer<>();
            Gamebase.logout(activity, answer);
            // Waits for the answer without asserting on its error, so teardown goes on to shut the
            // server down even if logout fails.
            answer.await();
        }
        server.shutdown();
    }

    /**
     * Both enablePopup and enableBanPopup follow the flag, so true lets the ban dialog show. Tests
     * call it again to make the SDK read changed launching settings or a new server URL.
     */
    private void initialize(boolean banPopup) throws Exception {
        Answer<LaunchingInfo> answer = new Answer<>();
        Gamebase.initialize(activity, new GamebaseConfiguration.Builder("auth-test", "1.0.0", "GG")
                .enablePopup(banPopup).enableBanPopup(banPopup).build(), answer);
        // A failed initialize stops the test here, before any login depends on it.
        assertNull(answer.await().error);
    }

    /** Starts an IdP login and answers its sign-in screen. */
    private Answer<AuthToken> login(String providerName, int resultCode, Intent data) throws Exception {
        Answer<AuthToken> answer = new Answer<>();
        Gamebase.login(activity, providerName, null, answer);
        // The screen is answered before waiting, because the login callback fires only after
        // onActivityResult delivers the sign-in result.
        answerSignIn(resultCode, data);
        return answer.await();
    }

    /**
     * Waits for the screen the SDK starts for result (an IdP sign-in, the CS page) and answers it
     * as the host activity would.
     */
    private Intent answerSignIn(int resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult started = null;
        // Up to 500 rounds of looper work and 10 ms sleeps, about 5 s, since the SDK may start the
        // screen only after work on other threads.
        for (int i = 0; i < 500 && started == null; i++) {
            idle();
            // Each call pops the next intent started for result, so an intent is taken once and a
            // later call waits for a newer one.
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("no screen started for result", started);
        // The request code taken from the started intent sends the result back to whichever
        // sign-in asked for it.
        Gamebase.onActivityResult(started.requestCode, resultCode, data);
        return started.intent;
    }

    /**
     * The id extra becomes the provider user id, and the access token starts with it and a dot:
     * account("g-100") gives a token starting "g-100.".
     */
    private static Intent account(String id) {
        return new Intent().putExtra("id", id);
    }

    private void logout() throws Exception {
        Answer<Void> answer = new Answer<>();
        Gamebase.logout(activity, answer);
        assertNull(answer.await().error);
    }

    @Test
    public void googleLoginGivesProfileAndProviderIdentity() throws Exception {
        Answer<AuthToken> answer = login("google", Activity.RESULT_OK,
                account("g-100").putExtra("displayName", "Star Pilot").putExtra("email", "pilot@starchasers.test"));

        assertNull(answer.error);
        // The token's user id and the SDK's current user id are the same member.
        assertEquals(answer.data.getUserId(), Gamebase.getUserID());
        assertEquals("google", Gamebase.getLastLoggedInProvider());
        // A new member from a Google login has only the google mapping.
        assertEquals(Arrays.asList("google"), Gamebase.getAuthMappingList());
        assertEquals("g-100", Gamebase.getAuthProviderUserID("google"));
        // Profile extras land in the provider profile under the same keys they were put in with.
        assertEquals("Star Pilot", Gamebase.getAuthProviderProfile("google").getInformation().get("displayName"));
        String authCode = Gamebase.getAuthProviderAccessToken("google");
        assertTrue(authCode.startsWith("g-100."));
        // The access token the SDK exposes is exactly the authorizationCode it sent to idPLogin,
        // along with the clientId from the launching settings.
        JSONObject idPInfo = server.lastRequest("idPLogin").getJSONObject("payload").getJSONObject("idPInfo");
        assertEquals(authCode, idPInfo.getString("authorizationCode"));
        assertEquals("google-client", idPInfo.getString("clientId"));
    }

    @Test
    public void idPLoginWorksAfterTheLaunchingInfoIsRefreshed() throws Exception {
        // Kept to compare by reference: the refresh counts as done once the SDK holds a different
        // LaunchingInfo object.
        final LaunchingInfo before = GamebaseLaunching.getInstance().getLaunchingInfo();
        // Zeroing the last update time makes the next foreground event fetch launching again.
        GamebaseLaunching.getInstance().resetLastUpdateTimeToZero();
        GamebaseLaunching.getInstance().onEnterForeground();
        await("launching info not refreshed", 500, new Condition() {
            public boolean met() {
                return GamebaseLaunching.getInstance().getLaunchingInfo() != before;
            }
        });

        // The login after the refresh still finds its Google client id in the new settings.
        assertNull(login("google", Activity.RESULT_OK, account("g-5")).error);
        assertEquals("google-client", server.lastRequest("idPLogin").getJSONObject("payload")
                .getJSONObject("idPInfo").getString("clientId"));
    }

    @Test
    public void facebookLoginGivesProfileAndTheSameMemberAgainButCancelGives3001() throws Exception {
        Answer<AuthToken> first = login("facebook", Activity.RESULT_OK, account("fb-7").putExtra("name", "Nova"));
        assertNull(first.error);
        assertEquals("fb-7", Gamebase.getAuthProviderUserID("facebook"));
        assertTrue(Gamebase.getAuthProviderAccessToken("facebook").startsWith("fb-7."));
        assertEquals("Nova", Gamebase.getAuthProviderProfile("facebook").getInformation().get("name"));
        logout();
        // Logout clears the stored provider user id.
        assertNull(Gamebase.getAuthProviderUserID("facebook"));

        Answer<AuthToken> credential = new Answer<>();
        // A credential login shows no screen; a token starting "fb-7." lands on the same member as
        // the screen login.
        Gamebase.login(activity, new AuthProviderCredential("facebook", "fb-7.other-token", null), credential);
        assertEquals(first.data.getUserId(), credential.await().data.getUserId());
        logout();

        // A canceled sign-in ends with 3001 and leaves no user logged in.
        Answer<AuthToken> canceled = login("facebook", Activity.RESULT_CANCELED, null);
        assertEquals(3001, canceled.error.getCode());
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void loginIsRejectedForUnofferedOrUnsupportedIdPAndWhileAnotherRuns() throws Exception {
        // Names the SDK skips: no configuration is made for them.
        server.launching().settings().getJSONObject("idP")
                .put("", new JSONObject().put("clientId", "none")).put("gbid", new JSONObject().put("clientId", "gb"));
        // Reinitialized so the SDK reads the two added idP names.
        initialize(false);
        Answer<AuthToken> skipped = new Answer<>();
        Gamebase.login(activity, "gbid", null, skipped);
        // gbid is offered by the server yet gets the same 3202 as payco, which the server never
        // lists.
        assertEquals(3202, skipped.await().error.getCode());

        Answer<AuthToken> notOffered = new Answer<>();
        Gamebase.login(activity, "payco", null, notOffered);
        assertEquals(3202, notOffered.await().error.getCode());

        Answer<AuthToken> noAdapter = new Answer<>();
        Gamebase.login(activity, "line", null, noAdapter);
        // line is offered with a client id, yet the test expects 3002 rather than 3202.
        assertEquals(3002, noAdapter.await().error.getCode());

        Answer<AuthToken> running = new Answer<>();
        // Left waiting on its Google screen, so the next two logins find a login already running.
        Gamebase.login(activity, "google", null, running);
        Answer<AuthToken> second = new Answer<>();
        Gamebase.login(activity, "facebook", null, second);
        // The second login is refused with 3010 right away, without a screen of its own.
        assertEquals(3010, second.await().error.getCode());
        // the rejection leaves the first login running
        Answer<AuthToken> third = new Answer<>();
        Gamebase.login(activity, "facebook", null, third);
        assertEquals(3010, third.await().error.getCode());

        // Only now is the Google screen answered, canceled, so the first login ends with 3001.
        answerSignIn(Activity.RESULT_CANCELED, null);
        assertEquals(3001, running.await().error.getCode());
    }

    @Test
    public void idPAdapterFailuresNeitherCrashNorStopTheLogin() throws Exception {
        Map<String, Object> idPs = new HashMap<>();
        idPs.put("google", Collections.singletonMap("clientId", "google-client"));
        idPs.put("facebook", Collections.singletonMap("clientId", "fb-app"));
        // Built and initialized directly from a map of idP configurations, without
        // Gamebase.initialize or the server.
        AuthProviderManager manager = new AuthProviderManager();
        manager.initialize(activity, idPs, null, false);
        // getAuthProvider is not public, so reflection reaches the Google and Facebook adapter
        // objects this manager holds.
        Method adapter = AuthProviderManager.class.getDeclaredMethod("getAuthProvider", String.class);
        adapter.setAccessible(true);
        AuthGoogle google = (AuthGoogle) adapter.invoke(manager, "google");
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

        // a Google logout before any login has no activity to resolve a failed connect with
        manager.logout("google");
        // ConnectionResult.SIGN_IN_REQUIRED with a resolution, arriving when no login is running;
        // the test passes if nothing throws.
        google.onConnectionFailed(new ConnectionResult(4, resolution, "SIGN_IN_REQUIRED"));

        // during a login, a resolution that cannot start reconnects, and the sign-in goes on
        Answer<AuthProviderCredential> signedIn = new Answer<>();
        manager.login(activity, "google", null, signedIn);
        // Makes starting the resolution's intent sender throw, so the resolution cannot start.
        shadowOf(activity).setThrowIntentSenderException(true);
        google.onConnectionFailed(new ConnectionResult(4, resolution, "SIGN_IN_REQUIRED"));
        // One round lets the reconnect start the sign-in screen.
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", signIn);
        // The result goes straight to the manager, since this manager is not the one Gamebase
        // uses.
        manager.onActivityResult(signIn.requestCode, Activity.RESULT_OK, account("g-6"));
        assertTrue(signedIn.data().getAuthorizationCode().startsWith("g-6."));

        // a Facebook login without a callback may be canceled: the cancel is told to nobody
        AuthFacebook facebook = (AuthFacebook) adapter.invoke(manager, "facebook");
        // A null callback, so the cancel below has nobody to tell and the test passes only if
        // nothing throws.
        facebook.login(activity, manager.getAuthProviderConfiguration("facebook"), null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        manager.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void mappingIsAddedToGuestMovedOnlyByForceAndRemoved() throws Exception {
        Answer<AuthToken> guest = new Answer<>();
        Gamebase.login(activity, "guest", null, guest);
        // This guest member id is followed through every step below.
        String guestUserId = guest.await().data.getUserId();

        Answer<AuthToken> mapped = new Answer<>();
        Gamebase.addMapping(activity, "facebook", null, mapped);
        answerSignIn(Activity.RESULT_OK, account("fb-1"));
        assertNull(mapped.await().error);
        // The mapping list keeps the order mappings were added in.
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());
        // A plain mapping makes the new provider the last logged-in one while the member stays the
        // guest member.
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());
        assertEquals(guestUserId, Gamebase.getUserID());
        Answer<AuthToken> asFacebook = new Answer<>();
        // So loginForLastLoggedIn now goes through Facebook and still returns the guest member.
        Gamebase.loginForLastLoggedIn(activity, asFacebook);
        assertEquals(guestUserId, asFacebook.await().data.getUserId());
        logout();

        Answer<AuthToken> other = new Answer<>();
        Gamebase.login(activity, new AuthProviderCredential("google", "g-2"), other);
        // A credential login as Google "g-2" creates a different member.
        assertNotEquals(guestUserId, other.await().data.getUserId());

        Answer<AuthToken> refused = new Answer<>();
        Gamebase.addMapping(activity, "facebook", null, refused);
        answerSignIn(Activity.RESULT_OK, account("fb-1"));
        // fb-1 belongs to the guest member, so the plain mapping fails; the server's code sits in
        // the cause of the callback error, not in its top-level code.
        assertEquals(AuthApi.MAPPED_TO_OTHER_MEMBER, ((GamebaseException) refused.await().error.getCause()).getCode());
        // A refused mapping leaves this member's list unchanged.
        assertEquals(Arrays.asList("google"), Gamebase.getAuthMappingList());

        Answer<AuthToken> forced = new Answer<>();
        // The forced mapping moves fb-1 from the guest member to this one.
        Gamebase.addMappingForcibly(activity, "facebook", null, forced);
        answerSignIn(Activity.RESULT_OK, account("fb-1"));
        assertNull(forced.await().error);
        assertEquals(Arrays.asList("google", "facebook"), Gamebase.getAuthMappingList());
        // Unlike the plain mapping, the forced one keeps google as the last logged-in provider.
        assertEquals("google", Gamebase.getLastLoggedInProvider());

        Answer<Void> removed = new Answer<>();
        Gamebase.removeMapping(activity, "facebook", removed);
        assertNull(removed.await().error);
        assertEquals(Arrays.asList("google"), Gamebase.getAuthMappingList());
        // Removing a mapping also clears that provider's stored user id.
        assertNull(Gamebase.getAuthProviderUserID("facebook"));
        logout();

        Answer<AuthToken> guestAgain = new Answer<>();
        Gamebase.login(activity, "guest", null, guestAgain);
        // Guest login on this device returns the original guest member, which lost fb-1 above.
        assertEquals(guestUserId, guestAgain.await().data.getUserId());
        Answer<AuthToken> forcedByCredential = new Answer<>();
        // A forced mapping by credential moves Google "g-2" onto the guest member without any
        // screen.
        Gamebase.addMappingForcibly(activity, new AuthProviderCredential("google", "g-2"), forcedByCredential);
        assertNull(forcedByCredential.await().error);
        assertEquals(Arrays.asList("guest", "google"), Gamebase.getAuthMappingList());
    }

    @Test
    public void transferKeyMovesTheAccountToThisDeviceAsGuest() throws Exception {
        String userId = login("google", Activity.RESULT_OK, account("g-3")).data.getUserId();
        Answer<TransferKeyInfo> issued = new Answer<>();
        Gamebase.issueTransferKey(0, issued);
        String transferKey = issued.await().data.transferKey;
        // Keys are eight letters or digits, and the expiry comes after the issue date.
        assertTrue(transferKey.matches("[A-Za-z0-9]{8}"));
        assertTrue(issued.data.expirationDate > issued.data.regDate);

        Answer<AuthToken> notGuest = new Answer<>();
        Gamebase.requestTransfer(transferKey, notGuest);
        // Asked while the Google member is logged in, the transfer fails with 9.
        assertEquals(9, notGuest.await().error.getCode());
        logout();

        Answer<AuthToken> malformed = new Answer<>();
        Gamebase.requestTransfer(transferKey + "!", malformed);
        // A key with a character outside that pattern fails with 3.
        assertEquals(3, malformed.await().error.getCode());

        Answer<AuthToken> transferred = new Answer<>();
        // Logged out, the transfer logs in as the original member and adds a guest mapping after
        // google.
        Gamebase.requestTransfer(transferKey, transferred);
        assertNull(transferred.await().error);
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("google", "guest"), Gamebase.getAuthMappingList());
    }

    @Test
    public void bannedMemberGets7WithCsInfoAndThePopupDelaysTheCallback() throws Exception {
        String userId = login("google", Activity.RESULT_OK, account("g-ban")).data.getUserId();
        logout();
        // Banned only after logging out, so the next login of the same Google account meets the
        // ban.
        server.auth().ban(userId, "PERMANENT", -1, "BANNED_MEMBER");

        Answer<AuthToken> banned = login("google", Activity.RESULT_OK, account("g-ban"));
        assertEquals(7, banned.error.getCode());
        // The server's idPLogin error lies two causes below the code-7 error the callback gets.
        assertEquals("idPLogin", ((GamebaseException) banned.error.getCause().getCause()).getDomain());
        assertNull(Gamebase.getUserID());
        // The ban info carries the member id and the CS details from the launching settings.
        assertEquals("help@starchasers.test", Gamebase.getBanInfo().csInfo);
        assertEquals("https://cs.starchasers.test", Gamebase.getBanInfo().csUrl);
        assertEquals(userId, Gamebase.getBanInfo().userId);

        // Reinitialized with popups on, so the same ban now shows a dialog before the callback.
        initialize(true);
        Answer<AuthToken> withPopup = new Answer<>();
        Gamebase.login(activity, "google", null, withPopup);
        answerSignIn(Activity.RESULT_OK, account("g-ban"));
        AlertDialog popup = null;
        // Polls up to 500 rounds, since the dialog appears only after the server has answered.
        for (int i = 0; i < 500 && popup == null; i++) {
            idle();
            popup = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull("no ban popup", popup);
        // The callback is held while the popup shows.
        assertFalse(withPopup.done);
        // The negative button starts the CS page for result, and the callback still waits until
        // that page is answered.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(withPopup.done);
        Intent csPage = answerSignIn(Activity.RESULT_CANCELED, null);
        // The started intent opens the csUrl from the launching settings.
        assertEquals("https://cs.starchasers.test", csPage.getDataString());
        assertEquals(7, withPopup.await().error.getCode());
        // The banned login ends with code 7 and no token.
        assertNull(withPopup.data);
    }

    @Test
    public void lastLoggedInLoginUsesTheSavedTokenAndAnUnknownOneIsInvalidMember() throws Exception {
        String userId = login("google", Activity.RESULT_OK, account("g-4")).data.getUserId();

        // Initializing again leaves no user logged in, but the saved token for the last provider
        // remains.
        initialize(false);
        assertNull(Gamebase.getUserID());
        Answer<AuthToken> again = new Answer<>();
        Gamebase.loginForLastLoggedIn(activity, again);
        assertEquals(userId, again.await().data.getUserId());
        assertEquals(userId, Gamebase.getUserID());

        server.shutdown();
        // The new server is started from the same launching settings, so it offers the same
        // providers, but the test expects it not to know the saved member.
        server = GamebaseServer.start(server.launching().settings());
        System.setProperty("gamebase.serverUrl", server.getUrl());
        initialize(false);
        Answer<AuthToken> unknown = new Answer<>();
        Gamebase.loginForLastLoggedIn(activity, unknown);
        // The saved token is refused with 6.
        assertEquals(6, unknown.await().error.getCode());
        // the server's auth policy reset the stored token
        Answer<AuthToken> noToken = new Answer<>();
        Gamebase.loginForLastLoggedIn(activity, noToken);
        // With the stored token gone, the same call fails with 3102.
        assertEquals(3102, noToken.await().error.getCode());
    }
}
