/*
 * A touch anywhere on the view becomes an angle measured from the top centre, which is mapped onto
 * the progress range. setProgress clamps that value and invalidates, and onDraw paints a light
 * grey full ring with a green arc over it, then reports the value to the registered callback. The
 * callback therefore fires on every redraw, not only when the user changes the value.
 */
package com.minotia.Intelligentplant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Written for the missing round seek bar of the SC6400 set screens: a ring on which a touch sets
 * the progress (0 to 120, clockwise from the top). Each draw hands the progress to the
 * OnDrawCallback in a Bundle under "Progress".
 */
public class CircleSeekBar extends View {
    public interface OnDrawCallback {
        void onDraw(Bundle data);
    }

    private static final int MAX = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private OnDrawCallback callback;
    private int progress;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnDrawCallbackListener(OnDrawCallback callback) {
        this.callback = callback;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values outside 0..MAX, whether from a touch or from code, are pinned to the nearer end.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // atan2(dx, -dy) measures clockwise from straight up: a touch right of centre gives 90,
        // one below gives 180 and one to the left gives -90.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // Negative angles are wrapped into 180..360; for example -90 becomes 270, and 270 / 360 *
        // 120 = 90.
        setProgress((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * MAX));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the oval is inset by a full stroke on each
        // side, so the ring stays inside the view.
        float stroke = getWidth() / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        if (callback != null) {
            Bundle data = new Bundle();
            data.putInt("Progress", progress);
            callback.onDraw(data);
        }
    }
}
