package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

/**
 * 푸시 어댑터.
 * The settings map handed to each call carries the push app key, activity, user id, push type
 * with its keys, the three agreements and the language.
 */
public interface Pushable {

    /**
     * Success carries nothing, error carries a GamebaseException.
     */
    interface PushCallback {
        void onSuccess();

        void onError(GamebaseException error);
    }

    /**
     * Success carries the configuration stored for the user.
     */
    interface PushConfigurationCallback {
        void onSuccess(PushConfiguration pushConfiguration);

        void onError(GamebaseException error);
    }

    void init();

    void registerPush(@NonNull Map<String, Object> settings, @NonNull PushCallback callback);

    void queryPush(@NonNull Map<String, Object> settings, @NonNull PushConfigurationCallback callback);
}
