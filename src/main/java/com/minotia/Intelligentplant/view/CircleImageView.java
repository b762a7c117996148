/*
 * Draws the view's drawable as a disc. onDraw turns whatever drawable is set into a Bitmap through
 * toBitmap, then wraps it in a clamped BitmapShader. The shader's matrix scales and centres the
 * bitmap on the padded content area, and one circle is filled with that shader. Nothing is kept
 * between draws, so every frame builds a new shader, and a new Bitmap as well for drawables that
 * are not bitmaps.
 */
package com.minotia.Intelligentplant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Stands in for the app's missing round image view: it draws its picture cropped to the largest
 * circle that fits the view, scaled to cover it.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Shared by every draw; only its shader changes, and onDraw replaces it each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no picture, or padding that leaves no room, nothing is drawn; super.onDraw is never
        // called, so the ImageView's own drawing of the drawable never happens.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        // Scale the picture so it covers the circle, centred on it.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Example: a 200x100 bitmap in a 100x100 content area with no padding gives radius 50 and
        // scale 100/100 = 1, so x shifts by 50 - 100 = -50 and the circle shows the middle 100x100
        // of the bitmap.
        matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f, centerY - bitmap.getHeight() * scale / 2f);
        // With the cover scale the circle never reaches past the bitmap, so CLAMP only matters at
        // the very edges.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so this takes at least 1x1 and createBitmap
        // never gets a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
