package com.pridalio.android.unity.logger.actions;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;
import com.pridalio.android.unity.logger.InstanceLoggerManager;
import com.pridalio.android.unity.logger.LoggerPluginResultCode;

/**
 * Sets up the instance logger of the URI's projectKey, which {@link LogInstanceLoggerAction} logs to.
 */
public class CreateInstanceLoggerAction extends UnityAction {
    private static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://logger/{projectKey}/initialize");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull ToastUnityRequest request) {
        String projectKey = request.getPathVariable("projectKey");
        if (TextUtils.isEmpty(projectKey)) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("projectKey cannot be null or empty.")
                    .build();
        }
        // Checked before createLogger because the Logger constructor throws IllegalStateException
        // when the SDK has no application context.
        if (!ToastSdk.isInitialized()) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode())
                    .setResultMessage("MUST initialize ToastSdk")
                    .build();
        }

        // A second call with the same key keeps the first logger; the returned logger is not
        // needed for the answer.
        InstanceLoggerManager.getInstance().createLogger(projectKey);
        return NativeMessage.newBuilder(request).build();
    }
}
