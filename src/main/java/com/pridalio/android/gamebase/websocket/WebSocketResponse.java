package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed form of one text message from the server. The header with isSuccessful, resultCode and
 * resultMessage is required. Every other part is optional and falls back to null or false when it
 * is absent.
 */
public class WebSocketResponse {
    private final String TAG = WebSocketResponse.class.getSimpleName();

    public static final String HEADER_KEY = "header";
    public static final String IS_SUCCESSFUL_KEY = "isSuccessful";

    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String RESULT_MESSAGE_KEY = "resultMessage";

    public static final String AUTH_POLICY_KEY = "authPolicy";
    public static final String RESET_AUTH_TOKEN_KEY = "resetAuthToken";
    public static final String RESET_LAST_LOGGED_IN_PROVIDER_KEY = "resetLastLoggedInProvider";

    public static final String TRACE_ERROR_KEY = "traceError";

    /**
     * These keys are looked up inside the traceError map. They reuse the names of the header's
     * resultCode and resultMessage keys.
     */
    public static final String TRACE_ERROR_PRODUCT_ID_KEY = "productId";
    public static final String TRACE_ERROR_RESULT_CODE_KEY = "resultCode";
    public static final String TRACE_ERROR_RESULT_MESSAGE_KEY = "resultMessage";
    public static final String TRACE_ERROR_THROW_POINT_KEY = "throwPoint";

    public static final String TRANSACTION_ID_KEY = "transactionId";

    public static final String SERVERPUSH_KEY = "serverPush";
    public static final String SERVERPUSH_TYPE_KEY = "type";
    public static final String SERVERPUSH_VERSION_KEY = "version";
    public static final String SERVERPUSH_STAMP_KEY = "stamp";
    public static final String SERVERPUSH_DISCONNECT_KEY = "disconnect";
    public static final String SERVERPUSH_STOP_HEARTBEAT_KEY = "stopHeartbeat";
    public static final String SERVERPUSH_POPUP_KEY = "popup";
    public static final String SERVERPUSH_LOGOUT_KEY = "logout";

    public static final String RESULT_KEY = "result";
    /**
     * This is the same key string as SERVERPUSH_POPUP_KEY, but it is read from the top-level
     * object and not from the serverPush object.
     */
    public static final String POPUP_KEY = "popup";
    public static final String TRANSFER_KEY = "transfer";

    /**
     * This is the original internal data of response data.
     */
    private final String mResponseData;

    /**
     * Whether the response is successful that the value is true.
     */
    private final boolean mIsSuccess;

    /**
     * A result code from the header.
     */
    private final int mResultCode;

    /**
     * A result message from the header.
     */
    private final String mResultMessage;

    /**
     * Trace error details from the header.
     * The field is null if the header has no traceError element.
     */
    private final Map<String, Object> mTraceError;

    /**
     * Holds the header's authPolicy element, or null when that element is missing or cannot be
     * converted.
     */
    private final Map<String, Object> mAuthPolicy;

    /**
     * Transaction ID for once-off.
     */
    private final String mTransactionId;

    /**
     * Whether the response has a server push.
     */
    private final boolean mIsServerPush;

    /**
     * The type of server push.
     */
    private final String mServerPushType;

    /**
     * The server push version.
     */
    private final String mServerPushVersion;

    /**
     * The server push stamp ID.
     */
    private final String mServerPushStamp;

    /**
     * A server push field for indicating that the server disconnects the session.
     */
    private final boolean mServerPushDisconnect;

    /**
     * A server push field for indicating that the server stopped heartbeat.
     */
    private final boolean mServerPushStopHeartbeat;

    /**
     * A server push field for indicating that the server pushes popup.
     */
    private final boolean mServerPushPopup;

    /**
     * A server push field for indicating that the server pushes logout.
     */
    private final boolean mServerPushLogout;

    /**
     * A result string from the result package.
     * You should handle the RESULT key by each purposes.
     */
    private final String mResult;

    /**
     * A popup Map from the result package.
     * You should handle the POPUP key by each purposes.
     */
    private final Map<String, Object> mPopup;

    /**
     * A transfer Map from the result package.
     * You should handle the TRANSFER key by each purposes.
     */
    private final Map<String, Object> mTransfer;

    /**
     * A constructor to parse the data which comes from the server.
     *
     * @param responseData A response data from the server.
     */
    public WebSocketResponse(@NonNull String responseData) throws JSONException {
        // Throws JSONException when the text is not a JSON object, has no header object, or lacks
        // any of the three required header fields.
        JSONObject jsonObject = new JSONObject(responseData);

        /* Parse the Header. */
        JSONObject headerObject = jsonObject.getJSONObject(HEADER_KEY);
        mIsSuccess = headerObject.getBoolean(IS_SUCCESSFUL_KEY);
        mResultCode = headerObject.getInt(RESULT_CODE_KEY);
        mResultMessage = headerObject.getString(RESULT_MESSAGE_KEY);
        Map<String, Object> traceError;
        // Any failure here gives null: a missing element, a value that is not an object, or a
        // conversion error.
        try {
            traceError = JsonUtil.toMap(headerObject.getJSONObject(TRACE_ERROR_KEY));
        } catch (Exception e) {
            traceError = null;
        }
        mTraceError = traceError;
        Map<String, Object> authPolicy;
        try {
            authPolicy = JsonUtil.toMap(headerObject.getJSONObject(AUTH_POLICY_KEY));
        } catch (Exception e) {
            authPolicy = null;
        }
        mAuthPolicy = authPolicy;

        // The unparsed text is kept for getResponseData and toString.
        mResponseData = responseData;

        String transactionId;
        try {
            // Server pushes may carry no transaction ID. A non-push response without one is later
            // ignored by WebSocketClient.
            transactionId = headerObject.getString(TRANSACTION_ID_KEY);
        } catch (JSONException jsonException) {
            Logger.d(TAG, "Websocket response does not have transactionId field. Set null to that.");
            transactionId = null;
        }
        mTransactionId = transactionId;

        JSONObject serverPushObject = null;
        String serverPushType = null;
        String serverPushVersion = null;
        String serverPushStamp = null;
        boolean serverPushDisconnect = false;
        boolean serverPushStopHeartbeat = false;
        boolean serverPushPopup = false;
        boolean serverPushLogout = false;
        boolean isServerPush = false;

        try {
            // isServerPush becomes true only if the serverPush object and all seven of its fields
            // parse. Otherwise the message is routed as a reply to a request.
            serverPushObject = headerObject.getJSONObject(SERVERPUSH_KEY);

            serverPushType = serverPushObject.getString(SERVERPUSH_TYPE_KEY);
            serverPushVersion = serverPushObject.getString(SERVERPUSH_VERSION_KEY);
            serverPushStamp = serverPushObject.getString(SERVERPUSH_STAMP_KEY);
            serverPushDisconnect = serverPushObject.getBoolean(SERVERPUSH_DISCONNECT_KEY);
            serverPushStopHeartbeat = serverPushObject.getBoolean(SERVERPUSH_STOP_HEARTBEAT_KEY);
            serverPushPopup = serverPushObject.getBoolean(SERVERPUSH_POPUP_KEY);
            serverPushLogout = serverPushObject.getBoolean(SERVERPUSH_LOGOUT_KEY);

            isServerPush = true;
        } catch (JSONException jsonException) {
            Logger.d(TAG, "Websocket response does not have serverPush fields. Set default values to them.");
            // Any missing field resets all server push fields to their defaults.
            serverPushType = null;
            serverPushVersion = null;
            serverPushStamp = null;
            serverPushDisconnect = false;
            serverPushStopHeartbeat = false;
            serverPushPopup = false;
            serverPushLogout = false;
        } finally {
            // The final fields are assigned in finally, so each gets exactly one value whether
            // parsing finished or stopped early.
            mServerPushType = serverPushType;
            mServerPushVersion = serverPushVersion;
            mServerPushStamp = serverPushStamp;
            mServerPushDisconnect = serverPushDisconnect;
            mServerPushStopHeartbeat = serverPushStopHeartbeat;
            mServerPushPopup = serverPushPopup;
            mServerPushLogout = serverPushLogout;
            mIsServerPush = isServerPush;
        }


        String result;
        try {
            // result, popup and transfer are read from the top-level object, not from the header.
            // When one is missing it is set to null.
            result = jsonObject.getString(RESULT_KEY);
        } catch (Exception e) {
            result = null;
        }
        mResult = result;

        Map<String, Object> popup;
        try {
            popup = JsonUtil.toMap(jsonObject.getJSONObject(POPUP_KEY));
        } catch (Exception e) {
            popup = null;
        }
        mPopup = popup;

        Map<String, Object> transfer;
        try {
            transfer = JsonUtil.toMap(jsonObject.getJSONObject(TRANSFER_KEY));
        } catch (Exception e) {
            transfer = null;
        }
        mTransfer = transfer;
    }

    /**
     * A method to return the raw string of response data.
     *
     * @return A raw string of response data.
     */
    @NonNull
    public String getResponseData() {
        return mResponseData;
    }

    /**
     * Return the success status of the session.
     *
     * @return If the status of the session is succeeded, it is true.
     * Otherwise, it is false.
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }

    /**
     * Return the result code coming from a session header.
     *
     * @return The result code comes from a session header.
     */
    public int getResultCode() {
        return mResultCode;
    }

    /**
     * Return the result message coming from a session header.
     *
     * @return The result message comes from a session header.
     */
    public String getResultMessage() {
        return mResultMessage;
    }

    /**
     * Return the traceError element of the header parsed as a Map object,
     * or null if the header has no traceError element.
     *
     * @return The traceError element parsed as a Map object, or null.
     */
    public Map<String, Object> getTraceError() {
        return mTraceError;
    }

    /**
     * Return the transactionId field in the headers.
     *
     * @return The transactionId field in the headers.
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Return whether it is a server push.
     *
     * @return If it has serverPush field, it returns true. Otherwise, it returns false.
     */
    public boolean isServerPush() {
        return mIsServerPush;
    }

    /**
     * Return the server push type in the headers.
     *
     * @return The server push type in the headers.
     */
    public String getServerPushType() {
        return mServerPushType;
    }

    /**
     * Return the server push version in the headers.
     *
     * @return The server push version in the headers.
     */
    public String getServerPushVersion() {
        return mServerPushVersion;
    }

    /**
     * Return the server push stamp ID in the headers.
     *
     * @return The server push stamp ID in the headers.
     */
    public String getServerPushStamp() {
        return mServerPushStamp;
    }

    /**
     * Return the server push disconnect in the headers.
     *
     * @return If the server push disconnect element is true, it returns true.
     * Otherwise, it returns false.
     */
    public boolean isServerPushDisconnect() {
        return mServerPushDisconnect;
    }

    /**
     * Return the server push stop heartbeat in the headers.
     *
     * @return If the server stop heartbeat element is true, it returns true.
     * Otherwise, it returns false.
     */
    public boolean isServerPushStopHeartbeat() {
        return mServerPushStopHeartbeat;
    }

    /**
     * Return the server push popup in the headers.
     *
     * @return If the server push popup element is true, it returns true.
     * Otherwise, it returns false.
     */
    public boolean isServerPushPopup() {
        return mServerPushPopup;
    }

    /**
     * Return the logout server in the headers.
     *
     * @return If the server push logout element is true, it returns true.
     * Otherwise, it returns false.
     */
    public boolean isServerPushLogout() {
        return mServerPushLogout;
    }

    /**
     * A method to return the result data String from the response data.
     *
     * @return The result data String from the response data.
     */
    public String getResult() {
        return mResult;
    }

    /**
     * A method to return the popup data Map from the response data.
     *
     * @return The popup data Map from the response data.
     */
    public Map<String, Object> getPopup() {
        return mPopup;
    }

    /**
     * A method to return the transfer data Map from the response data.
     *
     * @return The transfer data Map from the response data.
     */
    public Map<String, Object> getTransfer() {
        return mTransfer;
    }

    public Map<String, Object> getAuthPolicy() {
        return mAuthPolicy;
    }

    /**
     * Returns false when there is no authPolicy or it has no such key. Otherwise the stored value
     * is cast to Boolean.
     */
    public boolean shouldResetAuthToken() {
        if (mAuthPolicy != null && mAuthPolicy.containsKey(RESET_AUTH_TOKEN_KEY)) {
            return (Boolean) mAuthPolicy.get(RESET_AUTH_TOKEN_KEY);
        }
        return false;
    }

    /**
     * Follows the same rule as shouldResetAuthToken, applied to the resetLastLoggedInProvider key.
     */
    public boolean shouldResetLastLoggedInProvider() {
        if (mAuthPolicy != null && mAuthPolicy.containsKey(RESET_LAST_LOGGED_IN_PROVIDER_KEY)) {
            return (Boolean) mAuthPolicy.get(RESET_LAST_LOGGED_IN_PROVIDER_KEY);
        }
        return false;
    }

    @Override
    public String toString() {
        return mResponseData;
    }
}
