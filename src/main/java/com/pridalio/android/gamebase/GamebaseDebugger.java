package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A debugger class that manages all SDK's debug processes.
 */
final class GamebaseDebugger extends GamebaseModule {
    public static final boolean DEFAULT_DEBUG_MODE = false;

    private final AtomicBoolean isDebugModeBySDK = new AtomicBoolean(DEFAULT_DEBUG_MODE);
    /**
     * A set, so adding the same listener twice has no effect. Copy-on-write lets notification
     * iterate while another thread adds or removes listeners.
     */
    private final Set<Debuggable> debuggables = new CopyOnWriteArraySet<>();

    /**
     * The listener set is still empty here, so only the flag and GamebaseSystemInfo receive the
     * default.
     */
    public GamebaseDebugger() {
        // initialize setting
        this.setDebugModeBySDK(DEFAULT_DEBUG_MODE);
    }

    /**
     * Gets whether the current debugging mode of SDK is set.
     * @return a Boolean that represents a debug mode
     */
    public boolean isDebugModeBySDK() {
        return this.isDebugModeBySDK.get();
    }

    /**
     * Sets each debugging process on whether to set SDK debug mode.
     * @param isDebugMode the new SDK debug mode
     */
    public void setDebugModeBySDK(final boolean isDebugMode) {
        // Stored before listeners are notified, so a listener that calls isDebugModeBySDK()
        // already sees the new value.
        this.isDebugModeBySDK.set(isDebugMode);
        GamebaseSystemInfo.getInstance().setDebugMode(isDebugMode);

        // sequentially notify debug mode change to all the modules that needs it
        notifyDebugModeChange(isDebugMode);
    }

    /**
     * Adds a {@link Debuggable} listener and registers the listener on the debugger.
     * @param debuggable the listener object that derives {@code Debuggable}
     */
    public void addDebuggableListener(final @NonNull Debuggable debuggable) {
        // A null is ignored rather than rejected, despite the annotation.
        if (debuggable == null) {
            return;
        }

        this.debuggables.add(debuggable);
    }

    /**
     * Removes a {@link Debuggable} listener that is deregistered from the debugger.
     * @param debuggable the listener object that derives {@code Debuggable}
     */
    public void removeDebuggableListener(final @NonNull Debuggable debuggable) {
        if (debuggable == null) {
            return;
        }

        this.debuggables.remove(debuggable);
    }

    public void removeAllDebuggableListener() {
        this.debuggables.clear();
    }

    /**
     * Notify all listeners of debug mode change of SDK.
     * @param isDebugMode the new SDK debug mode
     */
    public void notifyDebugModeChange(final boolean isDebugMode) {
        for (final Debuggable debuggable : this.debuggables) {
            debuggable.onDebugModeChanged(isDebugMode);
        }
    }

    /**
     * Registered for launching updates by GamebaseCore, but takes no action on them.
     */
    @Override
    public void onLaunchingInfoUpdate(final LaunchingInfo launchingInfo) {
    }
}
