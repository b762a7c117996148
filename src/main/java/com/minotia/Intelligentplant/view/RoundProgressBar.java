/*
 * Each setter stores its value and asks for a redraw. onDraw paints a light grey full ring, then
 * an arc for progress over max in the chosen colour. The max and progress accessors are
 * synchronized and redraw with postInvalidate, so they can be called from a thread other than the
 * UI thread, while the colour setter uses invalidate.
 */
package com.minotia.Intelligentplant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Written for the missing ring progress view of the SC6400 screens: a grey ring with the done part
 * (progress of max) drawn over it clockwise from the top in the progress colour.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progressColor = Color.GREEN;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setCricleProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Capped at the max in force at the time of the call; a later setMax leaves the stored
        // progress as it is.
        this.progress = Math.min(progress, max);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // A max of zero or less draws no arc, which avoids dividing by zero; progress 25 of 100,
        // for example, sweeps 90 degrees clockwise from the top.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
    }
}
