/*
 * Runs the launching check for the game SDK, shows the notice and launching-status popups, and
 * exposes the launching data it fetched. startLaunching asks the LaunchingManager for launching
 * info, then registers for foreground and background events, shows any notice, then the status
 * popup, and then hands the info to the caller. The manager reports status changes through
 * onUpdate, which are published to observers as "launching" events, and info refreshes through
 * onLaunchingInfoUpdate, which are fanned out to the registered info listeners. initialize must
 * run before startLaunching, the lifecycle callbacks and requestGetLaunchingStatusIfNeedUpdate,
 * since they use the manager without a null check.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingClientAdapter;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseLaunching implements LaunchingClientAdapter, LaunchingStatusUpdateListener, LaunchingInfoUpdateListener, ActivityLifecycleTracker.ActivityLifecycleListener {

    private static final String TAG = GamebaseLaunching.class.getSimpleName();

    /**
     * 2 * 60 * 1000 = 120000 ms, handed to the LaunchingManager as its schedule delay.
     */
    private static final long LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS = 2 * 60 * 1000; // 2 minute
    /**
     * 30 * 1000 = 30000 ms, handed to the LaunchingManager as its expire interval.
     */
    private static final long LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS = 30 * 1000; // 30 seconds

    private final Set<LaunchingStatusUpdateListener> mListeners = new HashSet<LaunchingStatusUpdateListener>();
    /**
     * A copy-on-write set lets notifyLaunchingInfoUpdateEvent iterate while listeners are added or
     * removed without a ConcurrentModificationException, and adding the same listener twice keeps
     * one entry.
     */
    private Set<LaunchingInfoUpdateListener> launchingInfoUpdateListeners = new CopyOnWriteArraySet<>();

    private LaunchingManager mLaunchingManager;
    private boolean mEnableLaunchingStatusPopup;
    /**
     * Held weakly so this long-lived singleton does not keep the activity passed to startLaunching
     * alive.
     */
    private WeakReference<Activity> mWeakActivity;

    private final LaunchingStatusPopup mLaunchingStatusPopup = new LaunchingStatusPopup();
    private final NoticePopup mNoticePopup = new NoticePopup();
    /**
     * Cached copy of the persisted time the last notice was shown; 0 when none was ever saved. The
     * manager reads it through getLastCheckedNoticeTimeMillis.
     */
    private long mLastCheckedNoticeTimeMillis;

    public void addLaunchingInfoUpdateListener(LaunchingInfoUpdateListener listener) {
        if (listener == null) {
            return;
        }
        launchingInfoUpdateListeners.add(listener);
    }

    /**
     * A null list is ignored, and entries already present are not added again.
     */
    public void addLaunchingInfoUpdateListener(List<LaunchingInfoUpdateListener> list) {
        if (list == null) {
            return;
        }
        launchingInfoUpdateListeners.addAll(list);
    }

    public void removeLaunchingInfoUpdateListener(LaunchingInfoUpdateListener listener) {
        launchingInfoUpdateListeners.remove(listener);
    }

    public void removeAllLaunchingInfoUpdateListener() {
        launchingInfoUpdateListeners.clear();
    }

    private void notifyLaunchingInfoUpdateEvent(@NonNull LaunchingInfo launchingInfo) {
        // Each listener is called in its own try block, so one that throws is logged and the rest
        // are still notified.
        for (LaunchingInfoUpdateListener listener : launchingInfoUpdateListeners) {
            try {
                listener.onLaunchingInfoUpdate(launchingInfo);
            } catch (Exception e) {
                Logger.w(TAG, "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * Holder class: the JVM creates INSTANCE on first use of getInstance, and class initialization
     * makes that creation happen once.
     */
    private static class Singleton {
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    public static GamebaseLaunching getInstance() {
        return Singleton.INSTANCE;
    }

    private GamebaseLaunching() {
        // Restores the last notice time from preferences so it survives process restarts.
        mLastCheckedNoticeTimeMillis = loadLastCheckedNoticeTime();
    }

    void initialize(boolean enableLaunchingStatusPopup) {
        Logger.d(TAG, "initialize()");

        // Stops any manager left from an earlier initialize before replacing it, so the old one
        // does not keep running alongside the new one.
        if (mLaunchingManager != null) {
            mLaunchingManager.stop();
        }

        // This instance is given to the manager twice and again as its client adapter, which
        // supplies the user id and last notice time.
        mLaunchingManager = new LaunchingManager(GamebaseCore.getInstance().getScheduledThreadPool(),
                LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS, LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS,
                this, this);
        mLaunchingManager.setLaunchingClientAdapter(this);
        mEnableLaunchingStatusPopup = enableLaunchingStatusPopup;
    }

    void startLaunching(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");

        // Kept even if the check fails; only the success path below shows popups on this activity.
        mWeakActivity = new WeakReference<Activity>(activity);

        // 런칭 체크
        mLaunchingManager.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, GamebaseException exception) {
                // On failure the caller gets the exception and no lifecycle listener is
                // registered, so foreground and background events will not restart or stop the
                // manager.
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(launchingInfo, exception);
                    }
                }
                else {
                    // Activity Life Cycle listener 추가
                    GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseLaunching.this);

                    // isSandbox reads the info the manager now holds; it throws
                    // IllegalStateException if getLaunchingInfo returns null.
                    if (isSandbox()) {
                        SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                    }

                    // 점검, 공지 등 보여주기
                    NoticePopup.OnCloseListener noticeCloseListener = new NoticePopup.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // 공지 사항 보여준 다음 런칭상태 Popup을 보여줌.
                            showLaunchingStatusPopup(activity, launchingInfo, null);

                            if (callback != null) {
                                callback.onCallback(launchingInfo, null);
                            }
                        }
                    };
                    showNotice(activity, launchingInfo, noticeCloseListener);
                }
            }
        });
    }

    /**
     * When the manager says its data is still current, the cached status is returned
     * synchronously; otherwise the manager fetches a fresh one and answers the callback itself. A
     * null callback is allowed on both paths.
     */
    void requestGetLaunchingStatusIfNeedUpdate(@Nullable GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");
        if (!mLaunchingManager.isNeedsUpdate()) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
        } else {
            mLaunchingManager.updateLaunchingStatus(callback);
        }
    }

    private void onChangedLaunchingStatus(LaunchingStatus status) {
        Logger.d(TAG, "onChangedLaunchingStatus()");
        // fire event
        ObserverData data = new ObserverData.Builder("launching").code(status.getCode()).message(status.getMessage()).build();
        GamebaseObserverManager.getInstance().onUpdate(data);
    }

    private void showLaunchingStatusPopup(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo, @Nullable LaunchingStatusPopup.OnCloseListener callback) {
        Logger.d(TAG, "showLaunchingStatusPopup()");
        // With the popup disabled the close listener runs at once, so callers continue as if the
        // popup had been shown and closed.
        if (!mEnableLaunchingStatusPopup) {
            if (callback != null) {
                callback.onClose();
            }
            return;
        }

        mLaunchingStatusPopup.show(activity, launchingInfo, new LaunchingStatusPopup.OnCloseListener() {
            @Override
            public void onClose() {
                Logger.v(TAG, "Launching status popup closed.");

                // 상태가 플레이 가능하지 않을 경우 Dialog 생성을 다시 부탁한다.
                final LaunchingInfo newLaunchingInfo = mLaunchingManager.getLaunchingInfo();
                if (!newLaunchingInfo.getStatus().isPlayable()) {
                    // While the status is not playable the popup is posted again after this close
                    // returns, so it keeps reappearing until the manager reports a playable
                    // status. new Handler() binds to the looper of the thread running onClose.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, newLaunchingInfo, null);
                        }
                    });
                }

                if (callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    private void showNotice(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo,
                            @Nullable NoticePopup.OnCloseListener closeListener) {
        // Without notice info the close listener is called directly, so the status popup and
        // caller callback in startLaunching still run.
        if (!launchingInfo.hasNoticeInfo()) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            return;
        }

        // The time is recorded, both in memory and in preferences, before the notice is shown.
        setLastCheckedNoticeTime(System.currentTimeMillis());
        mNoticePopup.show(activity, launchingInfo.getNoticeInfo(), closeListener);
    }

    private void setLastCheckedNoticeTime(long lastCheckedNoticeTimeMillis) {
        mLastCheckedNoticeTimeMillis = lastCheckedNoticeTimeMillis;
        saveLastCheckedNoticeTime(lastCheckedNoticeTimeMillis);
    }

    private void saveLastCheckedNoticeTime(long lastCheckedNoticeTimeMillis) {
        PreferencesUtil.putLong("launching_last_checked_notice_time", lastCheckedNoticeTimeMillis);
    }

    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.getLong("launching_last_checked_notice_time", 0);
    }

    /**
     * Forwards activity results to both popups; each decides whether the request code is its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLaunchingStatusPopup.onActivityResult(requestCode, resultCode, data);
        mNoticePopup.onActivityResult(requestCode, resultCode, data);
    }

    public void resetLastUpdateTimeToZero() {
        if (mLaunchingManager != null) {
            mLaunchingManager.resetLastUpdateTimeToZero();
        }
    }

    /**
     * Returns null and logs an error when initialize has not run; the message tells whether the
     * core SDK itself is uninitialized or only this launching part.
     */
    LaunchingInfo getLaunchingInfo() {
        if (mLaunchingManager == null) {
            String errorMsg;
            if (!GamebaseCore.getInstance().isInitialized()) {
                errorMsg = "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            } else {
                errorMsg = "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            }

            Logger.e(TAG, errorMsg);
            return null;
        }

        return mLaunchingManager.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        }

        return null;
    }

    /**
     * Returns 0 when no launching info is available, so callers get a number rather than null.
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();

        if (status != null) {
            return status.getCode();
        }

        return 0;
    }

    /**
     * Unlike the other getters this throws IllegalStateException instead of returning null, and
     * compares the app type code ignoring case.
     */
    boolean isSandbox() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }

        return LaunchingInfo.APP_TYPE_CODE_SANDBOX.equalsIgnoreCase(launchingInfo.getAppTypeCode());
    }

    Map<String, Object> getIdpInfo() {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo != null) {
            return launchingInfo.getIdpInfo();
        }

        return null;
    }

    Object getIdpInfo(String idpName) {
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo != null) {
            return launchingInfo.getIdpInfo(idpName);
        }

        return null;
    }

    String getAppKey(@NonNull String productType){
        LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo != null) {
            return launchingInfo.getAppKey(productType);
        }

        return null;
    }

    @Override
    public String getUserId() {
        return GamebaseAuth.getInstance().getUserId();
    }

    @Override
    public long getLastCheckedNoticeTimeMillis() {
        return mLastCheckedNoticeTimeMillis;
    }

    @Override
    public void onUpdate(LaunchingStatus status) {
        onChangedLaunchingStatus(status);
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdateEvent(launchingInfo);

    }

    /**
     * Restarts the manager with no callback when the app returns to the foreground; the listener
     * is registered only after a successful startLaunching.
     */
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        mLaunchingManager.start(null);
    }

    @Override
    public void onEnterBackground() {
        // Stops the manager while the app is in the background.
        Logger.d(TAG, "onEnterBackground()");

        mLaunchingManager.stop();
    }
}
