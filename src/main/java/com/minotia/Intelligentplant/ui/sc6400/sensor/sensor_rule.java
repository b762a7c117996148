/*
 * Shows a sensor rule screen where a seek bar's position is echoed as a percentage label beside
 * two switches, and the action bar's Save button closes the screen.
 */
package com.minotia.Intelligentplant.ui.sc6400.sensor;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;

import switchbutton.SwitchButton;

public class sensor_rule extends BaseActivity {
    private MyAcitonBar actionBar;
    SwitchButton primarySwitch;
    SwitchButton secondarySwitch;
    TextView sdMaxText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_rule);
        actionBar=(MyAcitonBar) this.findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Sensor rule");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Save");
        // Save calls finish() directly, returning to the screen that started this one.
        actionBar.setPostClickListner(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        primarySwitch=(SwitchButton)findViewById(R.id.btn_switch);
        secondarySwitch=(SwitchButton)findViewById(R.id.btn_switch1);
        sdMaxText=(TextView)findViewById(R.id.sdmax);
        SeekBar sb_sd=(SeekBar)findViewById(R.id.sb_sd);
        sb_sd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, whether from the user's drag or from
                // code. A progress of 35 reads "35%".
                sdMaxText.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
