/*
 * Base for SDK modules that react to launching info updates; subclasses must handle each update,
 * and init is an empty hook.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

abstract class GamebaseModule implements LaunchingInfoUpdateListener {
    /**
     * Does nothing by default; subclasses may override it.
     */
    public void init() {

    }

    @Override
    public abstract void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);
}
