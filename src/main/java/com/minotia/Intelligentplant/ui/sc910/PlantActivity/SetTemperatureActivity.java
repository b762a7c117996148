/*
 * Shows a heat range slider that starts at 20 to 35 and copies its low and high ends into two
 * labels as the thumbs move.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;

import hseekbar.MaterialRangeSlider;

public class SetTemperatureActivity extends BaseActivity {
    private MyAcitonBar actionBar;
    private MaterialRangeSlider rangeSlider;
    private TextView startText,endText;

    private void initViews() {
        actionBar = findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Heat");
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_yes_white);
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        startText = findViewById(R.id.tv_start);
        endText = findViewById(R.id.tv_end);
        rangeSlider=findViewById(R.id.price_slider);
        // Each end reports through its own callback, so each label changes only with its own
        // thumb.
        rangeSlider.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int maxValue) {
                endText.setText(maxValue+"");
            }
            @Override
            public void onMinChanged(int minValue) {
                startText.setText(minValue+"");
            }
        });
        // The labels are also set by hand after setStartingMinMax, so they show 20 and 35 even if
        // setting the range does not fire the listener.
        rangeSlider.setStartingMinMax(20,35);
        startText.setText("20");
        endText.setText("35");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_temperature_activity);
        initViews();
    }
}
