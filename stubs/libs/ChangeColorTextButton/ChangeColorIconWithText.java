package ChangeColorTextButton;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Stand-in for the ChangeColorTextButton module's tab indicator: a label whose colour fades from
 * grey (alpha 0) to white (alpha 1) with setIconAlpha, as the selected tab lights up on green.
 */
public class ChangeColorIconWithText extends AppCompatTextView {
    public ChangeColorIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setIconAlpha(0);
    }

    public void setIconAlpha(float alpha) {
        int grey = 0x75, level = (int) (grey + (0xff - grey) * alpha);
        setTextColor(Color.rgb(level, level, level));
    }
}
