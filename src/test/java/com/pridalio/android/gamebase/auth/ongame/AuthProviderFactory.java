/*
 * Builds an AuthProvider whose only state is a user id. Login sets the id to "ongame-player" and
 * reports success at once with a credential, while initialize, logout and withdraw clear it. The
 * access token is derived from the id, so it is null whenever no one is logged in.
 */
package com.pridalio.android.gamebase.auth.ongame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * Test fixture: an "ongame" IdP adapter, found by AuthProviderManager as the other adapters are.
 * Its login signs in at once as the IdP user "ongame-player".
 */
public class AuthProviderFactory {
    /**
     * Each call returns a new provider with its own user id.
     */
    public static AuthProvider create() {
        return new AuthProvider() {
            private String mUserId;

            @Override
            public String getUserId() {
                return mUserId;
            }

            @Override
            public String getAccessToken() {
                // After login this gives "ongame-token-of-ongame-player"; after logout, initialize
                // or withdraw it gives null.
                return (mUserId != null) ? "ongame-token-of-" + mUserId : null;
            }

            @Override
            public String getProviderName() {
                return "ongame";
            }

            @Override
            public void initialize(Context context, AuthProviderConfiguration configuration) {
                // Clearing the id here means every initialize starts logged out.
                mUserId = null;
            }

            @Override
            public void login(Activity activity, @NonNull AuthProviderConfiguration configuration, @Nullable LoginCallback callback) {
                mUserId = "ongame-player";
                // mUserId is set first so that getAccessToken puts a non-null token into the
                // credential.
                callback.onSuccess(new AuthProviderCredential(getProviderName(), getAccessToken(), null), null);
            }

            @Override
            public void logout(@Nullable LogoutCallback callback) {
                mUserId = null;
                callback.onSuccess();
            }

            @Override
            public void withdraw(@Nullable WithdrawCallback callback) {
                mUserId = null;
                callback.onSuccess();
            }

            @Override
            public AuthProviderProfile getProfile() {
                return null;
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // signs in without an activity
            }
        };
    }
}
