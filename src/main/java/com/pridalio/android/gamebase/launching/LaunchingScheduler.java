/*
 * Polls launching status at a fixed rate on the executor it is given and forwards each successful
 * status to the registered listener. Failed polls are dropped. The ScheduledFuture field is the
 * only scheduling state: it is non-null while polling and cleared by stopSchedule, which lets
 * startSchedule be called again.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * LaunchingStatus를 polling하는 스케줄러
 *
 */
public final class LaunchingScheduler {
    private static final String TAG = LaunchingScheduler.class.getSimpleName();

    private final LaunchingClient mClient;
    private final ScheduledExecutorService mScheduledThreadPool;
    private final long mScheduleDelayTimeMillis;

    private LaunchingStatusUpdateListener mStatusUpdateListener;

    /**
     * Null means no polling is scheduled; isScheduled reads this field alone.
     */
    private ScheduledFuture mScheduledLaunching;

    public LaunchingScheduler(@NonNull LaunchingClient client, @NonNull ScheduledExecutorService executor, long scheduleDelayTimeMillis) {
        mClient = client;
        mScheduledThreadPool = executor;
        mScheduleDelayTimeMillis = scheduleDelayTimeMillis;
    }

    public void setStatusUpdateListener(LaunchingStatusUpdateListener statusUpdateListener) {
        mStatusUpdateListener = statusUpdateListener;
    }

    public void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        // A repeated start does nothing, so only one periodic task exists at a time.
        if (isScheduled()) {
            return;
        }

        // Initial delay and period are both mScheduleDelayTimeMillis; with 30000 the polls run at
        // about 30 s, 60 s, 90 s after the start.
        mScheduledLaunching = mScheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onScheduled();
            }
        }, mScheduleDelayTimeMillis, mScheduleDelayTimeMillis, TimeUnit.MILLISECONDS);
    }

    public void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (null != mScheduledLaunching) {
            // cancel(false) does not interrupt a poll already running, so a request sent just
            // before stop can still reach the listener.
            mScheduledLaunching.cancel(false);
            mScheduledLaunching = null;
        }
    }

    public boolean isScheduled() {
        return null != mScheduledLaunching;
    }

    private void onScheduled() {
        Logger.d(TAG, "onScheduled()");

        GamebaseDataCallback<LaunchingStatus> callback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException exception) {
                // Errors are ignored, and the next tick simply polls again.
                if (exception == null) {
                    onUpdate(data);
                }
            }
        };

        mClient.requestGetLaunchingStatus(callback);
    }

    private void onUpdate(LaunchingStatus status) {
        // Without a listener, polled statuses are discarded.
        if (null != mStatusUpdateListener) {
            mStatusUpdateListener.onUpdate(status);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }
}
