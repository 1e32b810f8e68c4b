/*
 * Loads localized dialog strings from a raw JSON resource into one process-wide instance and
 * returns one language's set when asked. initialize replaces the loaded map and the display
 * language together, and the three setters change one language preference each. getLanguageSet
 * tries the display, device and console codes, then "en", and returns the first one present in the
 * map. When loading fails or no candidate matches, callers get an empty LanguageSet whose strings
 * are all null rather than an exception.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 가 보여주는 팝업/토스트의 다국어 문구를 관리합니다.
 * 문구는 raw 리소스 localizedstring(JSON: 언어 코드 -> 문구 목록)에서 읽습니다.
 * 표시 언어는 디스플레이 언어, 단말 언어, 콘솔 기본 언어 순으로 리소스에 있는 것을 고르고,
 * 없으면 영어({@link #DEFAULT_LANGUAGE_CODE})를 사용합니다.
 */
public final class DisplayLanguage {
    private static final String TAG = "DisplayLanguage";

    public static final String DEFAULT_LANGUAGE_CODE = "en";

    /**
     * 한 언어의 문구 목록입니다. (필드 이름은 localizedstring 의 키와 같습니다.)
     */
    public static final class LanguageSet {
        public String common_ok_button;
        public String common_close_button;
        public String launching_maintenance_title;
        public String launching_maintenance_detail_button;
        public String launching_update_required_title;
        public String launching_update_now_button;
        public String android_launching_market_app_not_exist_message;
        public String ban_title;
        public String ban_contact_button;
    }

    /**
     * INSTANCE is created the first time getInstance touches this holder class, and class
     * initialization creates it only once even when several threads call getInstance.
     */
    private static class Singleton {
        private static final DisplayLanguage INSTANCE = new DisplayLanguage();
    }

    public static DisplayLanguage getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Keys are the language codes at the top level of the JSON. The map is changed only inside
     * initialize, under the same instance lock that the setters and getLanguageSet use.
     */
    private final Map<String, LanguageSet> mLanguageSets = new HashMap<>();
    private String mDisplayLanguageCode;
    private String mDeviceLanguageCode;
    private String mConsoleLanguageCode;

    private DisplayLanguage() {}

    /**
     * 다국어 리소스를 읽고 디스플레이 언어를 지정합니다.
     * @param context 리소스를 읽을 컨텍스트
     * @param displayLanguageCode 게임이 지정한 디스플레이 언어 (null 이면 단말/콘솔 언어를 따름)
     */
    public static void initialize(Context context, String displayLanguageCode) {
        DisplayLanguage instance = getInstance();
        // The resource is read and parsed before the lock is taken, so readers are not blocked
        // during file I/O; only the swap below is synchronized.
        Map<String, LanguageSet> languageSets = loadLanguageSets(context);
        synchronized (instance) {
            // Clearing first means a second initialize drops any language missing from the new
            // load, and a failed load leaves the map empty.
            instance.mLanguageSets.clear();
            instance.mLanguageSets.putAll(languageSets);
            // A null display code is stored as given; getLanguageSet skips null or empty codes and
            // moves on to the next candidate.
            instance.mDisplayLanguageCode = displayLanguageCode;
        }
        Logger.d(TAG, "initialize(" + displayLanguageCode + "), languages: " + languageSets.keySet());
    }

    public synchronized void setDisplayLanguageCode(String languageCode) {
        mDisplayLanguageCode = languageCode;
    }

    public synchronized void setDeviceLanguageCode(String languageCode) {
        mDeviceLanguageCode = languageCode;
    }

    public synchronized void setConsoleLanguageCode(String languageCode) {
        mConsoleLanguageCode = languageCode;
    }

    /**
     * @return 현재 표시 언어의 문구 목록. 초기화 전에는 문구가 비어 있는 목록
     */
    public static LanguageSet getLanguageSet() {
        DisplayLanguage instance = getInstance();
        synchronized (instance) {
            // Example: display "ja" not loaded and device "ko" loaded gives the "ko" set; with
            // neither loaded and no console code, "en" is used; if "en" is also missing, the loop
            // falls through.
            String[] candidates = {
                    instance.mDisplayLanguageCode,
                    instance.mDeviceLanguageCode,
                    instance.mConsoleLanguageCode,
                    DEFAULT_LANGUAGE_CODE
            };
            for (String code : candidates) {
                if (!TextUtils.isEmpty(code) && instance.mLanguageSets.containsKey(code)) {
                    return instance.mLanguageSets.get(code);
                }
            }
        }

        // Reached before initialize and also when every candidate, "en" included, is absent from
        // the loaded map.
        Logger.w(TAG, "No language set is loaded. Call DisplayLanguage.initialize() first.");
        return new LanguageSet();
    }

    private static Map<String, LanguageSet> loadLanguageSets(Context context) {
        Type type = new TypeToken<Map<String, LanguageSet>>() {}.getType();
        try (Reader reader = new InputStreamReader(
                context.getResources().openRawResource(R.raw.localizedstring), "UTF-8")) {
            // Gson returns null for an empty resource, and a malformed one throws a
            // RuntimeException that the catch below logs; both cases end in an empty map.
            Map<String, LanguageSet> languageSets = new Gson().fromJson(reader, type);
            if (languageSets != null) {
                return languageSets;
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "Failed to load the localized strings: " + e);
        }
        return new HashMap<>();
    }
}
