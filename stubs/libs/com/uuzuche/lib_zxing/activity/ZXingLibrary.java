package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/**
 * Stand-in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing.activity). Its setup sizes the
 * scanning view, which CaptureFragment does not have, so there is nothing to set up.
 */
public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
