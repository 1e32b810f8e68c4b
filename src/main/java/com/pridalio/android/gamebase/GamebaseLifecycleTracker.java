package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;

import java.lang.ref.WeakReference;

/**
 * The SDK's one activity lifecycle tracker: GamebaseCore.activeApp() starts it on the Application,
 * and the modules register for foreground/background changes on it. It also remembers the
 * activity last resumed (or taken at initialize()), on which SDK popups outside a game call
 * (server push) are shown.
 */
final class GamebaseLifecycleTracker extends ActivityLifecycleTracker {
    private static class Singleton {
        private static final GamebaseLifecycleTracker INSTANCE = new GamebaseLifecycleTracker();
    }

    /**
     * Weak, so a finished activity is not kept alive by the SDK.
     */
    private WeakReference<Activity> mTopActivity = new WeakReference<>(null);

    private GamebaseLifecycleTracker() {
    }

    public static GamebaseLifecycleTracker getInstance() {
        return Singleton.INSTANCE;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }

    /**
     * Takes the activity that initialize() gets as started and on top when the tracker has seen
     * none: a game whose activity was already running when it called activeApp() (Unity's order).
     */
    @Override
    public synchronized boolean takeStartedActivity(Activity activity) {
        if (!super.takeStartedActivity(activity)) {
            return false;
        }
        mTopActivity = new WeakReference<>(activity);
        return true;
    }

    /**
     * @return the activity last resumed, or null when it has been destroyed or none was resumed
     */
    @Nullable
    public Activity getTopActivity() {
        Activity activity = mTopActivity.get();

        if (activity == null || activity.isFinishing()) {
            return null;
        }

        return activity;
    }
}
