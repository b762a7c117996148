/*
 * Lets the user choose, with two sliders, how many times a day to water and for how many minutes.
 * Values are kept as strings, loaded from the sc910CacheData preferences on create and updated by
 * the sliders' callbacks. onStop writes them back and then posts PlantSetUpdateBean so
 * PlantSetActivity reloads.
 */
package com.minotia.Intelligentplant.ui.sc910.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.sc910.bean.PlantSetUpdateBean;

import org.greenrobot.eventbus.EventBus;

public class WaterSetActivity extends BaseActivity {

    private MyAcitonBar actionBar;
    private TextView timesValueView, minutesValueView;
    private SeekBar timesSeekBar, minutesSeekBar;

    /**
     * Defaults that loadSavedValues replaces; PlantSetActivity later parses them as whole numbers
     * and refuses a watering count of 0.
     */
    private String waterTimes="3", waterMinutes="5";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_set_activity);
        initViews();
        // Must follow initViews: the labels and fields are filled from the sliders set up there,
        // and SeekBar calls onProgressChanged only when the progress actually changes.
        loadSavedValues();
    }

    private void loadSavedValues() {
        SharedPreferences preferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
        // setProgress clamps to the slider's range, and the fields are read back from the sliders
        // below, so a stored value outside the range is replaced by the clamped one; stored text
        // must parse as an int or parseInt throws.
        timesSeekBar.setProgress(Integer.parseInt(preferences.getString("waterTimes", "3")));
        minutesSeekBar.setProgress(Integer.parseInt(preferences.getString("waterMinutes", "5")));
        waterTimes = timesSeekBar.getProgress() + "";
        timesValueView.setText(waterTimes);
        waterMinutes = minutesSeekBar.getProgress() + "";
        minutesValueView.setText(waterMinutes);

    }

    private void initViews() {
        actionBar = (MyAcitonBar)findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Water");
        timesValueView = (TextView)findViewById(R.id.tv_times);
        minutesValueView = (TextView)findViewById(R.id.tv_minutes);
        timesSeekBar = (SeekBar)findViewById(R.id.sb_times);
        minutesSeekBar = (SeekBar)findViewById(R.id.sb_minutes);
        // Fires for user drags and for setProgress calls that change the value, keeping label and
        // field in step.
        timesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timesValueView.setText(progress + "");
                waterTimes = progress + "";
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        minutesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minutesValueView.setText(progress + "");
                waterMinutes = progress + "";
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // commit writes synchronously, so PlantSetActivity reads the new values when the event
        // below reloads it; every stop saves, not only an explicit confirm.
        SharedPreferences preferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("waterTimes", waterTimes);
        editor.putString("waterMinutes", waterMinutes);
        editor.commit();
        EventBus.getDefault().post(new PlantSetUpdateBean());
    }
}
