package com.pridalio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.logger.LoggerPluginResultCode;

import org.json.JSONObject;

/**
 * Sets up {@link ToastLogger} with the payload's projectKey, so exception logs can be reported.
 */
public class InitializeLoggerAction extends UnityAction {
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/initialize");

    private static final String PROJECT_KEY = "projectKey";

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest request) {
        JSONObject paramObj = request.getPayload();
        // optString returns "" for a missing key and turns a non-string value such as 123 into
        // "123"; a null payload gives null, and isEmpty below catches both null and "".
        String projectKey = null == paramObj ? null : paramObj.optString(PROJECT_KEY);
        if (TextUtils.isEmpty(projectKey)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("projectKey cannot be null or empty.")
                    .build();
        }
        // Checked before ToastLogger.initialize because the Logger it creates throws when the SDK
        // is not initialized.
        if (!ToastSdk.isInitialized()) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST initialize ToastSdk")
                    .build();
        }

        // A later call with another key replaces the logger, so exception reports from then on go
        // to the new project.
        ToastLogger.initialize(projectKey);
        return NativeMessage.newBuilder(this).build();
    }
}
