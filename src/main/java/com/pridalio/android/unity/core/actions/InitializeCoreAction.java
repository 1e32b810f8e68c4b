package com.pridalio.android.unity.core.actions;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.unity.core.CommonPluginResultCode;
import com.pridalio.android.unity.core.NativeMessage;
import com.pridalio.android.unity.core.ToastUnityRequest;
import com.pridalio.android.unity.core.UnityAction;
import com.pridalio.android.unity.core.uri.ToastUnityUri;

/**
 * Initializes ToastSdk with the Unity activity's application context.
 */
public class InitializeCoreAction extends UnityAction {
    private static final String TAG = "ToastUnityCore.InitializeAction";

    /**
     * Public, so other code can refer to this action's route.
     */
    public static final ToastUnityUri ACTION_URI = ToastUnityUri.parse("toast://core/initialize");

    @Override
    protected ToastUnityUri getUri() {
        return ACTION_URI;
    }

    @Override
    @NonNull
    protected NativeMessage action(@NonNull ToastUnityRequest request) {

        // With no activity there is no context to initialize with, so the SDK is left untouched.
        Activity activity = getUnityActivity();
        if (activity == null) {
            return NativeMessage.newBuilder(this).setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null").build();
        }

        // The application context outlives the activity, so the SDK does not hold on to a single
        // screen.
        ToastSdk.initialize(activity.getApplicationContext());

        return NativeMessage.newBuilder(this).build();
    }
}
