/*
 * Static helpers that reach Android services through the activity Unity currently holds. Each
 * method gets the application context from that activity, so each returns a fallback (null, an
 * empty string or false) when no activity is set. The helpers fetch an instance-ID token for the
 * sender ID stored in string resources, and check whether this app's process is in the foreground.
 */
package com.zenviren.momopop.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;
import com.zenviren.match3.starchasers.resources.R;

import java.io.IOException;
import java.util.List;

public class MomoPopUtil {
    public static Activity getMainActivity() {
        return UnityPlayer.currentActivity;
    }

    public static Context getApplicationContext() {
        Activity mainActivity = getMainActivity();
        if (mainActivity != null) {
            return mainActivity.getApplicationContext();
        }
        return null;
    }

    /**
     * Requests an InstanceID token scoped to the sender ID from resources; an IOException is
     * logged and yields an empty string, the same result as when no context exists.
     */
    public static String GetGcmToken() {
        Context context = getApplicationContext();
        if (context != null) {
            try {
                InstanceID instanceID = InstanceID.getInstance(context);
                return instanceID.getToken(context.getString(R.string.gcm_defaultSenderId),
                        "GCM",
                        null);
            } catch (IOException e) {
                Log.e(MomoPopUtil.class.getName(), e.getMessage());
            }
        }
        return "";
    }

    /**
     * A null argument falls back to the Unity activity's application context; with neither, the
     * app is reported as not in the foreground.
     */
    public static boolean isForeground(@Nullable Context context) {
        if (context == null) {
            context = getApplicationContext();
        }
        if (context == null) {
            return false;
        }

        final ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appInfoList = am.getRunningAppProcesses();
        // Processes are matched by uid, so any process sharing this app's uid with foreground
        // importance makes the result true.
        for (ActivityManager.RunningAppProcessInfo info : appInfoList) {
            if (info.uid == context.getApplicationInfo().uid) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.
                        IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
