/*
 * Caches the latest LaunchingInfo with the time it was stored, decides when that cache has
 * expired, and owns a LaunchingScheduler that polls launching status. start() fetches info only
 * when none is cached or it is older than the expiry interval. Once that first result arrives,
 * success or failure, start() begins polling. Polled statuses reach onUpdate, which ignores them
 * until info is cached. A changed status code triggers a fresh info fetch and notifies the status
 * listener. Every successful info fetch is also passed to the info listener before it replaces the
 * cache.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 런칭 정보를 관리하고 스케줄링을 담당하는 클래스
 *
 */
public class LaunchingManager implements LaunchingStatusUpdateListener {
    private static final String TAG = LaunchingManager.class.getSimpleName();

    /**
     * The same client is handed to the scheduler, so an adapter set here also applies to the
     * polled status requests.
     */
    private final LaunchingClient mClient = new LaunchingClient();
    private final LaunchingScheduler mScheduler;

    private final long mExpireIntervalTimeMillis;

    private LaunchingInfo mLaunchingInfo;
    /**
     * Paired with mLaunchingInfo for the expiry check; 0 makes isNeedsUpdate true once the expiry
     * interval has passed since the epoch.
     */
    private long mLastUpdateTimeMillis;

    private LaunchingInfoUpdateListener mLaunchingInfoUpdateListener;
    private LaunchingStatusUpdateListener mLaunchingStatusUpdateListener;

    public LaunchingManager(
            @NonNull ScheduledExecutorService executor,
            long scheduleDelayTimeMillis, long expireIntervalTimeMillis,
            @NonNull LaunchingStatusUpdateListener statusUpdateListener,
            @NonNull LaunchingInfoUpdateListener infoUpdateListener) {
        mScheduler = new LaunchingScheduler(mClient, executor, scheduleDelayTimeMillis);
        // The manager registers itself, so every polled status is routed through onUpdate below.
        mScheduler.setStatusUpdateListener(this);

        mExpireIntervalTimeMillis = expireIntervalTimeMillis;

        mLaunchingStatusUpdateListener = statusUpdateListener;
        mLaunchingInfoUpdateListener = infoUpdateListener;
    }

    public void setLaunchingClientAdapter(LaunchingClientAdapter adapter) {
        mClient.setAdapter(adapter);
    }

    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "start()");

        GamebaseDataCallback<LaunchingInfo> cb = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {

                // Polling starts after the first fetch even if it failed; startSchedule also
                // ignores repeated calls.
                if (!mScheduler.isScheduled()) {
                    mScheduler.startSchedule();
                }

                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };

        // A fresh cache answers immediately with the cached info and no request, and still starts
        // the schedule through cb.
        if (!isNeedsUpdate()) {
            cb.onCallback(mLaunchingInfo, null);
            return;
        }

        updateLaunchingInfo(cb);
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        mScheduler.stopSchedule();
    }

    public LaunchingInfo getLaunchingInfo() {
        return mLaunchingInfo;
    }

    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> cb = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                // Only successful fetches replace the cache; on failure the old info and timestamp
                // are kept.
                if (exception == null) {
                    onUpdateLaunchingInfo(data);
                }

                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };

        mClient.requestGetLaunching(cb);
    }

    public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> cb = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException exception) {
                // Through onUpdate, which skips the status while no launching info is cached.
                if (exception == null) {
                    onUpdate(data);
                }

                if (callback != null) {
                    callback.onCallback(data, exception);
                }
            }
        };

        mClient.requestGetLaunchingStatus(cb);
    }

    /**
     * Example: with an expiry interval of 60000 and the last update at 100000, a check at 160001
     * gives 60001 > 60000, so it returns true; at exactly 160000 it returns false.
     */
    public boolean isNeedsUpdate() {
        if (null == mLaunchingInfo) {
            return true;
        }
        final long intervalTimeMillis = System.currentTimeMillis() - mLastUpdateTimeMillis;
        return intervalTimeMillis > mExpireIntervalTimeMillis;
    }

    /**
     * Keeps the cached info, but forces the next isNeedsUpdate check to report expiry.
     */
    public void resetLastUpdateTimeToZero() {
        mLastUpdateTimeMillis = 0;
    }

    private void onUpdateLaunchingInfo(@NonNull LaunchingInfo newLaunchingInfo) {
        Logger.d(TAG, "onUpdateLaunchingInfo()");

        // The listener runs before the cache is replaced, so getLaunchingInfo inside it still
        // returns the previous info.
        if (null != mLaunchingInfoUpdateListener) {
            mLaunchingInfoUpdateListener.onLaunchingInfoUpdate(newLaunchingInfo);
        }

        // Both branches store the new info and the current time.
        if (mLaunchingInfo == null) {
            // 최초 요청인 경우 바로 업데이트.
            mLaunchingInfo = newLaunchingInfo;
            mLastUpdateTimeMillis = System.currentTimeMillis();
        } else {
            mLaunchingInfo = newLaunchingInfo;
            mLastUpdateTimeMillis = System.currentTimeMillis();
        }
    }

    private void onUpdateLaunchingStatus(@NonNull LaunchingStatus newStatus) {
        Logger.d(TAG, "onUpdateLaunchingStatus()");
        // Requires mLaunchingInfo to be non-null. onUpdate checks this for both callers.
        int oldCode = mLaunchingInfo.getStatus().getCode();

        // The timestamp is refreshed on every polled status, even when the code is unchanged, so
        // steady polling keeps the cache from expiring.
        mLastUpdateTimeMillis = System.currentTimeMillis();

        // Only a differing code triggers work: a new info fetch is started and the status listener
        // is told at once, before that fetch completes.
        if (oldCode != newStatus.getCode()) {
            // No callback is passed; the fetched info is applied only through
            // onUpdateLaunchingInfo.
            updateLaunchingInfo(null);
            mLaunchingStatusUpdateListener.onUpdate(newStatus);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }


    /**
     * LaunchingScheduler에서 콜백받는 영역. LaunchingInfo가 있는 상태인 경우만 업데이트 진행.
     * (onUpdateLaunchingStatus() 호출)
     * @param status 업데이트 될 새로운 status
     */
    @Override
    public void onUpdate(LaunchingStatus status) {
        if (null == mLaunchingInfo) {
            return;
        }

        onUpdateLaunchingStatus(status);
    }
}
