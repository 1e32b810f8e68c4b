/*
 * Guest login that needs no outside account: initialize reads the guest access token from the
 * configuration, and login wraps it with the name "guest" in a credential and reports success at
 * once. Logout and withdraw only drop the stored credential. The token, user ID and profile
 * getters all return null, whatever the login state.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * Guest login
 */
public class AuthGuest implements AuthProvider {

    /**
     * Set by login and cleared by logout and withdraw; no method in this class reads it back.
     */
    private AuthProviderCredential mCredential;
    private String mGuestIdPAccessToken;

    @Override
    public void initialize(Context appContext, AuthProviderConfiguration authProviderConfiguration) {
        mGuestIdPAccessToken = authProviderConfiguration.getGuestAccessToken();
        Validate.notNullOrEmpty(mGuestIdPAccessToken, "mGuestIdPAccessToken");
    }

    @Override
    public void login(Activity activity, @NonNull AuthProviderConfiguration authProviderConfiguration, @Nullable LoginCallback callback) {
        // Uses the token captured in initialize, so initialize must run first or the credential
        // carries null; the configuration passed here is not read.
        mCredential = new AuthProviderCredential(getProviderName(), mGuestIdPAccessToken, null);
        if (callback != null) {
            // The profile is null because a guest has none.
            callback.onSuccess(mCredential, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void logout(@Nullable LogoutCallback callback) {
        mCredential = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(@Nullable WithdrawCallback callback) {
        mCredential = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return null;
    }

    @Override
    public String getProviderName() {
        return "guest";
    }
}
