/*
 * Drives a SpringView through a pull-to-refresh gesture with synthetic touch events. It checks the
 * default header's title and progress bar at each stage, and that the listener's onRefresh runs on
 * release. The view is built, measured and laid out by hand at 480x800, so the header exists and
 * has a height before any touch arrives.
 */
package com.liaoinstan.springview.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.liaoinstan.springview.R;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultHeaderTest {

    private boolean refreshed;

    /**
     * Each event uses the current time as both down and event time at x 10, goes through
     * dispatchTouchEvent as a real touch would, and is then recycled.
     */
    private void touch(SpringView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullPastHeaderAsksToReleaseThenRefreshesUntilFinished() {
        Activity activity = Robolectric.setupActivity(com.velridor.MainActivity.class);
        SpringView springView = new SpringView(activity);
        springView.addView(new View(activity));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                refreshed = true;
            }

            @Override
            public void onLoadmore() {
            }
        });
        springView.setHeader(new d(activity));
        springView.setFooter(new c_2(activity));
        springView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        springView.layout(0, 0, 480, 800);
        TextView title = springView.findViewById(R.id.default_header_title);
        View progress = springView.findViewById(R.id.default_header_progressbar);

        touch(springView, MotionEvent.ACTION_DOWN, 100);
        // A 300 px drag down pulls the header far enough that the title shows the release prompt
        // before the finger lifts.
        touch(springView, MotionEvent.ACTION_MOVE, 400);
        assertEquals(activity.getString(R.string.Loosentherefreshdata), title.getText().toString());
        touch(springView, MotionEvent.ACTION_UP, 400);
        assertTrue(refreshed);
        assertEquals(activity.getString(R.string.Refreshing), title.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Finishing the refresh hides the progress bar and scrolls the view back to its rest
        // position, scrollY 0.
        springView.onFinishFreshAndLoad();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(0, springView.getScrollY());
    }
}
