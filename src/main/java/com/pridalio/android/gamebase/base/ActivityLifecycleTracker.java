package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 앱의 액티비티 생명주기를 추적해, 시작된 액티비티 수가 0에서 1이 되면 포그라운드 진입,
 * 1에서 0이 되면 백그라운드 진입을 리스너에 알립니다.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleTracker";

    /**
     * 앱의 포그라운드/백그라운드 진입 리스너
     */
    public interface ActivityLifecycleListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    private final Set<ActivityLifecycleListener> mListeners = new CopyOnWriteArraySet<>();
    private Application mApplication;
    private int mStartedActivityCount = 0;
    private boolean mHasSeenStartedActivity = false;

    /**
     * 생명주기 추적을 시작합니다. 이미 추적 중이면 이전 등록을 해제하고 다시 등록합니다.
     * 다른 Application으로 바뀌면 이전 앱의 액티비티 수는 버립니다.
     */
    public synchronized void startTracking(Application application) {
        Validate.notNull(application, "application");
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        if (mApplication != application) {
            mStartedActivityCount = 0;
            mHasSeenStartedActivity = false;
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 시작된 액티비티를 아직 하나도 보지 못했다면, 추적 전에 이미 시작된 액티비티를 시작된 것으로 셉니다.
     * 리스너에는 알리지 않습니다.
     *
     * @return 시작된 것으로 셌으면 true
     */
    public synchronized boolean takeStartedActivity(Activity activity) {
        if (mHasSeenStartedActivity) {
            return false;
        }
        mHasSeenStartedActivity = true;
        mStartedActivityCount = 1;
        return true;
    }

    public void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mHasSeenStartedActivity = true;
        mStartedActivityCount++;
        if (mStartedActivityCount == 1) {
            Logger.d(TAG, "onEnterForeground()");
            for (ActivityLifecycleListener listener : mListeners) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedActivityCount == 0) {
            return;
        }
        mStartedActivityCount--;
        if (mStartedActivityCount == 0) {
            Logger.d(TAG, "onEnterBackground()");
            for (ActivityLifecycleListener listener : mListeners) {
                listener.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 포그라운드/백그라운드 판단에는 시작/정지만 사용한다.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 포그라운드/백그라운드 판단에는 시작/정지만 사용한다.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 포그라운드/백그라운드 판단에는 시작/정지만 사용한다.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 포그라운드/백그라운드 판단에는 시작/정지만 사용한다.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 포그라운드/백그라운드 판단에는 시작/정지만 사용한다.
    }
}
