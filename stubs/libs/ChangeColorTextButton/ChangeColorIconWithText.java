package ChangeColorTextButton;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Stand-in for the ChangeColorTextButton module's tab indicator: a label whose colour fades from
 * grey (alpha 0) to green (alpha 1) with setIconAlpha, as the selected tab lights up.
 */
public class ChangeColorIconWithText extends AppCompatTextView {
    public ChangeColorIconWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setIconAlpha(0);
    }

    public void setIconAlpha(float alpha) {
        int grey = 0x99, r = 0x4c, g = 0xaf, b = 0x50;
        setTextColor(Color.rgb((int) (grey + (r - grey) * alpha), (int) (grey + (g - grey) * alpha), (int) (grey + (b - grey) * alpha)));
    }
}
