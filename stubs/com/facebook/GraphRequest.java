package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Graph API request. Only "/me" is offered: it answers the profile of the token's
 * user with the fields the "fields" parameter names ("id" always), and fails when the token is not
 * the current, unexpired token. The answer comes on the main thread after the caller returns.
 */
public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Graph error code of an invalid access token. */
    private static final int ERROR_INVALID_TOKEN = 190;

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (mCallback != null) {
                    mCallback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (mAccessToken == null || current == null || !current.getToken().equals(mAccessToken.getToken())
                || current.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_INVALID_TOKEN, "Invalid OAuth access token."));
        }

        JSONObject profile = FacebookAccounts.getProfile(mAccessToken.getUserId());
        JSONObject answer = new JSONObject();
        try {
            answer.put("id", mAccessToken.getUserId());
            String fields = mParameters.getString("fields", "id");
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (profile != null && profile.has(name)) {
                    answer.put(name, profile.get(name));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(answer, null);
    }
}
