package circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for the circleseekbar library module: a 24-hour dial with a start and an end thumb
 * ("HH:mm"); the arc between them is the on time. Dragging the thumb nearest the touch moves it in
 * 5-minute steps and reports the new start or end time and the interval between them.
 */
public class CircleAlarmTimerView extends View {

    public interface OnTimeChangedListener {
        void onStartTimeChanged(String time);

        void onEndTimeChanged(String time);

        void onIntervalTimeChanged(String time);
    }

    private static final int DAY = 24 * 60;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startMinutes = 0;
    private int endMinutes = 12 * 60;
    private boolean draggingStart;
    private OnTimeChangedListener listener;

    public CircleAlarmTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setStartPosition(String time) {
        startMinutes = minutes(time);
        invalidate();
    }

    public void setEndPosition(String time) {
        endMinutes = minutes(time);
        invalidate();
    }

    private static int minutes(String time) {
        String[] hm = time.split(":");
        return (Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim())) % DAY;
    }

    private static String clock(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The minute of the day at the touch point, midnight at the top, clockwise. */
    private int minutesAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) angle += 360;
        return ((int) Math.round(angle / 360 * DAY / 5) * 5) % DAY;
    }

    private static int distance(int a, int b) {
        int d = Math.abs(a - b) % DAY;
        return Math.min(d, DAY - d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int at = minutesAt(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingStart = distance(at, startMinutes) <= distance(at, endMinutes);
        } else if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (draggingStart) {
            startMinutes = at;
            if (listener != null) listener.onStartTimeChanged(clock(startMinutes));
        } else {
            endMinutes = at;
            if (listener != null) listener.onEndTimeChanged(clock(endMinutes));
        }
        if (listener != null) listener.onIntervalTimeChanged(clock((endMinutes - startMinutes + DAY) % DAY));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(255, 193, 7));
        float from = startMinutes * 360f / DAY - 90;
        canvas.drawArc(oval, from, ((endMinutes - startMinutes + DAY) % DAY) * 360f / DAY, false, paint);
    }
}
