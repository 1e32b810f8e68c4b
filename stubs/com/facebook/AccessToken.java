package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook access token: the token string, the app and user it was issued for,
 * the granted permissions and its expiry. One token is current while a user is logged in.
 */
public final class AccessToken {
    /** How long a token (or a refreshed one) stays valid. */
    public static final long VALIDITY_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static volatile AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires) {
        mToken = token;
        mApplicationId = applicationId;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        mExpires = expires;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    /**
     * Extends the current token's validity; fails when there is no current token or it has
     * expired. The callback runs on the main thread after the caller has returned.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = sCurrentAccessToken;
                if (current == null || current.isExpired()) {
                    callback.OnTokenRefreshFailed(new FacebookException(
                            current == null ? "No current access token" : "The access token has expired"));
                    return;
                }
                AccessToken refreshed = new AccessToken(current.mToken, current.mApplicationId, current.mUserId,
                        current.mPermissions, new Date(System.currentTimeMillis() + VALIDITY_MILLIS));
                sCurrentAccessToken = refreshed;
                callback.OnTokenRefreshed(refreshed);
            }
        });
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + mUserId + " permissions:" + mPermissions + "}";
    }
}
