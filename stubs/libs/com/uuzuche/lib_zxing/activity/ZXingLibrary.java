package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing.activity): keeps the screen's
 * metrics, which the scanning view is sized against.
 */
public class ZXingLibrary {

    static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
