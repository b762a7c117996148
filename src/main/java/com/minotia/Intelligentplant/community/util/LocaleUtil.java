package com.minotia.Intelligentplant.community.util;

import java.util.Locale;

/**
 * Stands in for the app's missing locale helper: the language code sent with community requests.
 */
public class LocaleUtil {

    /**
     * The device language as an ISO 639 code, e.g. "en" or "zh".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
