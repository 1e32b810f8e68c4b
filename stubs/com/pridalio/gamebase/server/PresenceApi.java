package com.pridalio.gamebase.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's Gamebase server: the "presence" product. It answers heartbeat from the
 * members that {@link AuthApi} keeps, and keeps the user meta data (setUserMeta) and the completed
 * payments (completePurchase) of each user.
 */
public class PresenceApi implements ApiHandler {
    private final AuthApi mAuth;
    /** userId -> user meta data, every setUserMeta merged into it. */
    private final Map<String, JSONObject> mUserMeta = new HashMap<>();
    /** userId -> paySeq of each completed purchase, oldest first. */
    private final Map<String, List<String>> mCompletedPurchases = new HashMap<>();

    public PresenceApi(AuthApi auth) {
        mAuth = auth;
    }

    @Override
    public JSONObject handle(String apiId, JSONObject request) throws ServerError {
        JSONObject payload = request.optJSONObject("payload");
        switch (apiId) {
            case "heartbeat":
                String accessToken = request.optJSONObject("headers").optString("X-TCGB-Access-Token");
                int resultCode = mAuth.checkMember(payload.optString("userId"), accessToken);
                if (resultCode == AuthApi.BANNED_MEMBER) {
                    throw new ServerError(resultCode, "BANNED_MEMBER");
                } else if (resultCode != 0) {
                    throw new ServerError(resultCode, "INVALID_MEMBER");
                }
                return new JSONObject();
            case "setUserMeta":
                JSONObject userMeta = userMeta(userId(request));
                JSONObject received = payload.optJSONObject("userMetaData");
                try {
                    for (Iterator<String> keys = received.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        userMeta.put(key, received.get(key));
                    }
                } catch (JSONException e) {
                    throw new ServerError(GamebaseServer.INVALID_REQUEST, e.getMessage());
                }
                return new JSONObject();
            case "completePurchase":
                completedPurchases(userId(request)).add(payload.optString("paySeq"));
                return new JSONObject();
            default:
                throw new ServerError(GamebaseServer.UNKNOWN_API, "Unknown API: presence/" + apiId);
        }
    }

    /** The user meta data kept for the user (empty before the first setUserMeta). */
    public synchronized JSONObject userMeta(String userId) {
        if (!mUserMeta.containsKey(userId)) {
            mUserMeta.put(userId, new JSONObject());
        }
        return mUserMeta.get(userId);
    }

    /** The paySeq of each purchase the user completed, oldest first. */
    public synchronized List<String> completedPurchases(String userId) {
        if (!mCompletedPurchases.containsKey(userId)) {
            mCompletedPurchases.put(userId, new ArrayList<String>());
        }
        return mCompletedPurchases.get(userId);
    }

    private static String userId(JSONObject request) {
        return request.optJSONObject("parameters").optString("userId");
    }
}
