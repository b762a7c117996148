/*
 * Zooms the view itself with a pinch and pans it with one finger while zoomed. Each touch event
 * goes to the ScaleGestureDetector first, whose listener updates the zoom and pivot. onTouchEvent
 * then moves the view by the raw finger delta. lastX/lastY hold the previous single-finger
 * position and become NaN after any multi-finger event, so the first move after a pinch only
 * records a position.
 */
package com.minotia.Intelligentplant.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (1x to 4x) and drags while zoomed.
 */
public class PinchImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    /**
     * Current zoom, kept between 1 and 4 by onScale; panning happens only above 1.
     */
    private float scale = 1f;
    private float lastX, lastY;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture's factor multiplies the running scale and is then clamped: at scale
                // 3.5 a factor of 1.5 gives 5.25, which is cut to 4.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                // Back at 1x the pan offset is cleared, so the unzoomed image sits where it
                // started.
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1) {
            // Raw screen coordinates are used because translating the view shifts the
            // view-relative coordinates along with it; ACTION_DOWN only records where the finger
            // landed.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !Float.isNaN(lastX)) {
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
            }
            lastX = event.getRawX();
            lastY = event.getRawY();
        } else {
            // While two fingers are down, NaN marks the position as stale, so lifting one finger
            // does not jump the view by the distance to an old point.
            lastX = Float.NaN;
            lastY = Float.NaN;
        }
        return true;
    }
}
