/*
 * Tests two MomoPopUtil statics with Robolectric, where UnityPlayer.currentActivity stands for the
 * app when no context is passed. GetGcmToken gives an empty string without an activity or without
 * a network, and otherwise the InstanceID token for the sender the app's resources configure.
 * isForeground reads the process list handed to the ActivityManager shadow and is true only while
 * the app's entry has foreground importance.
 */
package com.zenviren.momopop.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;
import com.zenviren.match3.starchasers.resources.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MomoPopUtilTest {

    @After
    public void tearDown() {
        // Reset so the static activity does not carry into other tests.
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void gcmTokenIsTheAppsTokenOrEmpty() throws Exception {
        UnityPlayer.currentActivity = null;
        // With no activity there is no context to ask, so the token is empty.
        assertEquals("", MomoPopUtil.GetGcmToken());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        String token = MomoPopUtil.GetGcmToken();
        assertNotEquals("", token);
        // the token is asked for the sender that the app's resources configure
        assertEquals(InstanceID.getInstance(activity).getToken(activity.getString(R.string.gcm_defaultSenderId), "GCM", null),
                token);
        // A repeated call gives the same token.
        assertEquals(token, MomoPopUtil.GetGcmToken());

        // The instance-id request fails without a network: the failure gives "".
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", MomoPopUtil.GetGcmToken());
    }

    @Test
    public void isForegroundOnlyWhileTheAppIsInFront() {
        UnityPlayer.currentActivity = null;
        // With neither a context nor a Unity activity the answer is false.
        assertFalse(MomoPopUtil.isForeground(null));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = activity.getPackageName();
        // Name and uid come from the activity, so the entry describes this app's own process.
        info.uid = activity.getApplicationInfo().uid;
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(info));
        assertTrue(MomoPopUtil.isForeground(activity));

        // Without a context the Unity activity's application is asked.
        UnityPlayer.currentActivity = activity;
        assertTrue(MomoPopUtil.isForeground(null));

        // The same entry with cached importance makes the app count as not in front.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(info));
        assertFalse(MomoPopUtil.isForeground(activity));
    }
}
