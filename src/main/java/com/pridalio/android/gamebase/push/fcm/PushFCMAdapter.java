/*
 * Adapts the Pushable interface to the TCPush SDK (PushSdk and PushAnalytics). registerPush and
 * queryPush both validate the settings map with getParameterError and report the first problem to
 * the callback. They then post the SDK call to the main looper, and registerPush also sets up push
 * analytics first. Both the code the SDK returns at once and the one it later passes to the
 * listener go through getResultError, which turns non-zero codes into GamebaseException. The class
 * keeps no instance state, so it needs no particular order of calls.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.Map;

public class PushFCMAdapter implements Pushable {
    private static final String TAG = "PushFCMAdapter";
    /**
     * Fully qualified class name, used as the outer error domain for every error this adapter
     * builds.
     */
    private static final String DOMAIN = PushFCMAdapter.class.getCanonicalName();

    // Maps a TCPush SDK result code (0 means success) to a Gamebase error.
    private GamebaseException getResultError(int errorCode) {
        // Zero yields null, which every caller reads as success.
        if (errorCode == 0) {
            return null;
        }

        // Default category for codes 1 to 7. Case 4 and the default branch override it: for
        // example code 4 gives PUSH_ALREADY_IN_PROGRESS, and code 9 gives PUSH_UNKNOWN_ERROR with
        // message UNKNOWN_ERROR.
        int gamebaseErrorCode = GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR;
        String message;
        switch (errorCode) {
            case 1:
                message = "ERROR_SYSTEM_FAIL";
                break;

            case 2:
                message = "ERROR_NETWORK_FAIL";
                break;

            case 3:
                message = "ERROR_SERVER_FAIL";
                break;

            case 4:
                message = "ERROR_ALREADY_IN_PROGRESS";
                gamebaseErrorCode = GamebaseError.PUSH_ALREADY_IN_PROGRESS;
                break;

            case 5:
                message = "ERROR_INVALID_PARAMETERS";
                break;

            case 6:
                message = "ERROR_PERMISSION_REQUIRED";
                break;

            case 7:
                message = "ERROR_PARSE_JSON_FAIL";
                break;

            default:
                message = "UNKNOWN_ERROR";
                gamebaseErrorCode = GamebaseError.PUSH_UNKNOWN_ERROR;
                break;
        }

        Logger.w(TAG, "TCPush SDK Error : " + message);

        // The raw SDK code is kept in an inner GamebaseException with domain TCPushSDK, passed
        // alongside the mapped Gamebase code so the original number is not lost.
        GamebaseException error = GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                gamebaseErrorCode,
                message,
                new GamebaseException("TCPushSDK", errorCode, message)
        );

        return error;
    }

    /**
     * Checks keys in a fixed order and returns an error for the first one that fails, or null when
     * all pass. appKey and pushType must be non-empty strings and activity must be non-null.
     */
    private GamebaseException getParameterError(@NonNull Map<String, Object> settings) {
        // Null settings are reported as INVALID_PARAMETER rather than dereferenced.
        if (settings == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Settings are null");
        }

        String appKey = (String) settings.get("appKey");
        if (TextUtils.isEmpty(appKey)) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AppKey is empty");
        }

        Object activity = settings.get("activity");
        if (activity == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Activity is null");
        }

        // Only GCM (needing senderId) and TENCENT (needing accessId and accessKey) add extra
        // checks, compared case-insensitively. Any other non-empty type passes with no further
        // key.
        String pushType = (String) settings.get("pushType");
        if (TextUtils.isEmpty(pushType)) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushType is empty");
        } else if (pushType.equalsIgnoreCase("GCM")) {
            String senderId = (String) settings.get("senderId");
            if (TextUtils.isEmpty(senderId)) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "SenderId is empty");
            }
        } else if (pushType.equalsIgnoreCase("TENCENT")) {
            String accessId = (String) settings.get("accessId");
            if (TextUtils.isEmpty(accessId)) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessId is empty");
            }

            String accessKey = (String) settings.get("accessKey");
            if (TextUtils.isEmpty(accessKey)) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessKey is empty");
            }
        }

        // Only null is rejected for the three agreement entries. A present value of any type,
        // including false, passes.
        Object isNotificationAgreement = settings.get("isNotificationAgreement");
        if (isNotificationAgreement == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AgreeNotification is null");
        }

        Object isAdAgreement = settings.get("isAdAgreement");
        if (isAdAgreement == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AdAgreement is null");
        }

        Object isNightAdAgreement = settings.get("isNightAdAgreement");
        if (isNightAdAgreement == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "NightAdAgreement is null");
        }

        return null;
    }

    @Override
    public void init() {
        Logger.d(TAG, "init()");

        Logger.d(TAG, "Push FCM Adapter Version: " + PushAdapterVersion.BUILD);
        Logger.d(TAG, "TOAST Cloud Push SDK Version: " + PushSdk.getSdkVersion());
    }

    /**
     * Initializes PushAnalytics with the activity's application context, analytics_url and appKey.
     * Returns silently when settings or activity is null. analytics_url is not validated, so a
     * missing one is passed on as null.
     */
    private void initPushAnalytics(@Nullable Map<String, Object> settings) {
        Logger.d(TAG, "initPushAnalytics()");

        if (settings == null) {
            return;
        }

        Activity activity = (Activity) settings.get("activity");
        if (activity == null) {
            return;
        }

        String analyticsUrl = (String) settings.get("analytics_url");
        String appKey = (String) settings.get("appKey");

        Logger.v(TAG, "PushAnalytics.initialize(" + analyticsUrl + ", " + appKey + ")");
        PushAnalytics.initialize(activity.getApplicationContext(), analyticsUrl, appKey);
    }

    @Override
    public void registerPush(@NonNull final Map<String, Object> settings, @NonNull final PushCallback callback) {
        Logger.d(TAG, "registerPush()");

        // Validation runs first, so bad settings fail on the caller's thread before any analytics
        // or SDK call.
        GamebaseException paramError = getParameterError(settings);
        if (paramError != null) {
            callback.onError(paramError);
            return;
        }

        // Analytics setup runs on the calling thread, before registration is posted.
        initPushAnalytics(settings);

        // Handler.post always enqueues, so PushSdk.register runs on the UI thread and its result
        // arrives after registerPush has returned, even when called from the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // uid is read without validation and may be null. The whole settings map is also
                // handed to the SDK.
                int errorCode = PushSdk.register((String) settings.get("appKey"), (String) settings.get("uid"), new PushSdk.OnRegister() {
                    @Override
                    public void fire(int errorCode) {
                        // Asynchronous outcome: code 0 calls onSuccess, and any other code goes to
                        // onError through getResultError.
                        GamebaseException error = getResultError(errorCode);
                        if (error == null) {
                            Logger.d(TAG, "registerPush() succeeded.");
                            callback.onSuccess();
                        } else {
                            callback.onError(error);
                        }
                    }
                }, settings);

                // The immediate return code is checked as well. A non-zero value reports an error
                // here, while zero leaves the outcome to the listener.
                GamebaseException error = getResultError(errorCode);
                if (error != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Same validation and main-looper posting as registerPush, without analytics setup. The
     * listener turns the SDK's data map into a PushConfiguration.
     */
    @Override
    public void queryPush(@NonNull final Map<String, Object> settings, @NonNull final PushConfigurationCallback callback) {
        Logger.d(TAG, "queryPush()");

        GamebaseException paramError = getParameterError(settings);
        if (paramError != null) {
            callback.onError(paramError);
            return;
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int errorCode = PushSdk.query((String) settings.get("appKey"), (String) settings.get("uid"), new PushSdk.OnQuery() {
                    @Override
                    public void fire(int errorCode, Map<String, Object> data) {
                        GamebaseException error = getResultError(errorCode);
                        if (error == null) {
                            PushConfiguration info;
                            try {
                                Logger.v(TAG, "queryPush data - " + data.toString());
                                // Each absent key defaults to false: data holding only
                                // isAdAgreement=true yields (false, true, false). A present key
                                // whose value is null or not a Boolean throws here and is handled
                                // by the catch below.
                                boolean isNotificationAgreement = (data.containsKey("isNotificationAgreement")) ? (Boolean) data.get("isNotificationAgreement") : false;
                                boolean isAdAgreement = (data.containsKey("isAdAgreement")) ? (Boolean) data.get("isAdAgreement") : false;
                                boolean isNightAdAgreement = (data.containsKey("isNightAdAgreement")) ? (Boolean) data.get("isNightAdAgreement") : false;

                                info = new PushConfiguration(isNotificationAgreement, isAdAgreement, isNightAdAgreement);
                            } catch (Exception ex) {
                                Logger.w(TAG, "queryPush() Exception : " + ex.getMessage());
                                callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN,
                                        GamebaseError.INVALID_JSON_FORMAT,
                                        ex.getMessage(),
                                        ex));
                                return;
                            }
                            Logger.d(TAG, "queryPush() succeeded.");
                            callback.onSuccess(info);
                        } else {
                            callback.onError(error);
                        }
                    }
                }, settings);

                // A non-zero immediate code reports an error here; zero waits for the listener's
                // result.
                GamebaseException error = getResultError(errorCode);
                if (error != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
