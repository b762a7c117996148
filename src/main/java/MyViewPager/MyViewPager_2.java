/*
 * ViewPager whose swiping can be switched off at runtime through setScrollble, while its child
 * views keep working.
 */
package MyViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager_2 extends ViewPager {
    /**
     * Starts true, so the pager behaves like a plain ViewPager until setScrollble(false) is
     * called.
     */
    private boolean scrollable = true;

    public MyViewPager_2(Context context) {
        super(context);
    }

    public MyViewPager_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off, the event is consumed here and not passed to ViewPager, so no
        // drag or page change can begin.
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, touches are not intercepted, so children keep receiving them.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
