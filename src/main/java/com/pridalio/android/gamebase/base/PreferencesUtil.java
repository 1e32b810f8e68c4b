/*
 * Stores SDK values in one process-wide SharedPreferences file named by initialize. Every getter
 * and setter goes through getPreferences, which throws IllegalStateException until initialize has
 * run, so initialize must come first. Calling initialize again switches all later calls to the
 * newly named file.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 의 값을 {@link SharedPreferences} 에 저장하고 읽습니다.
 * {@link #initialize(Context, String)} 로 지정한 이름의 SharedPreferences 를 사용합니다.
 */
public final class PreferencesUtil {

    private static SharedPreferences sPreferences;

    private PreferencesUtil() {}

    /**
     * @param context 앱 컨텍스트
     * @param name SharedPreferences 이름
     */
    public static synchronized void initialize(Context context, String name) {
        Validate.notNull(context, "context");
        Validate.notNullOrEmpty(name, "name");
        sPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences getPreferences() {
        if (sPreferences == null) {
            throw new IllegalStateException("PreferencesUtil is not initialized. Call PreferencesUtil.initialize() first.");
        }
        return sPreferences;
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after this already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
