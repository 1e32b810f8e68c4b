package com.pridalio.android.unity.core;

import android.support.annotation.NonNull;

import com.pridalio.android.unity.core.actions.InitializeCoreAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.logger.actions.CreateInstanceLoggerAction;
import com.pridalio.android.unity.logger.actions.ExceptionLoggerAction;
import com.pridalio.android.unity.logger.actions.InitializeLoggerAction;
import com.pridalio.android.unity.logger.actions.LogInstanceLoggerAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The class Unity calls. A message is JSON: {"uri", "transactionId", "payload": {...}}. The action
 * whose URI matches handles it, and its {@link NativeMessage} is returned as JSON.
 */
public final class ToastUnityBridge {
    private static final String TAG = "ToastUnityBridge";

    private static final List<UnityAction> ACTIONS = Arrays.asList(
            new InitializeCoreAction(),
            new InitializeLoggerAction(),
            new CreateInstanceLoggerAction(),
            new ExceptionLoggerAction(),
            new LogInstanceLoggerAction());

    private ToastUnityBridge() {}

    /**
     * @param message the JSON message from Unity
     * @return the answer as JSON; a message that is not JSON or whose URI no action has gets an
     * error answer
     */
    @NonNull
    public static String sendMessage(@NonNull String message) {
        UnityLog.d(TAG, "message: " + message);
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            return new NativeMessage.Builder("", "")
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_MESSAGE.getCode())
                    .setResultMessage("Message is not JSON: " + e.getMessage())
                    .build().toJsonString();
        }

        ToastUnityUri uri = ToastUnityUri.parse(json.optString("uri"));
        String transactionId = json.optString("transactionId");
        JSONObject payload = json.optJSONObject("payload");
        for (UnityAction action : ACTIONS) {
            Map<String, String> pathVariables = action.getUri().match(uri);
            if (pathVariables != null) {
                return action.execute(new ToastUnityRequest(uri, transactionId, payload, pathVariables))
                        .toJsonString();
            }
        }

        return new NativeMessage.Builder(uri.toString(), transactionId)
                .setSuccess(false)
                .setResultCode(CommonPluginResultCode.UNSUPPORTED_URI.getCode())
                .setResultMessage("No action for uri: " + uri)
                .build().toJsonString();
    }
}
