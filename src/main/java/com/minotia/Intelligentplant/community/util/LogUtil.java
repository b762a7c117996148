/*
 * Writes messages at Android's error level while enabled is true, and can split long strings into
 * several entries.
 */
package com.minotia.Intelligentplant.community.util;

import android.util.Log;

public class LogUtil {

    public static boolean enabled;

    static {
        enabled = true;
    }

    /**
     * len must be positive. Example: for 250 characters with len 100, it logs 100 characters,
     * recurses on the remaining 150, then logs 100 and finally 50.
     */
    public static void logLong(String str, int len, String tag) {
        if (str.length() > len) {
            LogUtil.log(tag, str.substring(0, len));
            if (str.length() - len > len) {
                logLong(str.substring(len, str.length()), len, tag);
            } else {
                LogUtil.log(tag, str.substring(len, str.length()));
            }
        } else {
            LogUtil.log(tag, str);
        }
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

}
