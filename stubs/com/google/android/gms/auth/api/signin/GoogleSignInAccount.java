package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for a signed-in Google account: its id and profile, and the tokens the sign-in options
 * asked for (null when not asked for).
 */
public final class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final String mGivenName;
    private final String mFamilyName;
    private final String mEmail;
    private final Uri mPhotoUrl;
    private final String mIdToken;
    private final String mServerAuthCode;

    GoogleSignInAccount(String id, String displayName, String givenName, String familyName, String email,
                        Uri photoUrl, String idToken, String serverAuthCode) {
        mId = id;
        mDisplayName = displayName;
        mGivenName = givenName;
        mFamilyName = familyName;
        mEmail = email;
        mPhotoUrl = photoUrl;
        mIdToken = idToken;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
