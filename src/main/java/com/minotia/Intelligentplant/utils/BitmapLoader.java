package com.minotia.Intelligentplant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Stands in for the app's missing picture loader: it decodes a picture file no larger than
 * needed for the screen. Building one records the screen size for later loads.
 */
public class BitmapLoader {

    private static int maxWidth = Integer.MAX_VALUE;
    private static int maxHeight = Integer.MAX_VALUE;

    public BitmapLoader(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        maxWidth = metrics.widthPixels;
        maxHeight = metrics.heightPixels;
    }

    /**
     * Decodes the file, halving its size while it is at least twice the screen's in either
     * direction (a 4000 x 3000 photo on a 1080 x 1920 screen is read at 1000 x 750). Null when
     * the file is no picture.
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
