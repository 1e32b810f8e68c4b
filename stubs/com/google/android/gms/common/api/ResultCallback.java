package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

/**
 * Stand-in for the Google Play services result listener: receives the result of a
 * {@link PendingResult} on the main thread.
 */
public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
