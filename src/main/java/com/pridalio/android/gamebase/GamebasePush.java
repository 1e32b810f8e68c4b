/*
 * Wires push registration to one push adapter, chosen at initialize from an FCM adapter or, when
 * that is absent, a Tencent adapter, both loaded by name. A single mutable settings map,
 * mPushSettings, is built in stages. initialize fills the server and analytics URLs, app key,
 * country, channel and adapter-specific keys. Each register or query call then adds the activity,
 * user id, agreement flags and language before handing a read-only view to the adapter. The app
 * key comes from launching info, so onLaunchingInfoUpdate must run before initialize for it to be
 * present. Requests are refused until Gamebase is initialized, an adapter exists and the user is
 * logged in.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GamebasePush extends GamebaseModule {
    private static final String TAG = GamebasePush.class.getSimpleName();
    private static final String DOMAIN = GamebasePush.class.getCanonicalName();

    private static final String KEY_SERVER_URL = "serverUrl";
    private static final String KEY_PUSH_TYPE = "pushType";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_ACCESS_ID = "accessId";
    private static final String KEY_ACCESS_KEY = "accessKey";
    private static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    private static final String KEY_AGREE_AD = "isAdAgreement";
    private static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_CHANNEL = "channel";

    /**
     * Values written under KEY_PUSH_TYPE; the FCM adapter is registered with the GCM type.
     */
    private static final String TCPUSH_TYPE_GCM = "GCM";
    private static final String TCPUSH_TYPE_TENCENT = "TENCENT";
    private static final String TCPUSH_DEFAULT_CHANNEL = "default";
    /**
     * Pieces that initializePushSettings joins into the server and analytics URLs.
     */
    private static final String TCPUSH_URI_HOST = "push.cloud.pridalio.com";
    private static final String TCPUSH_SERVER_API_NAME = "api";
    private static final String TCPUSH_ANALYTICS_API_NAME = "collector";
    private static final String URI_SCHEME = "https://";

    private Pushable mPushable = null;
    /**
     * Created on the first initializePushSettings call and reused afterwards. It is never cleared,
     * so keys written by earlier calls stay until they are overwritten.
     */
    private Map<String, Object> mPushSettings = null;
    /**
     * Set only by onLaunchingInfoUpdate and null until launching info arrives.
     */
    private String mTcPushAppKey;

    public static GamebasePush getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final GamebasePush INSTANCE = new GamebasePush();
    }

    private GamebasePush() {
    }

    private Map<String, Object> initializePushSettings() {
        Logger.v(TAG, "initializePushSettings()");

        if (mPushSettings == null) {
            mPushSettings = new HashMap<>();
        }

        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        String apiUrl = "";
        String analyticsUrl = "";
        // The real zone uses the bare service prefix, and other zones prepend the lower-cased zone
        // name. For zone "Alpha" the API URL is the scheme plus "alpha-api-" plus the host, and
        // for "real" it is the scheme plus "api-" plus the host. The analytics URL is built the
        // same way with "collector".
        if (zoneType.equalsIgnoreCase("real")) {
            apiUrl = URI_SCHEME + TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST;
            analyticsUrl = URI_SCHEME + TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;
        } else {
            apiUrl = URI_SCHEME + zoneType.toLowerCase() + "-" + TCPUSH_SERVER_API_NAME + "-" + TCPUSH_URI_HOST;
            analyticsUrl = URI_SCHEME + zoneType.toLowerCase() + "-" + TCPUSH_ANALYTICS_API_NAME + "-" + TCPUSH_URI_HOST;
        }

        mPushSettings.put(KEY_SERVER_URL, apiUrl);
        mPushSettings.put("analytics_url", analyticsUrl);
        // Copies the app key as it is right now. A later launching info update does not reach this
        // map until initialize runs again.
        mPushSettings.put("appKey", mTcPushAppKey);

        mPushSettings.put(KEY_COUNTRY, GamebaseSystemInfo.getInstance().getCountryCode());
        mPushSettings.put(KEY_CHANNEL, TCPUSH_DEFAULT_CHANNEL);
        return mPushSettings;
    }

    void initialize(@NonNull GamebaseConfiguration configuration) {
        Logger.v(TAG, "initialize()");

        // Cleared first so that a re-initialization that finds no adapter leaves push unsupported
        // instead of reusing an old adapter.
        mPushable = null;

        boolean fcmAdapterFound = false;

        // The FCM adapter is tried first. A missing adapter surfaces as ReflectionException or
        // RuntimeException and is only logged at verbose level.
        try {
            mPushable = PushProvider.newPushable("FCM");
            fcmAdapterFound = true;

            Map<String, Object> pushSettings = initializePushSettings();
            pushSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_GCM);
            pushSettings.put(KEY_SENDER_ID, configuration.getFCMSenderId());
        } catch (RuntimeException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        boolean tencentAdapterFound = false;

        try {
            Pushable pushable = PushProvider.newPushable("TENCENT");
            tencentAdapterFound = true;
            // FCM takes precedence. When both adapters load, the Tencent instance is dropped and
            // an error is logged, and mPushable keeps the FCM adapter and its settings.
            if (!fcmAdapterFound) {
                mPushable = pushable;
                Map<String, Object> pushSettings = initializePushSettings();
                pushSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_TENCENT);
                pushSettings.put(KEY_ACCESS_ID, configuration.getTencentAccessId());
                pushSettings.put(KEY_ACCESS_KEY, configuration.getTencentAccessKey());
            } else {
                Logger.e(TAG, "Duplicated push adapter. Use only one push adapter!");
            }
        } catch (RuntimeException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        // init is called once, on whichever adapter was kept.
        if (fcmAdapterFound || tencentAdapterFound) {
            mPushable.init();
        } else {
            Logger.v(TAG, "There is not push module in this project");
        }
    }

    /**
     * Returns the first failing precondition, in the order Gamebase initialized, adapter present,
     * user logged in, or null when push requests may proceed.
     */
    private GamebaseException checkInitializationError() {
        if (!Gamebase.isInitialized()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED);
        }

        if (null == mPushable) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Push adapter is not exist");
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            return GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN);
        }

        return null;
    }

    private Map<String, Object> getPushSettings(@NonNull Activity activity, @NonNull PushConfiguration pushConfiguration) {
        Logger.d(TAG, "getPushSettings(" + pushConfiguration.toString() + ")");

        // Writes per-request values into the shared map. A blank language code is replaced by the
        // PushUtil default, which is also written back into the passed configuration.
        mPushSettings.put("activity", activity);
        mPushSettings.put("uid", Gamebase.getUserID());
        mPushSettings.put(KEY_AGREE_NOTIFICATION, pushConfiguration.pushEnabled);
        mPushSettings.put(KEY_AGREE_AD, pushConfiguration.adAgreement);
        mPushSettings.put(KEY_AGREE_NIGHT_AD, pushConfiguration.adAgreementNight);

        if (TextUtils.isEmpty(pushConfiguration.displayLanguageCode)) {
            pushConfiguration.displayLanguageCode = PushUtil.getDefaultPushLanguageCode();
        }

        mPushSettings.put(KEY_LANGUAGE, pushConfiguration.displayLanguageCode);

        // The adapter gets a read-only view backed by mPushSettings, not a copy, so later writes
        // to the shared map are visible through it.
        return Collections.unmodifiableMap(mPushSettings);
    }

    public void registerPush(@NonNull final Activity activity,
                             @NonNull final PushConfiguration configuration,
                             @NonNull final GamebaseCallback callback) {
        Logger.d(TAG, "registerPush(" + configuration + ")");

        GamebaseException error = checkInitializationError();
        if (error != null) {
            callback.onCallback(error);
            return;
        }

        if (null == configuration) {
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushConfiguration is null"));
            return;
        }

        Map<String, Object> pushSettings = getPushSettings(activity, configuration);

        mPushable.registerPush(pushSettings, new Pushable.PushCallback() {
            @Override
            public void onError(GamebaseException error) {
                Logger.w(TAG, "registerPush().onError() : " + error.getMessage());
                callback.onCallback(error);
            }

            @Override
            public void onSuccess() {
                Logger.d(TAG, "registerPush().onSuccess()");
                callback.onCallback(null);
            }
        });
    }

    public void queryPush(@NonNull final Activity activity,
                          @NonNull final GamebaseDataCallback<PushConfiguration> callback) {
        Logger.d(TAG, "queryPush()");

        GamebaseException error = checkInitializationError();
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }

        // The three false flags only fill the agreement keys so the map is complete; the adapter's
        // answer is what reaches the caller.
        Map<String, Object> pushSettings = getPushSettings(activity, new PushConfiguration(false, false, false));

        mPushable.queryPush(pushSettings, new Pushable.PushConfigurationCallback() {
            @Override
            public void onError(GamebaseException error) {
                Logger.w(TAG, "queryPush().onError() : " + error.getMessage());
                callback.onCallback(null, error);
            }

            @Override
            public void onSuccess(PushConfiguration result) {
                Logger.d(TAG, "queryPush().onSuccess()");
                // The language code is cleared on the returned configuration before it reaches the
                // caller.
                result.displayLanguageCode = null;
                callback.onCallback(result, null);
            }
        });
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo info) {
        // Only the app key for the "push" entry is taken from launching info; the next initialize
        // call puts it into the settings.
        mTcPushAppKey = info.getAppKey("push");
    }
}
