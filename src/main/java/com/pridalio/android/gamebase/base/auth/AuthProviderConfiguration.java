/*
 * Holds an auth provider's settings in one string-keyed map of extras, where SDK info, launching
 * IdP info, remote settings and user additional info each sit under their own top-level key as a
 * nested map. The constructor checks the provider name and then stores the three info maps through
 * the same setters used later, each of which ignores null. Getters return either a whole nested
 * map or one field read from it, giving null, or false for the two flags, when the nested map is
 * absent. The two merge methods combine the IdP's JSON "additional" string with the user map and
 * differ only in which side wins on a shared key. toString serializes the extras map as JSON.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증 프로바이더에 필요한 정보를 담고 있는 객체
 */
public final class AuthProviderConfiguration {

    /**
     * Top-level keys in mExtras; each one holds a nested map supplied by the constructor or by a
     * setter.
     */
    public static final String EXTRA_KEY_SDK = "sdk";
    public static final String EXTRA_KEY_LAUNCHING_IDP = "launching.app.idP";
    public static final String EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS = "launching.tcgbClient.remoteSettings";

    /**
     * Keys looked up inside the nested map stored under EXTRA_KEY_SDK.
     */
    public static final String EXTRA_KEY_SDK_APP_NAME = "appName";
    public static final String EXTRA_KEY_SDK_DEVICE_LANGUAGE_CODE = "deviceLanguageCode";
    public static final String EXTRA_KEY_SDK_DISPLAY_LANGUAGE_CODE = "displayLanguageCode";
    public static final String EXTRA_KEY_SDK_GUEST_IDP_ACCESS_TOKEN = "guestAccessToken";
    public static final String EXTRA_KEY_SDK_ZONE_TYPE = "zoneType";
    public static final String EXTRA_KEY_SDK_IS_SANDBOX = "isSandbox";
    public static final String EXTRA_KEY_SDK_IS_DEBUG_MODE = "isDebugMode";

    /**
     * Top-level key for the caller-supplied map stored by setUserAdditionalInfo.
     */
    public static final String EXTRA_KEY_USER_ADDITIONAL_INFO = "user.additionalInfo";
    public static final String EXTRA_KEY_USER_ADDITIONAL_INFO_DISPLAYLANGUAGE = "displayLanguage";

    public static final String GUEST_IDP_ACCESS_TOKEN_PREFIX = "GAMEBASE";

    private static final String TAG = AuthProviderConfiguration.class.getSimpleName();

    /**
     * Single store for every value in this object; getExtras returns this same map, so changes a
     * caller makes to it are seen by all the getters.
     */
    @NonNull
    private final Map<String, Object> mExtras = new HashMap<String, Object>();

    /**
     * Set once in the constructor and not kept in mExtras, so toString leaves it out.
     */
    private final String mProviderName;

    /**
     * A null or empty provider name is rejected by Validate before anything is stored; a null
     * remoteSettingsInfo simply leaves getRemoteSettings and getRemoteSettingLogPolicy returning
     * null.
     */
    public AuthProviderConfiguration(@NonNull String providerName, @NonNull Map<String, Object> sdkInfo,
                                     @NonNull Map<String, Object> launchingIdPInfo, @Nullable Map<String, Object> remoteSettingsInfo) {
        Validate.notNullOrEmpty(providerName, "providerName");

        mProviderName = providerName;
        setSdkInfo(sdkInfo);
        setLaunchingIdP(launchingIdPInfo);
        setRemoteSettings(remoteSettingsInfo);
    }

    @NonNull
    public Map<String, Object> getExtras() {
        // Returns the live map itself, not a copy.
        return mExtras;
    }

    /**
     * Null values and null or empty keys are dropped without error; an existing key is
     * overwritten, so putExtras("sdk", x) replaces the SDK map.
     */
    public void putExtras(String key, Object value) {
        if (value == null || key == null || key.isEmpty()) {
            return;
        }

        mExtras.put(key, value);
    }

    public void setUserAdditionalInfo(Map<String, Object> userAdditionalInfo) {
        if (userAdditionalInfo == null) {
            return;
        }

        // Replaces any earlier user map and stores it as given, so later changes to the caller's
        // map show up in the merges.
        mExtras.put(EXTRA_KEY_USER_ADDITIONAL_INFO, userAdditionalInfo);
    }

    @Nullable
    public Map<String, Object> getUserAdditionalInfo() {
        // Returns null when no user map has been set.
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_USER_ADDITIONAL_INFO);
    }

    public void setLaunchingIdP(Map<String, Object> launchingIdPInfo) {
        if (launchingIdPInfo == null) {
            return;
        }

        mExtras.put(EXTRA_KEY_LAUNCHING_IDP, launchingIdPInfo);
    }

    @Nullable
    public Map<String, Object> getLaunchingIdP() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
    }

    @Nullable
    public String getClientId() {
        // The instanceof test already rules out null; null comes back when the IdP map is absent
        // or has no "clientId" entry.
        if (mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && mExtras.get(EXTRA_KEY_LAUNCHING_IDP) instanceof Map) {
            Map<String, Object> launchingIdP = (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
            return (String) launchingIdP.get("clientId");
        }

        return null;
    }

    @Nullable
    public String getClientSecret() {
        if (mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && mExtras.get(EXTRA_KEY_LAUNCHING_IDP) instanceof Map) {
            Map<String, Object> launchingIdP = (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
            return (String) launchingIdP.get("clientSecret");
        }

        return null;
    }

    @Nullable
    public Map<String, Object> getConsoleAdditionalInfo() {
        if (mExtras.get(EXTRA_KEY_LAUNCHING_IDP) != null && mExtras.get(EXTRA_KEY_LAUNCHING_IDP) instanceof Map) {
            Map<String, Object> launchingIdP = (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_IDP);
            // The "additional" entry is a JSON string rather than a map and is parsed again on
            // each call; a parse error or the NullPointerException path, logged as a missing
            // field, both fall through to return null.
            String additionalInfo = (String) launchingIdP.get("additional");
            try {
                return JsonUtil.toMap(additionalInfo);
            } catch (JSONException e) {
                Logger.e(TAG, "Launching Idp Console Additional Information is invalid.");
                Logger.e(TAG, e.toString());
            } catch (NullPointerException e) {
                Logger.e(TAG, "Launching Idp Console doesn't have \"additional\" field.");
                Logger.e(TAG, e.toString());
            }
        }

        return null;
    }

    public void setRemoteSettings(Map<String, Object> remoteSettingsInfo) {
        // Null is ignored, so an earlier remote settings map is kept.
        if (remoteSettingsInfo == null) {
            return;
        }

        mExtras.put(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS, remoteSettingsInfo);
    }

    @Nullable
    public Map<String, Object> getRemoteSettings() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS);
    }

    @Nullable
    public Map<String, Object> getRemoteSettingLogPolicy() {
        // Returns the nested "log" entry of the remote settings, or null when either the settings
        // map or that entry is absent.
        if (mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS) != null && mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS) instanceof Map) {
            Map<String, Object> remoteSettings = (Map<String, Object>) mExtras.get(EXTRA_KEY_LAUNCHING_REMOTE_SETTINGS);
            if (remoteSettings == null) {
                return null;
            }

            return (Map<String, Object>) remoteSettings.get("log");
        }

        return null;
    }

    public void setSdkInfo(Map<String, Object> sdkInfo) {
        if (sdkInfo == null) {
            return;
        }

        mExtras.put(EXTRA_KEY_SDK, sdkInfo);
    }

    @Nullable
    public Map<String, Object> getSdkInfo() {
        return (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
    }

    @Nullable
    public String getAppName() {
        // Same lookup as the IdP getters but in the SDK map; the language, zone and guest token
        // getters below follow it, each giving null when the map or its key is absent.
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            Map<String, Object> sdk = (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
            return (String) sdk.get(EXTRA_KEY_SDK_APP_NAME);
        }

        return null;
    }

    @Nullable
    public String getDeviceLanguageCode() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            Map<String, Object> sdk = (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
            return (String) sdk.get(EXTRA_KEY_SDK_DEVICE_LANGUAGE_CODE);
        }

        return null;
    }

    @Nullable
    public String getDisplayLanguageCode() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            Map<String, Object> sdk = (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
            return (String) sdk.get(EXTRA_KEY_SDK_DISPLAY_LANGUAGE_CODE);
        }

        return null;

    }

    @Nullable
    public String getZoneType() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            Map<String, Object> sdk = (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
            return (String) sdk.get(EXTRA_KEY_SDK_ZONE_TYPE);
        }

        return null;
    }

    @Nullable
    public String getGuestAccessToken() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            Map<String, Object> sdk = (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
            return (String) sdk.get(EXTRA_KEY_SDK_GUEST_IDP_ACCESS_TOKEN);
        }

        return null;
    }

    public boolean isSandbox() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            Map<String, Object> sdk = (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
            // The stored value is cast and unboxed as a boolean; false is returned only when the
            // SDK map itself is absent.
            return (boolean) sdk.get(EXTRA_KEY_SDK_IS_SANDBOX);
        }

        return false;
    }

    public boolean isDebugMode() {
        if (mExtras.get(EXTRA_KEY_SDK) != null && mExtras.get(EXTRA_KEY_SDK) instanceof Map) {
            Map<String, Object> sdk = (Map<String, Object>) mExtras.get(EXTRA_KEY_SDK);
            return (boolean) sdk.get(EXTRA_KEY_SDK_IS_DEBUG_MODE);
        }

        return false;
    }

    public String getProviderName() {
        return mProviderName;
    }

    /**
     * Starts from a copy of the user map and lays the console map over it, so console values win:
     * user {a:1,b:2} with console {b:3} gives {a:1,b:3}. Neither source map is changed and the
     * result is never null.
     */
    public Map<String, Object> mergeAdditionalInfoWithConsolePriority() {
        Map<String, Object> consoleAdditionalInfo = getConsoleAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();

        Map<String, Object> mergedInfo =
                userAdditionalInfo != null ? new HashMap<String, Object>(userAdditionalInfo) : new HashMap<String, Object>();

        if (consoleAdditionalInfo != null) {
            mergedInfo.putAll(consoleAdditionalInfo);
        }
        return mergedInfo;
    }

    /**
     * Same as the method above with the order swapped, so user values win: the same inputs give
     * {a:1,b:2}.
     */
    public Map<String, Object> mergeAdditionalInfoWithUserPriority() {
        Map<String, Object> consoleAdditionalInfo = getConsoleAdditionalInfo();
        Map<String, Object> userAdditionalInfo = getUserAdditionalInfo();

        Map<String, Object> mergedInfo =
                consoleAdditionalInfo != null ? new HashMap<String, Object>(consoleAdditionalInfo) : new HashMap<String, Object>();

        if (userAdditionalInfo != null) {
            mergedInfo.putAll(userAdditionalInfo);
        }

        return mergedInfo;
    }

    @Override
    public String toString() {
        try {
            // A JSONException during conversion yields null instead of a string.
            JSONObject jsonObject = (JSONObject) JsonUtil.toJSONObject(mExtras);
            return jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }
    }

}
