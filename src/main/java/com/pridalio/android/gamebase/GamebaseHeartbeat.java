/*
 * Keeps a logged-in session alive by sending a heartbeat request over the shared web socket every
 * two minutes while the app is in the foreground. The singleton registers itself with the
 * lifecycle tracker when it is constructed, so entering the foreground calls start and entering
 * the background calls stop. start sends a request at once only if the last one is older than the
 * interval, then schedules a repeating task on GamebaseCore's pool. Two result codes are forwarded
 * to the observer manager as a heartbeat event; other failures are only logged.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.heartbeat.request.HeartbeatRequest;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GamebaseHeartbeat implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private final static String TAG = GamebaseHeartbeat.class.getSimpleName();
    private final static String DOMAIN = GamebaseHeartbeat.class.getCanonicalName();

    private static class Singleton {
        private static final GamebaseHeartbeat INSTANCE = new GamebaseHeartbeat();
    }

    /**
     * 120 * 1000 = 120000 ms, or two minutes; used as the first delay, the repeat period, and the
     * staleness threshold in isNeedsRequest.
     */
    private static final long HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS = 120 * 1000;

    /**
     * Non-null exactly while a repeating task is active, so it also serves as the scheduled flag.
     */
    private ScheduledFuture mScheduledHeartbeat;

    /**
     * Starts at 0, so the first start after login always sends at once because the elapsed time
     * far exceeds the interval.
     */
    private long mLastRequestTimeMillis;

    private GamebaseHeartbeat() {
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(this);
    }

    public static GamebaseHeartbeat getInstance() {
        return GamebaseHeartbeat.Singleton.INSTANCE;
    }

    public void start() {
        Logger.d(TAG, "start()");

        // Prevents a second repeating task when start runs again, for example on another
        // foreground event.
        if (isScheduled()) {
            return;
        }

        // Without a login no schedule is created; the next foreground event tries again.
        if (GamebaseAuth.getInstance().isLogin() == false) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        // Example: backgrounded 30 s after a request and foregrounded 60 s later gives 90 s < 120
        // s, so nothing is sent now and the first scheduled beat fires 120 s after start.
        if (isNeedsRequest()) {
            requestHeartbeat();
        }

        startSchedule();
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        stopSchedule();
    }

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        mScheduledHeartbeat = GamebaseCore.getInstance().getScheduledThreadPool().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onHeartbeat();
            }
        }, HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS, HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS,
                TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (mScheduledHeartbeat != null) {
            // cancel(false) lets a beat that is already running finish but stops any later runs;
            // clearing the field lets start schedule again.
            mScheduledHeartbeat.cancel(false);
            mScheduledHeartbeat = null;
        }
    }

    private boolean isScheduled() {
        return mScheduledHeartbeat != null;
    }

    private void onHeartbeat() {
        Logger.d(TAG, "onHeartbeat()");
        requestHeartbeat();
    }

    private void onHeartbeatResponse(final WebSocketResponse response, final GamebaseException exception) {
        // Socket errors are logged at verbose level with no retry; the next scheduled beat simply
        // tries again.
        if (exception != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
            return;
        }

        Validate.notNull(response, "response");

        // heartbeat 에 대해서는 PLUGIN 에 Error 를 전달하지 않는다.
        if (response.isSuccess()) {
            Logger.v(TAG, "Request heartbeat successful.");
        } else {
            Logger.v(TAG, "Request heartbeat failed (" + response.getResponseData() + ")");
        }

        if (shouldNotifyHeartbeatChange(response)) {
            // -4010205 maps to observer code 7, -4010204 to observer code 6
            int observerCode = (response.getResultCode() == -4010205) ? GamebaseError.BANNED_MEMBER : GamebaseError.INVALID_MEMBER;
            // The event is tagged "heartbeat" so observers can tell it apart from other sources.
            ObserverData observerData = new ObserverData.Builder("heartbeat").code(observerCode).build();

            GamebaseObserverManager.getInstance().onUpdate(observerData);
        }
    }

    private boolean shouldNotifyHeartbeatChange(WebSocketResponse response) {
        int resultCode = response.getResultCode();

        // Only these two result codes cause a notification; every other failure code is just
        // logged above.
        return (
                resultCode == -4010205 ||
                resultCode == -4010204
                );
    }

    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception) {
                onHeartbeatResponse(response, exception);
            }
        };

        // The user id and token are read on every request, so a token refreshed by auth takes
        // effect from the next beat.
        String userId = GamebaseAuth.getInstance().getUserId();
        String token = GamebaseAuth.getInstance().getAccessToken();

        GamebaseWebSocket.getInstance().request(new HeartbeatRequest(userId, token), requestCallback);

        // Recorded when the request is sent, not when a response arrives, so failed or pending
        // requests still reset the staleness window.
        mLastRequestTimeMillis = System.currentTimeMillis();
    }

    private boolean isNeedsRequest() {
        return System.currentTimeMillis() - mLastRequestTimeMillis > HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS;
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        stop();
    }
}
