package circleseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for the circleseekbar module's small dial: the same 24-hour dial, shown only, not
 * dragged.
 */
public class CircleAlarmTimerViewSmall extends CircleAlarmTimerView {

    public CircleAlarmTimerViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
