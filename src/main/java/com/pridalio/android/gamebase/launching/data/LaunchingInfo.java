/*
 * Holds the launching data as nested objects: the launching status, app settings such as URLs,
 * server info and IdP settings, notice, maintenance and client alert info, plus per-product app
 * keys and per-store IAP ids. The public getters walk these nested objects to hand out single
 * values. Most nested objects start as empty instances, so on a freshly built object the getters
 * return null fields instead of throwing. getAppKey and getIapId return an empty string instead of
 * null when nothing matches.
 */
package com.pridalio.android.gamebase.launching.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are package-private or private and reached only through the getters below.
 */
public class LaunchingInfo extends ValueObject {

    /*
     * 각 TC Product 종류 타입
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TCPRODUCT_TYPE_GAMEBASE, TCPRODUCT_TYPE_TCLAUNCHING, TCPRODUCT_TYPE_IAP, TCPRODUCT_TYPE_PUSH})
    public @interface TcProductType {}
    
    /**
     * Possible values of getAppTypeCode(); nothing in this class compares against them.
     */
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";
    public static final String APP_TYPE_CODE_REAL = "REAL";

    /**
     * Product names that getAppKey understands, matched ignoring case, so "IAP" and "iap" both
     * select the iap entry.
     */
    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_PUSH = "push";

    private static final class Launching {

        private static final class App {
            private static final class Install {
                public String url;
            }

            private static final class AccessInfo {
                public String serverAddress;
                public String csInfo;
            }

            private static final class RelatedUrls {
                public String termsUrl;
                public String personalInfoCollectionUrl;
                public String csUrl;
                public String punishRuleUrl;
            }

            /**
             * Returned unchanged by getAppTypeCode().
             */
            String typeCode;

            /*
             * 아이템인증서버정보
             */
            @NonNull
            AccessInfo accessInfo = new AccessInfo();

            /*
             * 정책 URL 정보
             */
            @NonNull
            RelatedUrls relatedUrls = new RelatedUrls();

            /*
             * 다운로드 URL 정보
             */
            @NonNull
            Install install = new Install();

            /*
             * 다국정 IdP에 대한 설정값 정보
             */
            @NonNull
            Map<String, Object> idP = new HashMap<>();
        }

        /**
         * Can be swapped through the deprecated setStatus.
         */
        @NonNull
        LaunchingStatus status = new LaunchingStatus();

        @NonNull
        App app = new App();

        /*
         * Notice 팝업 정보
         */
        @Nullable
        LaunchingNoticeInfo notice;

        /*
         * 점검 정보
         */
        @NonNull
        LaunchingMaintenanceInfo maintenance = new LaunchingMaintenanceInfo();

        /*
         * TCGB Client 구동 얼럿 설정
         */
        @Nullable
        LaunchingTcgbClient tcgbClient = new LaunchingTcgbClient();
    }

    private static final class TcIapInfo {
        String id;
        String storeCode;
        String name;
    }

    private static final class TcProduct {
        private static final class TcProductAppKeyInfo {
            String appKey;
        }

        /*
         * Gamebase App key
         */
        TcProductAppKeyInfo gamebase;

        /*
         * TC Launching App Key
         */
        TcProductAppKeyInfo tcLaunching;

        /*
         * IAP App Key
         */
        TcProductAppKeyInfo iap;

        /*
         * Push App Key
         */
        TcProductAppKeyInfo push;
    }

    /**
     * Stays non-null unless replaced, so the getters dereference it without checks.
     */
    @NonNull
    Launching launching = new Launching();

    /**
     * Each per-product entry inside may be null; getAppKey checks each one before reading its key.
     */
    @NonNull
    TcProduct tcProduct = new TcProduct();

    /**
     * Null means no store entries; getIapId treats that the same as no match.
     */
    @Nullable
    List<TcIapInfo> tcIap;

    @NonNull
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    @Deprecated
    public void setStatus(@NonNull LaunchingStatus status) {
        this.launching.status = status;
    }

    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    /**
     * Returns the map itself, not a copy, so changes made by the caller show up here.
     */
    public Map<String, Object> getIdpInfo() {
        return launching.app.idP;
    }

    /**
     * Gives null when the key is absent, because it delegates to Map.get.
     */
    public Object getIdpInfo(String key) {
        return launching.app.idP.get(key);
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }

    /**
     * True exactly when getNoticeInfo() would return non-null.
     */
    public boolean hasNoticeInfo() {
        return launching.notice != null;
    }

    /**
     * TCProduct별 AppKey 반환
     *
     * @param productType
     * @return AppKey
     */
    public String getAppKey(@NonNull String productType) {
        // Picks the product by name. For example, "Push" takes the push branch. An unknown name,
        // or a product entry that is null, falls through to "". A present entry whose appKey is
        // unset still returns null.
        if (productType.equalsIgnoreCase(TCPRODUCT_TYPE_GAMEBASE)) {
            if (null != tcProduct.gamebase) {
                return tcProduct.gamebase.appKey;
            }
        } else if (productType.equalsIgnoreCase(TCPRODUCT_TYPE_TCLAUNCHING)) {
            if (null != tcProduct.tcLaunching) {
                return tcProduct.tcLaunching.appKey;
            }
        } else if (productType.equalsIgnoreCase(TCPRODUCT_TYPE_IAP)) {
            if (null != tcProduct.iap) {
                return tcProduct.iap.appKey;
            }
        } else if (productType.equalsIgnoreCase(TCPRODUCT_TYPE_PUSH)) {
            if (null != tcProduct.push) {
                return tcProduct.push.appKey;
            }
        }
        return "";
    }

    /**
     * 스토어별 IAP ID 반환
     *
     * @param storeCode
     * @return iap id
     */
    public String getIapId(@NonNull String storeCode) {
        // Scans in list order and returns the first entry whose storeCode equals the argument
        // ignoring case. For example, "gg" matches an entry stored as "GG". A null list or no
        // match gives "".
        if (tcIap != null) {
            for (TcIapInfo store : tcIap) {
                if (store.storeCode.equalsIgnoreCase(storeCode)) {
                    return store.id;
                }
            }
        }

        return "";
    }

    /**
     * Reads the install URL nested under the app settings.
     */
    public String getMarketUrl() {
        return this.launching.app.install.url;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return this.launching.maintenance;
    }

    public String getCsInfo() {
        return this.launching.app.accessInfo.csInfo;
    }

    public String getCsUrl() {
        return this.launching.app.relatedUrls.csUrl;
    }

    /**
     * Returned as is and may be null.
     */
    public LaunchingTcgbClient getTcgbClient() {
        return launching.tcgbClient;
    }

}
