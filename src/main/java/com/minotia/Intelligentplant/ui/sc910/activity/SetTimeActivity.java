/*
 * Edits the daily light window with a circular timer view whose callbacks keep the start, end and
 * interval strings and their labels in step. onStop writes the three strings to the sc910CacheData
 * preferences and posts PlantSetUpdateBean so PlantSetActivity reloads. Values are loaded from the
 * cache on create and again whenever a SetTimeUpdateBean arrives.
 */
package com.minotia.Intelligentplant.ui.sc910.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import circleseekbar.CircleAlarmTimerView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.sc910.bean.PlantSetUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.SetTimeUpdateBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SetTimeActivity extends BaseActivity {

    private TextView startView, endView, intervalView;
    private CircleAlarmTimerView circleTimerView;
    private MyAcitonBar actionBar;
    /**
     * Held as HH:MM strings; loadCachedValues replaces these initial values in onCreate, and
     * onStop saves whatever they hold then.
     */
    String
            lightStartTime = "00:00",
            lightEndTime = "12:00",
            lightIntervalTime = "12:00";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets a SetTimeUpdateBean reload the cache through onEventMainThread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.set_time_activity);
        initViews();
        loadCachedValues();
    }

    @Subscribe
    public void onEventMainThread(SetTimeUpdateBean updateBean) {
        loadCachedValues();
    }

    /**
     * Falls back to 19:00, 07:00 and 12:00 when keys are absent, the same defaults
     * PlantSetActivity shows; the circle view gets the start and end positions so its arcs match
     * the labels.
     */
    private void loadCachedValues() {
        SharedPreferences preferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
        lightStartTime = preferences.getString("lightStartTime", "19:00");
        lightEndTime = preferences.getString("lightEndTime", "07:00");
        lightIntervalTime = preferences.getString("lightIntervalTime", "12:00");
        if (lightStartTime.equals("")) {
            startView.setText(lightStartTime);
            endView.setText(lightEndTime);
            intervalView.setText(lightIntervalTime);
            circleTimerView.setStartPosition(lightStartTime);
            circleTimerView.setEndPosition(lightEndTime);
        } else {
            startView.setText(lightStartTime);
            endView.setText(lightEndTime);
            intervalView.setText(lightIntervalTime);
            circleTimerView.setStartPosition(lightStartTime);
            circleTimerView.setEndPosition(lightEndTime);
        }

    }

    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("");
        actionBar.setPost("Post");
        startView = (TextView) findViewById(R.id.start);
        endView = (TextView) findViewById(R.id.end);
        intervalView = (TextView) findViewById(R.id.tv_time);
        circleTimerView = (CircleAlarmTimerView) findViewById(R.id.circletimerview);
        // The view reports the interval itself; this screen never computes it from the start and
        // end times.
        circleTimerView.setOnTimeChangedListener(new CircleAlarmTimerView.OnTimeChangedListener() {
            @Override
            public void onStartTimeChanged(String time) {
                startView.setText(time);
                lightStartTime = time;
            }

            @Override
            public void onEndTimeChanged(String time) {
                endView.setText(time);
                lightEndTime = time;
            }

            @Override
            public void onIntervalTimeChanged(String time) {
                intervalView.setText(time);
                lightIntervalTime = time;
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // commit writes synchronously, so the values are stored before PlantSetUpdateBean makes
        // PlantSetActivity read them back; every stop saves, including leaving the screen without
        // pressing Post.
        SharedPreferences preferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lightStartTime", lightStartTime);
        editor.putString("lightEndTime", lightEndTime);
        editor.putString("lightIntervalTime", lightIntervalTime);
        editor.commit();
        EventBus.getDefault().post(new PlantSetUpdateBean());
    }
}
