package com.pridalio.android.gamebase.base.push;

import java.util.Locale;

public class PushUtil {

    /**
     * The language of the device locale, e.g. "ko" or "en", used when the game gives none.
     */
    public static String getDefaultPushLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
