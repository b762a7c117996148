package com.minotia.Intelligentplant.community.config;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.minotia.Intelligentplant.domain.Aes;

/**
 * Stands in for the app's missing screen-size helpers; all results are in pixels.
 */
public class DensityUtils {

    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    public static int dpToPx(Activity activity, Context context, int dp) {
        return Aes.dip2px(context, dp);
    }

    /**
     * The screen width less a margin of marginDp (the lists' side padding): on a 1080 px wide
     * screen at density 3, 44 dp leaves 1080 - 132 = 948.
     */
    public static int getContentWidth(Activity activity, Context context, float marginDp) {
        return getScreenWidth(activity) - Aes.dip2px(context, marginDp);
    }
}
