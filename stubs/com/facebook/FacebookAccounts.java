package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook service's user accounts: the profile of each user who logged in,
 * which the Graph stand-in answers from.
 */
public final class FacebookAccounts {
    private static final Map<String, JSONObject> PROFILES = new HashMap<>();

    private FacebookAccounts() {
    }

    /** Keeps the profile fields of the user, merged into what was known before. */
    public static synchronized void putProfile(String userId, JSONObject fields) {
        JSONObject profile = PROFILES.get(userId);
        if (profile == null) {
            profile = new JSONObject();
            PROFILES.put(userId, profile);
        }
        try {
            profile.put("id", userId);
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                profile.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static synchronized JSONObject getProfile(String userId) {
        return PROFILES.get(userId);
    }
}
