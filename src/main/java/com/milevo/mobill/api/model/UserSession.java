package com.milevo.mobill.api.model;

/**
 * The app and user a purchase belongs to. The purchase log keeps only the user id, so a session
 * read back from the log has no app id.
 */
public class UserSession {
    private final String mAppId;
    private final String mUserId;

    public UserSession(String appId, String userId) {
        mAppId = appId;
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
