/*
 * Keeps one configuration and, where its adapter loads, one provider for each identity-provider
 * name in the launching data, and routes login, logout, withdraw, token and profile queries and
 * activity results to them by name. initialize fills both maps. The update methods and
 * onLaunchingInfoUpdate later change those same configuration objects in place, so providers see
 * new language, debug, IdP and remote-settings values on their next use. Login checks the
 * configuration before the provider. Logout and withdraw run over every loaded provider and only
 * log the results. Guest is built directly, and other providers come from a factory found by
 * reflection.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Manage AuthProvider.
 *
 */
public final class AuthProviderManager implements LaunchingInfoUpdateListener {

    private static final String TAG = AuthProviderManager.class.getSimpleName();
    /**
     * The fully qualified class name, passed as the error domain in every error this class
     * reports.
     */
    private static final String DOMAIN = AuthProviderManager.class.getCanonicalName();

    /**
     * Holds only names whose adapter loaded and initialized, so its keys are always a subset of
     * the configuration map's keys.
     */
    private final Map<String, AuthProvider> mAuthProviders = new HashMap<String, AuthProvider>();
    /**
     * Holds every IdP name from the launching data that was not ignored, whether or not its
     * adapter loaded; the update methods iterate this map.
     */
    private final Map<String, AuthProviderConfiguration> mAuthProviderConfigurations = new HashMap<String, AuthProviderConfiguration>();

    /**
     * Registers a configuration for each IdP key in the launching data, plus a provider when its
     * adapter module can be loaded. With null data both maps stay empty, so every later login
     * reports 3202. Names that isIgnoreProviderName lists get neither.
     */
    public void initialize(@NonNull Context context, @Nullable Map<String, Object> launchingIdpInfos, @Nullable Map<String, Object> launchingForceRemoteSettings, boolean isSandbox) {
        if (launchingIdpInfos == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        Set<String> keySet = launchingIdpInfos.keySet();
        for (String providerName : keySet) {
            if (isIgnoreProviderName(providerName)) {
                continue;
            }
            // Each IdP value must itself be a map holding that IdP's settings.
            Map<String, Object> idpInfo = (Map<String, Object>) launchingIdpInfos.get(providerName);

            // A fresh map for each provider, so no two configurations share it.
            Map<String, Object> sdkInfo = new HashMap<String, Object>();
            sdkInfo.put("appName", GamebaseSystemInfo.getInstance().getAppName());
            sdkInfo.put("deviceLanguageCode", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            sdkInfo.put("displayLanguageCode", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            sdkInfo.put("zoneType", GamebaseSystemInfo.getInstance().getZoneType());
            sdkInfo.put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode());
            // Built by getGuestIdPAccessToken below, so every provider's configuration carries the
            // same guest token.
            sdkInfo.put("guestAccessToken", AuthProviderManager.getGuestIdPAccessToken());
            sdkInfo.put("isSandbox", isSandbox);

            AuthProviderConfiguration authProviderConfiguration = new AuthProviderConfiguration(providerName, sdkInfo, idpInfo, launchingForceRemoteSettings);
            // Stored before the provider is created, so it exists even when the adapter is
            // missing; login then reports not-supported rather than invalid configuration.
            mAuthProviderConfigurations.put(providerName, authProviderConfiguration);

            try {
                AuthProvider authProvider = newAuthProvider(providerName);
                // Only ReflectionException is caught, so an exception from a provider's own
                // initialize leaves its configuration stored, skips its provider and ends the loop
                // for the remaining names.
                authProvider.initialize(context, authProviderConfiguration);
                mAuthProviders.put(providerName, authProvider);
            } catch (ReflectionException e) {
                Logger.d(TAG, "[" + providerName + "]: Not found the idp adapter module.");
            }
        }
    }

    /**
     * Passed to every configuration, so providers read the new code on their next use.
     */
    public void updateDeviceLanguageCode(String languageCode) {
        updateSdkInfo("deviceLanguageCode", languageCode);
    }

    public void updateDisplayLanguageCode(String languageCode) {
        updateSdkInfo("displayLanguageCode", languageCode);
    }

    public void updateIsDebugMode(boolean isDebugMode) {
        updateSdkInfo("isDebugMode", isDebugMode);
    }

    /**
     * Writes one key inside the "sdk" category of every configuration; for example,
     * updateDeviceLanguageCode("en") sets deviceLanguageCode to "en" for each provider.
     */
    private void updateSdkInfo(String key, Object value) {
        String category = "sdk";
        updateAuthProviderConfigurationInfo(category, key, value);
    }

    public void updateLaunchingIdpInfo(Map<String, Object> idpInfo) {
        String category = "launching.app.idP";
        // Launching without IdP info leaves the configurations as they are.
        if (idpInfo == null) {
            return;
        }
        // Each configuration holds only its own IdP's entry, as initialize() stores it.
        for (String providerName : mAuthProviderConfigurations.keySet()) {
            // If the new data lacks a provider's name, get returns null and that null replaces the
            // provider's IdP entry.
            mAuthProviderConfigurations.get(providerName).putExtras(category, idpInfo.get(providerName));
        }
    }

    public void updateRemoteSettingsInfo(Map<String, Object> remoteSettingsInfo) {
        String category = "launching.tcgbClient.remoteSettings";
        updateAuthProviderConfigurationInfo(category, remoteSettingsInfo);
    }

    private void updateAuthProviderConfigurationInfo(String category, String key, Object value) {
        Set<String> providerNames = mAuthProviderConfigurations.keySet();
        for (String providerName : providerNames) {
            AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);
            Map<String, Object> extras = authProviderConfiguration.getExtras();
            // Requires the category to already hold a mutable map in every configuration's extras;
            // the value changes inside that map rather than being put again.
            Map<String, Object> sdkInfo = (Map<String, Object>) extras.get(category);
            sdkInfo.put(key, value);
        }
    }

    /**
     * Sets a whole category: the full value goes to putExtras for every configuration, rather
     * than setting one nested key.
     */
    private void updateAuthProviderConfigurationInfo(String category, Object value) {
        Set<String> providerNames = mAuthProviderConfigurations.keySet();
        for (String providerName : providerNames) {
            AuthProviderConfiguration authProviderConfiguration = mAuthProviderConfigurations.get(providerName);
            authProviderConfiguration.putExtras(category, value);
        }
    }

    public static String getGuestIdPAccessToken() {
        // The prefix is joined to the device's guest UUID; a UUID of "1234" gives "GAMEBASE1234".
        // The token depends only on that UUID, so it stays the same across calls as long as the
        // UUID does.
        return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    private boolean isIgnoreProviderName(String providerName) {
        // The match is exact and case-sensitive; initialize skips these names and the empty key,
        // so they get no configuration or provider and login reports an invalid configuration for
        // them.
        return (providerName.equals("") || providerName.equals("iosgamecenter") || providerName.equals("gbid"));
    }

    // Login
    public void login(Activity activity, String providerName, @Nullable Map<String, Object> additionalInfo, @Nullable final GamebaseDataCallback<AuthProviderCredential> callback) {
        Logger.d(TAG, "login()");
        Validate.notNull(activity, "activity");
        Validate.notNullOrEmpty(providerName, "providerName");

        // Both lookups run before either check; an unknown name has no configuration, so the
        // configuration error is the one reported.
        AuthProvider authProvider = getAuthProvider(providerName);
        AuthProviderConfiguration authProviderConfiguration = getAuthProviderConfiguration(providerName);
        if (authProviderConfiguration == null) {
            Logger.d(TAG, "Invalid provider configuration");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_INVALID_PROVIDER_CONFIGURATION, providerName));
            }
            return;
        }

        Logger.d(TAG, "All AuthProviders : " + mAuthProviders);

        if (authProvider == null) {
            Logger.d(TAG, "Not supported provider.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            }
            return;
        }

        // Stored on the shared configuration and replaced on every login, null included, so each
        // call sees only its own additional info.
        authProviderConfiguration.setUserAdditionalInfo(additionalInfo);
        // The provider's outcome maps to the caller's callback: the credential on success, a
        // user-canceled error on cancel, or the provider's own exception on error; the profile is
        // dropped.
        authProvider.login(activity, authProviderConfiguration, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");
                if (callback != null) {
                    callback.onCallback(credential, null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Login Cancel");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED));
                }
            }

            @Override
            public void onError(GamebaseException exception) {
                Logger.d(TAG, "Login Error");
                if (callback != null) {
                    callback.onCallback(null, exception);
                }
            }
        });
    }

    public void logout() {
        Logger.d(TAG, "logout()");

        // Runs the per-name logout for each loaded provider; outcomes are only logged, and nothing
        // reports back to the caller.
        Set<String> providerNames = mAuthProviders.keySet();
        for (final String providerName : providerNames) {
            logout(providerName);
        }
    }

    public void logout(final String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");
        // Reads the map directly, so unlike getAuthProvider it does not validate a null or empty
        // name; an unknown name does nothing.
        AuthProvider authProvider = mAuthProviders.get(providerName);
        if (authProvider != null) {
            authProvider.logout(new AuthProvider.LogoutCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "Logout Success(" + providerName + ")");
                }

                @Override
                public void onCancel() {
                    Logger.d(TAG, "Logout Failed(" + providerName + ")");
                }

                @Override
                public void onError(GamebaseException exception) {
                    Logger.d(TAG, "Logout Error(" + providerName + ", " + exception.toString() + ")");
                }
            });
        }
    }

    public void withdraw() {
        Logger.d(TAG, "withdraw()");
        Set<String> providerNames = mAuthProviders.keySet();
        for (final String providerName : providerNames) {
            withdraw(providerName);
        }
    }

    public void withdraw(final String providerName) {
        Logger.d(TAG, "withdraw()");
        // Same handling as logout: unknown names are ignored and outcomes are only logged.
        AuthProvider authProvider = mAuthProviders.get(providerName);
        if (authProvider != null) {
            authProvider.withdraw(new AuthProvider.WithdrawCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "Withdraw Success(" + providerName + ")");
                }

                @Override
                public void onCancel() {
                    Logger.d(TAG, "Withdraw Failed(" + providerName + ")");
                }

                @Override
                public void onError(GamebaseException exception) {
                    Logger.d(TAG, "Withdraw Error(" + providerName + ", " + exception.toString() + ")");
                }
            });
        }
    }

    /**
     * Returns null both for a provider that is not loaded and for one that has no token, such as
     * the guest provider.
     */
    public String getAccessToken(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");
        AuthProvider authProvider = getAuthProvider(providerName);
        if (authProvider == null) {
            return null;
        }
        return authProvider.getAccessToken();
    }

    public String getUserId(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");
        AuthProvider authProvider = getAuthProvider(providerName);
        if (authProvider == null) {
            return null;
        }
        return authProvider.getUserId();
    }

    public AuthProviderProfile getProfile(@NonNull String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");

        AuthProvider authProvider = getAuthProvider(providerName);
        if (authProvider == null) {
            return null;
        }

        return authProvider.getProfile();
    }

    private AuthProvider getAuthProvider(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");
        return mAuthProviders.get(providerName);
    }

    /**
     * Public, and returns the stored object itself, so a caller's changes affect later logins.
     */
    public AuthProviderConfiguration getAuthProviderConfiguration(String providerName) {
        Validate.notNullOrEmpty(providerName, "providerName");
        return mAuthProviderConfigurations.get(providerName);
    }
    
    /**
     * Guest, matched case-insensitively, is built directly. Other providers are loaded by
     * reflection from a static create() on com.pridalio.android.gamebase.auth.<lowercased
     * name>.AuthProviderFactory, e.g. "Sample" maps to the package auth.sample.
     */
    @NonNull
    private AuthProvider newAuthProvider(String providerName) throws ReflectionException {
        try {
            if ("guest".equalsIgnoreCase(providerName)) {
                return new AuthGuest();
            }

            String authProviderFactoryClassName = "com.pridalio.android.gamebase.auth." + providerName.toLowerCase() + ".AuthProviderFactory";
            Class<?> authProviderFactoryClass = ClassUtil.getClassForName(authProviderFactoryClassName);
            // create is looked up as a public no-argument method and invoked with a null receiver,
            // so it must be static.
            Method create = authProviderFactoryClass.getMethod("create");
            if (create != null) {
                return (AuthProvider) create.invoke(null);
            }
        } catch (Exception ex) {
            // Any failure on this path, including a missing class, a missing method, or an
            // exception or wrong return type from create, is rewrapped as a ReflectionException,
            // which initialize catches.
            throw new ReflectionException("Not supported provider(" + providerName + ")", ex);
        }
        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to every loaded provider without filtering by requestCode.
        Set<String> providerNames = mAuthProviders.keySet();
        for (final String providerName : providerNames) {
            AuthProvider authProvider = mAuthProviders.get(providerName);
            if (authProvider != null) {
                authProvider.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        // update idp info
        updateLaunchingIdpInfo(launchingInfo.getIdpInfo());

        // update force remote setting
        LaunchingForceRemoteSettings remoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        // The remote settings are serialized to JSON and parsed back, so they are stored as a
        // plain map category.
        Map<String, Object> remoteSettingsInfo = null;
        try {
            remoteSettingsInfo = JsonUtil.toMap(remoteSettings.toJsonString());
            updateRemoteSettingsInfo(remoteSettingsInfo);
        } catch (JSONException e) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.");
        }
    }
}
