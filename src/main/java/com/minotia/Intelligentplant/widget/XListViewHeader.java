/*
 * Header row for XListView whose visible part is a container with an explicit height, 0 at start,
 * which XListView changes as the user pulls down and animates back on release. setState swaps
 * between an arrow with a hint and a progress bar. It rotates the arrow up on entering the ready
 * state and back down on returning to normal. A call with the current state returns at once, so
 * the drag code can call setState on every move event.
 */
package com.minotia.Intelligentplant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;
    /**
     * Starts as STATE_NORMAL, matching the arrow's unrotated angle.
     */
    private int state = 0;
    private LinearLayout container;
    private ImageView arrow;
    private TextView hintText;
    private ProgressBar progressBar;
    private Animation rotateUp;
    private Animation rotateDown;
    private final int rotateDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Height 0 keeps the header hidden until a pull sets a positive height.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);

        addView(container, layoutParams);
        // Keeps the container at the bottom edge of this layout.
        setGravity(Gravity.BOTTOM);
        // Searches this view's tree, which now includes the container added above.
        arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = ((TextView) findViewById(R.id.xlistview_header_hint_textview));
        progressBar = ((ProgressBar) findViewById(R.id.xlistview_header_progressbar));


        // The arrow turns about its centre. fillAfter holds the final angle until the next
        // animation or clearAnimation.
        rotateUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUp.setDuration(rotateDuration);
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDown.setDuration(rotateDuration);
        rotateDown.setFillAfter(true);
    }

    public int getVisiableHeight() {
        // Returns the last laid-out height, so a height set by setVisiableHeight is seen here only
        // after the next layout pass.
        return container.getHeight();
    }

    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        if (state == STATE_REFRESHING) {
            // Refreshing hides the arrow and stops any rotation; every other state shows the arrow
            // and hides the progress bar.
            arrow.clearAnimation();
            arrow.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // Leaving ready plays the arrow back down; leaving refreshing clears the animation
                // so the arrow shows at its unrotated angle.
                if (this.state == STATE_READY) {
                    arrow.startAnimation(rotateDown);
                }
                if (this.state == STATE_REFRESHING) {
                    arrow.clearAnimation();
                }
                hintText.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (this.state != STATE_READY) {
                    // Drops any rotation still held from before, so the up rotation starts
                    // cleanly.
                    arrow.clearAnimation();
                    arrow.startAnimation(rotateUp);
                    hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_REFRESHING:
                hintText.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                break;
        }

        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Clamping to 0 lets drags and scroll-back animations overshoot without setting a negative
        // layout height.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.container.getLayoutParams();
        layoutParams.height = height;
        this.container.setLayoutParams(layoutParams);
    }
}
