/*
 * Looks up color resource IDs by name through a context that the constructor stores in a static
 * field.
 */
package com.minotia.Intelligentplant.community.util;

import android.content.Context;

public class ColorUtil {
    private static Context appContext;

    public ColorUtil(Context context) {
        if (context != null) {
            appContext = context;
        }
    }

    // 根据字符穿获取颜色资源
    public static int getColorId(String colorName) {
        // Returns 0 until a ColorUtil has been built with a non-null context; getIdentifier also
        // returns 0 for an unknown name.
        if (appContext == null) {
            return 0;
        }
        return appContext.getResources().getIdentifier(colorName, "color",
                appContext.getPackageName());
    }


}
