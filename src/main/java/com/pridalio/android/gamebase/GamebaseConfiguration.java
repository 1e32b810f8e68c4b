/*
 * Holds the settings the game passes to Gamebase.initialize(); every field is final, so a built
 * configuration never changes. The Builder takes the three required values in its constructor and
 * the optional ones through chained setters, then build() copies them all into a new instance and
 * packs the three popup flags into one UIPopupConfiguration. GamebaseAnalytics reads the app ID,
 * app version and server API version from it, and GamebaseSystemInfo reads the display language
 * code.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.Validate;

/**
 * Gamebase.initialize() 에 전달하는 설정입니다. {@link Builder} 로 만듭니다.
 */
public final class GamebaseConfiguration {
    /**
     * GamebaseSystemInfo also starts its own zone type and API version from these two defaults, so
     * the server address is valid before any configuration is applied.
     */
    public static final String DEFAULT_ZONE_TYPE = "real";
    public static final String DEFAULT_SERVER_API_VERSION = "v1.0";

    private final String mAppId;
    private final String mAppVersion;
    private final String mZoneType;
    private final String mServerApiVersion;
    private final String mStoreCode;
    private final String mDisplayLanguageCode;
    private final UIPopupConfiguration mUIPopupConfiguration;
    private final String mFCMSenderId;
    private final String mTencentAccessId;
    private final String mTencentAccessKey;

    /**
     * SDK 가 띄우는 런칭 상태 팝업과 이용 정지 팝업의 설정입니다. enablePopup 이 false 이면 다른 값과 상관없이
     * 이 팝업들을 띄우지 않습니다. 공지 팝업과 서버 푸시 팝업은 이 설정과 상관없이 띄웁니다.
     */
    public static final class UIPopupConfiguration {
        /**
         * Master switch, checked before the two flags below; with the Builder's defaults it is
         * false, so no launching or ban popup is shown even though both of those flags default to
         * true.
         */
        public final boolean enablePopup;
        public final boolean enableLaunchingStatusPopup;
        public final boolean enableBanPopup;

        private UIPopupConfiguration(boolean enablePopup, boolean enableLaunchingStatusPopup, boolean enableBanPopup) {
            this.enablePopup = enablePopup;
            this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            this.enableBanPopup = enableBanPopup;
        }
    }

    /**
     * Values are copied one by one, so calling setters on the same Builder after build() does not
     * change a configuration already built.
     */
    private GamebaseConfiguration(Builder builder) {
        mAppId = builder.appId;
        mAppVersion = builder.appVersion;
        mZoneType = builder.zoneType;
        mServerApiVersion = builder.serverApiVersion;
        mStoreCode = builder.storeCode;
        mDisplayLanguageCode = builder.displayLanguageCode;
        mUIPopupConfiguration = new UIPopupConfiguration(builder.enablePopup,
                builder.enableLaunchingStatusPopup, builder.enableBanPopup);
        mFCMSenderId = builder.fcmSenderId;
        mTencentAccessId = builder.tencentAccessId;
        mTencentAccessKey = builder.tencentAccessKey;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getZoneType() {
        return mZoneType;
    }

    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * @return 게임이 지정한 표시 언어 코드, 지정하지 않았으면 null (기기 언어를 따름)
     */
    public String getDisplayLanguageCode() {
        return mDisplayLanguageCode;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    public static final class Builder {
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        private String zoneType = DEFAULT_ZONE_TYPE;
        private String serverApiVersion = DEFAULT_SERVER_API_VERSION;
        private String displayLanguageCode;
        /**
         * Popups are off by default: a game must call enablePopup(true), and it can then turn off
         * either kind on its own.
         */
        private boolean enablePopup = false;
        private boolean enableLaunchingStatusPopup = true;
        private boolean enableBanPopup = true;
        private String fcmSenderId;
        private String tencentAccessId;
        private String tencentAccessKey;

        /**
         * @param appId      Gamebase 콘솔의 앱 ID
         * @param appVersion 게임의 클라이언트 버전
         * @param storeCode  스토어 코드 (예: "GG")
         */
        public Builder(@NonNull String appId, @NonNull String appVersion, @NonNull String storeCode) {
            // The three required values are checked here, before any field is set, so build()
            // itself does no checking.
            Validate.notNullOrEmpty(appId, "appId");
            Validate.notNullOrEmpty(appVersion, "appVersion");
            Validate.notNullOrEmpty(storeCode, "storeCode");

            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        /**
         * @param zoneType "alpha", "beta" 또는 "real" (기본값 "real")
         */
        public Builder setZoneType(@NonNull String zoneType) {
            Validate.notNullOrEmpty(zoneType, "zoneType");
            this.zoneType = zoneType.toLowerCase();
            return this;
        }

        public Builder setServerApiVersion(@NonNull String serverApiVersion) {
            Validate.notNullOrEmpty(serverApiVersion, "serverApiVersion");
            this.serverApiVersion = serverApiVersion;
            return this;
        }

        /**
         * Null or empty is accepted: GamebaseSystemInfo.getDisplayLanguageCode() then falls back
         * to the device language.
         */
        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public Builder enablePopup(boolean enable) {
            this.enablePopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            this.enableLaunchingStatusPopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enable) {
            this.enableBanPopup = enable;
            return this;
        }

        public Builder setFCMSenderId(String senderId) {
            this.fcmSenderId = senderId;
            return this;
        }

        public Builder setTencentAccessId(String accessId) {
            this.tencentAccessId = accessId;
            return this;
        }

        public Builder setTencentAccessKey(String accessKey) {
            this.tencentAccessKey = accessKey;
            return this;
        }

        /**
         * Each call returns a new instance, so one Builder can produce several configurations that
         * differ only in the setters called between builds.
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }
    }
}
