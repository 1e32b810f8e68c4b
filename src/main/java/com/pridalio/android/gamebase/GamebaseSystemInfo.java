package com.pridalio.android.gamebase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Locale;
import java.util.UUID;

/**
 * 서버 요청에 실리는 앱/기기 정보를 한 곳에서 제공합니다.
 * 앱 정보는 GamebaseCore.initialize() 가 설정(GamebaseConfiguration)에서 채우고, 기기 정보는
 * Android(Build, Locale, TelephonyManager, 네트워크)에서 읽습니다.
 */
public final class GamebaseSystemInfo {
    private static final String TAG = GamebaseSystemInfo.class.getSimpleName();

    /**
     * When this Java system property is set, getServerUrl() returns its value instead of the
     * address built from the configuration (used to point the SDK at a local server).
     */
    public static final String SERVER_URL_PROPERTY = "gamebase.serverUrl";

    private static final String OS_CODE = "AOS";
    private static final String PREF_KEY_GUEST_UUID = "gamebase_guest_uuid";
    private static final String SERVER_HOST = "gateway-gamebase.cloud.pridalio.com";

    private static class Singleton {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }

    private Context mApplicationContext;
    private String mAppId;
    private String mAppVersion;
    private String mZoneType = GamebaseConfiguration.DEFAULT_ZONE_TYPE;
    private String mServerApiVersion = GamebaseConfiguration.DEFAULT_SERVER_API_VERSION;
    private String mStoreCode;
    private GamebaseConfiguration mConfiguration;
    private boolean mIsDebugMode;
    private String mGuestUUID;

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Called by GamebaseCore.activeApp() before any getter that reads Android.
     */
    public void initialize(@NonNull Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getZoneType() {
        return mZoneType;
    }

    public void setZoneType(String zoneType) {
        mZoneType = zoneType;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    public void setServerApiVersion(String serverApiVersion) {
        mServerApiVersion = serverApiVersion;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    public void setStoreCode(String storeCode) {
        mStoreCode = storeCode;
    }

    public void setConfiguration(GamebaseConfiguration configuration) {
        mConfiguration = configuration;
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    public String getSDKVersion() {
        return Gamebase.getSDKVersion();
    }

    /**
     * The WebSocket address of the Gamebase gateway for the configured zone, API version and app.
     * The system property {@value #SERVER_URL_PROPERTY} takes precedence when set.
     */
    public String getServerUrl() {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (!TextUtils.isEmpty(serverUrl)) {
            Logger.d(TAG, "Server URL from the system property: " + serverUrl);
            return serverUrl;
        }

        // real 존은 접두어가 없고, 나머지 존은 "alpha-", "beta-" 처럼 존 이름이 붙는다.
        String zonePrefix = "real".equalsIgnoreCase(mZoneType) ? "" : mZoneType.toLowerCase(Locale.US) + "-";
        return "wss://" + zonePrefix + SERVER_HOST + "/" + mServerApiVersion + "/apps/" + mAppId;
    }

    public String getAppName() {
        ApplicationInfo applicationInfo = mApplicationContext.getApplicationInfo();
        return String.valueOf(mApplicationContext.getPackageManager().getApplicationLabel(applicationInfo));
    }

    public String getOsCode() {
        return OS_CODE;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The language the SDK's popups use: the one the game configured, else the device language.
     */
    public String getDisplayLanguageCode() {
        if (mConfiguration != null && !TextUtils.isEmpty(mConfiguration.getDisplayLanguageCode())) {
            return mConfiguration.getDisplayLanguageCode();
        }

        return getDeviceLanguageCode();
    }

    public String getCountryCodeOfDevice() {
        return Locale.getDefault().getCountry();
    }

    /**
     * @return the USIM's ISO country code in upper case, or "" without a SIM
     */
    public String getCountryCodeOfUSIM() {
        String simCountry = getTelephonyManager().getSimCountryIso();
        return (simCountry == null) ? "" : simCountry.toUpperCase(Locale.US);
    }

    /**
     * The USIM's country when there is a SIM, else the device locale's country.
     */
    public String getCountryCode() {
        String countryCode = getCountryCodeOfUSIM();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryCodeOfDevice();
        }

        return countryCode;
    }

    public String getNetworkOperatorName() {
        return getTelephonyManager().getNetworkOperatorName();
    }

    /**
     * @return the connected network's type name (e.g. "WIFI", "MOBILE"), or "NONE" without a connection
     */
    public String getNetworkName() {
        return GamebaseNetworkManager.getInstance().getTypeName();
    }

    public String getDeviceKey() {
        return Settings.Secure.getString(mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 게스트 로그인에 쓰이는 기기 식별자. 처음 한 번 만들어 preferences 에 저장하고 이후로는 저장된 값을 쓴다.
     */
    public synchronized String getGuestUUID() {
        if (mGuestUUID == null) {
            mGuestUUID = PreferencesUtil.getString(PREF_KEY_GUEST_UUID, null);

            if (TextUtils.isEmpty(mGuestUUID)) {
                mGuestUUID = UUID.randomUUID().toString();
                PreferencesUtil.putString(PREF_KEY_GUEST_UUID, mGuestUUID);
            }
        }

        return mGuestUUID;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
