/*
 * Stores a Google account's fields under fixed string keys in the inherited mInformation map, with
 * one setter for each field but a getter only for the id.
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * Google 계정의 프로파일. 로그인한 계정의 정보를 항목별로 담는다.
 */
public class AuthGoogleProfile extends AuthProviderProfile {

    /**
     * The values in mInformation are stored under these key names, so changing a key changes what
     * readers of the map find.
     */
    private static final String KEY_USER_ID = "id";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_GIVEN_NAME = "givenName";
    private static final String KEY_FAMILY_NAME = "familyName";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHOTO_URL = "photoUrl";

    /**
     * @return Google 계정 식별자
     */
    public String getUserId() {
        // The cast holds because setUserId is the only writer of this key here, and it stores a
        // String.
        return (String) mInformation.get(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        mInformation.put(KEY_USER_ID, userId);
    }

    public void setDisplayName(String displayName) {
        mInformation.put(KEY_DISPLAY_NAME, displayName);
    }

    public void setGivenName(String givenName) {
        mInformation.put(KEY_GIVEN_NAME, givenName);
    }

    public void setFamilyName(String familyName) {
        mInformation.put(KEY_FAMILY_NAME, familyName);
    }

    public void setEmail(String email) {
        mInformation.put(KEY_EMAIL, email);
    }

    public void setPhotoUrl(String photoUrl) {
        mInformation.put(KEY_PHOTO_URL, photoUrl);
    }
}
