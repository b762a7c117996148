package hseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the hseekbar library module: a horizontal range slider over 0-100 with a low and a
 * high thumb. Dragging moves the thumb nearest the touch and reports its value.
 */
public class MaterialRangeSlider extends View {

    public interface RangeSliderListener {
        void onMaxChanged(int maxValue);

        void onMinChanged(int minValue);
    }

    private static final int RANGE = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minValue = 0;
    private int maxValue = RANGE;
    private boolean draggingMin;
    private RangeSliderListener listener;

    public MaterialRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeSliderListener(RangeSliderListener listener) {
        this.listener = listener;
    }

    public void setStartingMinMax(int min, int max) {
        minValue = min;
        maxValue = max;
        invalidate();
    }

    private float x(int value) {
        float pad = getHeight() / 2f;
        return pad + (getWidth() - 2 * pad) * value / RANGE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pad = getHeight() / 2f;
        int value = Math.round((event.getX() - pad) / Math.max(1, getWidth() - 2 * pad) * RANGE);
        value = Math.max(0, Math.min(RANGE, value));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingMin = Math.abs(value - minValue) <= Math.abs(value - maxValue);
        }
        if (draggingMin) {
            minValue = Math.min(value, maxValue);
            if (listener != null) listener.onMinChanged(minValue);
        } else {
            maxValue = Math.max(value, minValue);
            if (listener != null) listener.onMaxChanged(maxValue);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(y / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x(0), y, x(RANGE), y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(x(minValue), y, x(maxValue), y, paint);
        canvas.drawCircle(x(minValue), y, y * 0.8f, paint);
        canvas.drawCircle(x(maxValue), y, y * 0.8f, paint);
    }
}
