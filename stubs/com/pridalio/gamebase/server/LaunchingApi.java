package com.pridalio.gamebase.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.OffsetDateTime;
import java.util.Iterator;

/**
 * Stand-in for the game's Gamebase server: the "launching" product. It answers "getLaunching"
 * (the whole launching information) and "getLaunchingStatus" (only launching.status) from the app
 * settings it was given; {@link #setStatus(int, String)} changes the status later.
 * <p>
 * App settings keys (all optional):
 * <ul>
 * <li>"status": {"code": int, "message": String} — 2xx is playable, 201 recommends an update,
 * 300 requires one, 303/304 are maintenance; default 200.</li>
 * <li>"typeCode": "REAL" or "SANDBOX" (default "REAL").</li>
 * <li>"idP": {name: {"clientId", "clientSecret", "additional" (JSON text)}} — the IdPs the game
 * offers, e.g. {"guest": {"clientId": "guest"}}.</li>
 * <li>"notice": {"title", "message", "url", "time"} — "time" is when the notice was posted (epoch
 * ms), set to the time of the first answer when absent; a client whose lastCheckedNoticeTime is not
 * older than it does not get the notice again.</li>
 * <li>"maintenance": {"url", "pageTypeCode", "beginDate", "endDate" (ISO-8601 with offset, e.g.
 * "2026-12-24T02:00:00+09:00"), "timeZone", "message"}; the answer adds "localBeginDate" and
 * "localEndDate" as epoch ms.</li>
 * <li>"marketUrl": where the client updates the app.</li>
 * <li>"tcProduct": {"gamebase", "tcLaunching", "iap", "push"} — the app key of each product.</li>
 * <li>"iap": [{"storeCode", "id", "name"}] — the IAP app id per store.</li>
 * <li>"logPolicy": "SDK", "ON" or "OFF" (default "SDK"); "logReason": why.</li>
 * <li>"csInfo", "csUrl": the customer service text and page.</li>
 * </ul>
 * The client's display and device language (payload "displayLanguage", "deviceLanguage") come
 * back as request.language and launching.app.language.deviceLanguage.
 */
public class LaunchingApi implements ApiHandler {
    private final JSONObject mSettings;

    public LaunchingApi(JSONObject appSettings) {
        mSettings = appSettings != null ? appSettings : new JSONObject();
    }

    /** The live settings: a change is in the next answer. */
    public JSONObject settings() {
        return mSettings;
    }

    public synchronized void setStatus(int code, String message) {
        try {
            mSettings.put("status", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public synchronized JSONObject handle(String apiId, JSONObject request) throws ServerError {
        JSONObject payload = request.optJSONObject("payload");
        try {
            switch (apiId) {
                case "getLaunching":
                    return launchingInfo(payload);
                case "getLaunchingStatus":
                    return new JSONObject().put("launching", new JSONObject().put("status", status()));
                default:
                    throw new ServerError(GamebaseServer.UNKNOWN_API, "Unknown API: launching/" + apiId);
            }
        } catch (JSONException e) {
            throw new ServerError(GamebaseServer.INVALID_REQUEST, "Invalid app settings: " + e.getMessage());
        }
    }

    private JSONObject status() throws JSONException {
        JSONObject status = mSettings.optJSONObject("status");
        return new JSONObject()
                .put("code", status != null ? status.optInt("code", 200) : 200)
                .put("message", status != null ? status.optString("message", "") : "");
    }

    private JSONObject launchingInfo(JSONObject payload) throws JSONException {
        JSONObject app = new JSONObject()
                .put("typeCode", mSettings.optString("typeCode", "REAL"))
                .put("accessInfo", new JSONObject().put("csInfo", mSettings.optString("csInfo", null)))
                .put("relatedUrls", new JSONObject().put("csUrl", mSettings.optString("csUrl", null)))
                .put("install", new JSONObject().put("url", mSettings.optString("marketUrl", null)))
                .put("idP", copy(mSettings.optJSONObject("idP")))
                .put("language", new JSONObject().put("deviceLanguage", payload.optString("deviceLanguage", null)));

        JSONObject log = new JSONObject()
                .put("policy", mSettings.optString("logPolicy", "SDK"))
                .put("reason", mSettings.optString("logReason", null));

        JSONObject launching = new JSONObject()
                .put("status", status())
                .put("app", app)
                .put("tcgbClient", new JSONObject().put("forceRemoteSettings", new JSONObject().put("log", log)));

        JSONObject notice = mSettings.optJSONObject("notice");
        if (notice != null) {
            if (!notice.has("time")) {
                notice.put("time", System.currentTimeMillis());
            }
            if (payload.optLong("lastCheckedNoticeTime", 0) < notice.getLong("time")) {
                launching.put("notice", new JSONObject()
                        .put("title", notice.optString("title", null))
                        .put("message", notice.optString("message", null))
                        .put("url", notice.optString("url", null)));
            }
        }

        JSONObject maintenance = mSettings.optJSONObject("maintenance");
        if (maintenance != null) {
            JSONObject answered = copy(maintenance);
            answered.put("localBeginDate", epochMillis(maintenance.optString("beginDate", null)));
            answered.put("localEndDate", epochMillis(maintenance.optString("endDate", null)));
            launching.put("maintenance", answered);
        }

        JSONObject tcProduct = new JSONObject();
        JSONObject appKeys = copy(mSettings.optJSONObject("tcProduct"));
        for (Iterator<String> products = appKeys.keys(); products.hasNext(); ) {
            String product = products.next();
            tcProduct.put(product, new JSONObject().put("appKey", appKeys.getString(product)));
        }

        return new JSONObject()
                .put("launching", launching)
                .put("tcProduct", tcProduct)
                .put("tcIap", mSettings.has("iap") ? new JSONArray(mSettings.getJSONArray("iap").toString()) : new JSONArray())
                .put("request", new JSONObject().put("language", payload.optString("displayLanguage", null)));
    }

    private static long epochMillis(String isoDate) {
        return isoDate != null ? OffsetDateTime.parse(isoDate).toInstant().toEpochMilli() : 0;
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return object != null ? new JSONObject(object.toString()) : new JSONObject();
    }
}
