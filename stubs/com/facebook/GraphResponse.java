package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the answer to a Graph request: the JSON object on success, the error otherwise.
 */
public final class GraphResponse {
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{GraphResponse graphObject:" + mJSONObject + " error:" + mError + "}";
    }
}
