package com.pridalio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.UnityLog;
import com.pridalio.android.unity.core.ValidatePayload;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.logger.InstanceLoggerManager;
import com.pridalio.android.unity.logger.LoggerPluginResultCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LogInstanceLoggerAction extends UnityAction {
    private static final String TAG = LogInstanceLoggerAction.class.getSimpleName();
    /**
     * {projectKey} is a path variable, read back later through request.getPathVariable.
     */
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/{projectKey}/log");

    private static final String LEVEL_KEY = "level";
    private static final String MESSAGE_KEY = "message";
    private static final String USER_FIELDS_KEY = "userFields";

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest request) {
        JSONObject paramObj = request.getPayload();
        UnityLog.d(TAG, "payload: " + paramObj);

        if (null == paramObj) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // The two keys are checked separately, but a missing level and a missing message produce
        // the same reply, which names both keys.
        if (!ValidatePayload.hasParameters(paramObj, LEVEL_KEY)
                || !ValidatePayload.hasParameters(paramObj, MESSAGE_KEY)) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage(String.format("InstanceLogger.Log must have %s, %s parameters", LEVEL_KEY, MESSAGE_KEY))
                    .build();
        }

        String projectKey = request.getPathVariable("projectKey");

        // A null result means no logger was registered for this project key.
        Logger logger = InstanceLoggerManager.getInstance().getLogger(projectKey);
        if (null == logger) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST construct logger")
                    .build();
        }

        String level = paramObj.optString(LEVEL_KEY);
        String message = paramObj.optString(MESSAGE_KEY);
        // toMap returns null when userFields is absent or not an object.
        Map<String, Object> extraFields = toMap(paramObj.optJSONObject(USER_FIELDS_KEY));
        UnityLog.d(TAG, String.format("Level:%s,Message:%s,UserFields:%s", level, message, extraFields));

        // The level text is matched in upper case, so "debug" is looked up as "DEBUG". DEBUG is
        // also the fallback that toLevel receives.
        LogEntry.Builder logEntryBuilder = LogEntry
                .newBuilder()
                .setLogLevel(LogLevel.toLevel(level.toUpperCase(), LogLevel.DEBUG))
                .setLogMessage(message);

        // User fields are set only when the payload has them, so otherwise the builder keeps its
        // own default.
        if(null != extraFields){
            logEntryBuilder.setUserFields(extraFields);
        }

        logger.log(logEntryBuilder.build());

        return NativeMessage.newBuilder(request).build();
    }

    /**
     * Returns null rather than an empty map when json is null, which lets the caller skip
     * setUserFields. Keys that are empty strings are skipped. Each value is stored in its string
     * form through optString, so {"a":{"b":1}} becomes the entry a -> "{\"b\":1}" and a number 5
     * becomes "5".
     */
    private Map<String, Object> toMap(@Nullable JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (null == json) {
            return null;
        }

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value = json.optString(key);
            if (value != null) {
                map.put(key, value);
            }
        }

        return map;
    }
}
