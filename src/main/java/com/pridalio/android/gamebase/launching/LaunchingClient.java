/*
 * Sends the getLaunching and getLaunchingStatus requests through the shared GamebaseWebSocket and
 * turns each response into LaunchingInfo or LaunchingStatus for an optional GamebaseDataCallback.
 * The user id and last-checked notice time come from the adapter given to setAdapter; with no
 * adapter, null and 0 are sent. A successful getLaunching response is also read for the device and
 * request languages, which are pushed into DisplayLanguage. Unsuccessful server responses become a
 * GamebaseException that carries the result code, message and transaction id.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchingClient {

    private static final String TAG = LaunchingClient.class.getSimpleName();
    private static final String DOMAIN = LaunchingClient.class.getCanonicalName();
    /**
     * May be null when setAdapter was never called; both request builders check for this instead
     * of failing.
     */
    private LaunchingClientAdapter mAdapter;

    public void setAdapter(@NonNull LaunchingClientAdapter adapter) {
        mAdapter = adapter;
    }

    public void requestGetLaunching(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "requestGetLaunching()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception) {
                // Stays null unless the response is successful, so the callback gets null data
                // whenever an exception is reported.
                LaunchingInfo launchingInfo = null;

                if (exception == null) {
                    // When the transport reported no exception, a response is required; only then
                    // are isSuccess and the response data read.
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunching successful.");
                        // The info is parsed before the language lookup, so a failure inside the
                        // try block below still leaves launchingInfo set for the callback.
                        launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);

                        // Reads launching.app.language.deviceLanguage and then request.language;
                        // any JSONException or NullPointerException is only printed, so missing
                        // keys never change the callback result, but a failure on the first path
                        // also skips the request-language step.
                        try {
                            JSONObject responseJSON = new JSONObject(response.getResponseData());
                            JSONObject languagesObj = responseJSON.getJSONObject(JSON_LAUNCHING_KEY).getJSONObject(JSON_APP_KEY).getJSONObject(JSON_LANGUAGE_KEY);

                            if (languagesObj != null) {
                                String deviceLanguage = languagesObj.getString(JSON_DEVICE_LANGUAGE_KEY);
                                Logger.d(TAG, "response Device Language Key: " + deviceLanguage);
                                DisplayLanguage.getInstance().setDeviceLanguageCode(deviceLanguage);
                            }
                            
                            JSONObject requestObj = responseJSON.getJSONObject(JSON_REQUEST_KEY);
                            // The single request language value is applied to both the console and
                            // the display language codes.
                            String displayLanguage = requestObj.getString(JSON_LANGUAGE_KEY);
                            DisplayLanguage.getInstance().setConsoleLanguageCode(displayLanguage);
                            DisplayLanguage.getInstance().setDisplayLanguageCode(displayLanguage);
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Logger.v(TAG, "Request getLaunching failed (" + response.getResponseData() + ")");
                        // Replaces the null exception with a server error, so the callback
                        // receives this error and null data.
                        exception = newErrorByResponse(DOMAIN, "getLaunching", response);
                    }
                }

                // Runs on every path: success, server failure, or a transport exception passed
                // through unchanged.
                if (callback != null) {
                    callback.onCallback(launchingInfo, exception);
                }
            }
        };

        // Without an adapter the request carries a null user id and a notice time of 0.
        GetLaunchingRequest getLaunchingRequest = new GetLaunchingRequest(
                mAdapter != null ? mAdapter.getUserId() : null,
                mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0);

        GamebaseWebSocket.getInstance().request(getLaunchingRequest, requestCallback);
    }

    public void requestGetLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatus()");

        WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException exception) {
                LaunchingStatus launchingStatus = null;

                if (exception == null) {
                    Validate.notNull(response, "response");

                    if (response.isSuccess()) {
                        Logger.v(TAG, "Request getLaunchingStatus successful.");
                        // The status is taken from a full LaunchingInfo parse of the response
                        // data, the same class used by requestGetLaunching.
                        launchingStatus = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class).getStatus();
                    } else {
                        Logger.v(TAG, "Request getLaunchingStatus failed (" + response.getResponseData() + ")");
                        exception = newErrorByResponse(DOMAIN, "getLaunchingStatus", response);
                    }
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, exception);
                }
            }
        };

        GetLaunchingStatusRequest getLaunchingStatusRequest = new GetLaunchingStatusRequest(
                mAdapter != null ? mAdapter.getUserId() : null,
                mAdapter != null ? mAdapter.getLastCheckedNoticeTimeMillis() : 0);

        GamebaseWebSocket.getInstance().request(getLaunchingStatusRequest, requestCallback);
    }

    /**
     * Puts the response's transaction id into the extra map so the server error built from the
     * result code and message can be traced.
     */
    private GamebaseException newErrorByResponse(String domain, String apiName, WebSocketResponse response) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(domain, apiName,
                response.getResultCode(), response.getResultMessage(), extra);
    }

    /**
     * JSON keys used to read the language fields out of the getLaunching response.
     */
    static final String JSON_REQUEST_KEY = "request";
    static final String JSON_LAUNCHING_KEY = "launching";
    static final String JSON_APP_KEY = "app";
    static final String JSON_LANGUAGE_KEY = "language";
    static final String JSON_DISPLAY_LANGUAGE_KEY = "displayLanguage";
    static final String JSON_DEVICE_LANGUAGE_KEY = "deviceLanguage";

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }
}
