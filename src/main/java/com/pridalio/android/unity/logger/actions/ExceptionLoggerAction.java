package com.pridalio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.util.Json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionLoggerAction extends UnityAction {
    private static final String TAG = ExceptionLoggerAction.class.getSimpleName();

    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/exception");

    private static final String LOG_TYPE_KEY = "logType";
    private static final String LEVEL_KEY = "logLevel";
    private static final String MESSAGE_KEY = "message";
    private static final String DUMP_DATA_KEY = "dmpData";
    private static final String USER_FIELDS_KEY = "userFields";

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    /**
     * Marked final, so a subclass cannot replace this order of checks and reporting.
     */
    @NonNull
    @Override
    protected final NativeMessage action(@NonNull ToastUnityRequest request) {
        JSONObject paramObj = request.getPayload();
        UnityLog.d(TAG, "payload: " + paramObj);

        if (null == paramObj) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // The failure reply includes the whole payload, indented by four spaces, so the sender can
        // see what actually arrived.
        if (!ValidatePayload.hasParameters(paramObj, LEVEL_KEY, LOG_TYPE_KEY, MESSAGE_KEY, DUMP_DATA_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("Exception doesn't receive all parameters.\n%s", jsonToString(paramObj, 4)))
                    .build();
        }

        // A key that is present but holds an empty string is rejected here as well, because
        // TextUtils.isEmpty treats null and "" the same way.
        String dmpData = paramObj.optString(DUMP_DATA_KEY);
        if (TextUtils.isEmpty(dmpData)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("DumpData cannot be null or empty.")
                    .build();
        }

        // extraFields stays null in three cases: userFields is absent, it is not a JSON object
        // (optJSONObject returns null), or the conversion throws. In each case the exception is
        // still reported, just without user fields.
        Map<String, Object> extraFields = null;
        JSONObject extraFieldsObj = paramObj.optJSONObject(USER_FIELDS_KEY);
        if (null != extraFieldsObj) {
            try {
                extraFields = new Json(extraFieldsObj).toMap();
            } catch (JSONException e) {
                UnityLog.e(TAG, e.getMessage(), e);
            }
        }

        // NONE is the fallback level handed to toLevel. Type and message are read with optString
        // and are passed on as given.
        report(paramObj.optString(LOG_TYPE_KEY),
               LogLevel.toLevel(paramObj.optString(LEVEL_KEY), LogLevel.NONE),
               paramObj.optString(MESSAGE_KEY),
               dmpData,
               getTransactionId(),
               extraFields);

        return NativeMessage.newBuilder(this).build();
    }

    /**
     * If indented serialization throws, the compact form is used instead, so building the error
     * reply cannot fail because of formatting.
     */
    @NonNull
    private String jsonToString(@NonNull JSONObject json, int indentSpace) {
        String jsonString;
        try {
            jsonString = json.toString(indentSpace);
        } catch (JSONException ignored) {
            jsonString = json.toString();
        }
        return jsonString;
    }

    /**
     * Style and symbol are the same constants for every exception sent through this action. Only
     * type, level, message, dump data, user fields and transaction id change from one request to
     * the next.
     */
    private static void report(@NonNull String logType,
                               @NonNull LogLevel logLevel,
                               @NonNull String message,
                               @NonNull String dmpData,
                               @NonNull String transactionId,
                               @Nullable Map<String, Object> extraFields) {
        ExceptionLog exceptionLog =
                new ExceptionLog.Builder()
                        .setLogType(logType)
                        .setLogLevel(logLevel)
                        .setLogMessage(message)
                        .setStyle("unity-cs")
                        .setSymbol("none")
                        .setDumpData(dmpData)
                        .setUserField(extraFields)
                        .setTransactionId(transactionId)
                        .build();

        ToastLogger.report(exceptionLog);
    }
}
