/*
 * Shows a grow plan held in the sc910CacheData preferences and sends it to the plant device over
 * the shared BLE connection in control. The plan covers the dates, the light window and interval,
 * and the watering count and minutes. Tapping a row opens an editor screen; SetTimeActivity and
 * WaterSetActivity write the cache when they stop and post PlantSetUpdateBean, which makes this
 * screen reload. Post builds two hex payloads into control.connection.function0x68 and
 * function0x5A and starts the light timer write. The status listener then sends the water timer
 * and, once that succeeds, stores the plan and both payloads in the device database and posts
 * refresh events.
 */
package com.minotia.Intelligentplant.ui.sc910.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.BleController;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.sc910lighttimer;
import com.minotia.Intelligentplant.domain.sc910plant;
import com.minotia.Intelligentplant.domain.sc910watertimer;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.FixPlantActivityUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.PlantSetUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.control;
import com.velridor.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlantSetActivity extends BaseActivity implements View.OnClickListener {

    private MyAcitonBar actionBar;
    private LinearLayout timeLayout, lightLayout, waterLayout;

    /**
     * Post reads the dates, light-on time, watering count and minutes back from these views, so
     * their current text is what goes into the payloads.
     */
    private TextView startDateView, startTimeView, endDateView, endTimeView, lightOnTimeView, lightOffTimeView, waterCountView, waterIntervalView;

    /**
     * lightIntervalTime has no view of its own and holds an HH:MM string from the cache; plantMac
     * comes from the intent and keys the database rows, and seedName names the stored plant.
     */
    private String lightIntervalTime = "", plantMac = "", seedName = "";
    /**
     * Created on each Post; each way the send ends (bad date, zero count, a refused timer write or
     * the final success) dismisses it.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the PlantSetUpdateBean posted by the editor screens reach
        // onEventMainThread below.
        EventBus.getDefault().register(this);
        setContentView(R.layout.plant_set_activity_list);
        // initViews must run before loadCachedData, which writes into the views it looks up.
        initViews();
        readArguments();
        loadCachedData();
        // Puts this screen's listener on the shared connection, so device replies from here on
        // drive the write steps below.
        registerControlCallback();

    }

    /**
     * Posted by SetTimeActivity and WaterSetActivity in onStop, so returning from an editor shows
     * what the user just chose.
     */
    @Subscribe
    public void onEventMainThread(PlantSetUpdateBean bean) {
        loadCachedData();
    }

    /**
     * Device status messages drive the write sequence: each OK message starts the next write.
     * Every ERROR message shows a toast; a refused timer write also closes the loading dialog.
     */
    private void registerControlCallback() {
        control.connection.setStatusListener(new BleController.StatusListener() {
            @Override
            public void onMessage(String message) {
                // Clear chain: a cleared light timer leads to clearing the water timer, and that
                // leads to startGetTime.
                if (message.equals("CLEAR_LIGHT_TIMER_OK")) {
                    logDebug("CLEAR_LIGHT_TIMER_OK");
                    control.connection.startClearWaterTimer();
                }

                if (message.equals("CLEAR_LIGHT_TIMER_ERROR")) {
                    showToastMessage("CLEAR_LIGHT_TIMER_ERROR");
                }
                if (message.equals("CLEAR_WATER_TIMER_OK")) {
                    logDebug("CLEAR_WATER_TIMER_OK");
                    control.connection.startGetTime();
                }
                if (message.equals("CLEAR_WATER_TIMER_ERROR")) {
                    showToastMessage("CLEAR_WATER_TIMER_ERROR");
                }

                // Second step of Post: with the light payload accepted, the water payload already
                // stored in function0x5A is written next, and the dialog stays open.
                if (message.equals("SET_LIGHT_TIMER_OK")) {
                    logDebug("SET_LIGHT_TIMER_OK");
                    control.connection.startWriteWaterTimer();
                }
                if (message.equals("SET_LIGHT_TIMER_ERROR")) {
                    showToastMessage("SET_LIGHT_TIMER_ERROR");
                    progressDialog.dismiss();
                }
                if (message.equals("SET_WATER_TIMER_OK")) {
                    logDebug("SET_WATER_TIMER_OK");
                    logDebug("================================设置定时器Success");
                    control.connection.startGetTime();
                    // The dates are read from the views here, before savePlantData reloads those
                    // views from the cache.
                    control.savePlant(PlantSetActivity.this, control.connection.device, seedName, startDateView.getText().toString(), endDateView.getText().toString());
                    // Writes the plant row and both timer rows, whose timer1 fields take the two
                    // payloads the device just accepted.
                    savePlantData();
                    // Lets other screens that subscribe to these events refresh from the updated
                    // data.
                    EventBus.getDefault().post(new ControlUpdateBean());
                    EventBus.getDefault().post(new FixPlantActivityUpdateBean());

                    progressDialog.dismiss();
                }
                if (message.equals("SET_WATER_TIMER_ERROR")) {
                    showToastMessage("SET_WATER_TIMER_ERROR");
                    progressDialog.dismiss();
                }
                // Matched exactly, including the double space.
                if (message.equals("get  lighttimer OK")) {
                    showToastMessage("get  lighttimer OK");
                }
            }
        });
    }

    /**
     * Each key falls back to a default when absent, so a first visit shows a 19:00 to 07:00 light
     * window with a 12:00 interval and 3 waterings of 5 minutes.
     */
    private void loadCachedData() {
        SharedPreferences preferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
        startDateView.setText(preferences.getString("startDate", "04/18/2017"));
        startTimeView.setText(preferences.getString("startTime", "08:00"));
        endDateView.setText(preferences.getString("endDate", "05/31/2017"));
        endTimeView.setText(preferences.getString("endTime", "08:00"));
        lightOnTimeView.setText(preferences.getString("lightStartTime", "19:00"));
        lightOffTimeView.setText(preferences.getString("lightEndTime", "07:00"));
        lightIntervalTime = preferences.getString("lightIntervalTime", "12:00");
        waterCountView.setText(preferences.getString("waterTimes", "3"));
        waterIntervalView.setText(preferences.getString("waterMinutes", "5"));
    }

    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("CustomPlant");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Post");
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before any checks, so each early return below must dismiss it.
                progressDialog = LoadingDialog.showLoading(PlantSetActivity.this, "Posting...", true, null);
                // Both date views must hold text in this MM/dd/yyyy form, or the parse below
                // fails.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                // Day counts are taken relative to 01/01/2000
                Date baseDate = null, starDate = null, endDate = null;
                // A parse failure prints the trace, closes the dialog and sends nothing.
                try {
                    baseDate = sdf.parse("01/01/2000");
                    starDate = sdf.parse((String) startDateView.getText());
                    endDate = sdf.parse((String) endDateView.getText());
                } catch (ParseException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    showToastMessage("Invalid date");
                    return;
                }
                // HH:MM becomes minutes after midnight before the Aes conversion, e.g. 19:00 gives
                // 19*60+0 = 1140; the interval on the next line is converted the same way, 12:00
                // giving 720.
                String lightOnTime = Aes.tz16(Aes.zhto16(Integer.valueOf(lightOnTimeView.getText().toString().split(":")[0]) * 60 + Integer.valueOf(lightOnTimeView.getText().toString().split(":")[1]), 2));
                String lightIntervalTimeStr = Aes.tz16(Aes.zhto16(Integer.valueOf(lightIntervalTime.toString().split(":")[0]) * 60 + Integer.valueOf(lightIntervalTime.toString().split(":")[1]), 2));
                // The minutes value from waterIntervalView.
                int waterMinutes = Integer.valueOf(waterIntervalView.getText().toString());
                // The day is split evenly by the watering count, e.g. 3 gives 86400/3 = 28800
                // seconds. A count of 0 closes the dialog and sends nothing.
                if (Integer.valueOf(waterCountView.getText().toString()) == 0) {
                    progressDialog.dismiss();
                    showToastMessage("浇水次数不能为0");
                    return;
                }
                // Integer division drops the remainder, e.g. 7 waterings gives 86400/7 = 12342
                // seconds.
                int timerIntervalSec = 60 * 60 * 24 / (Integer.valueOf(waterCountView.getText().toString()));
                Calendar myCal = Calendar.getInstance();
                // Current local time as minutes after midnight, e.g. 14:30 gives 14*60+30 = 870;
                // it fills the water payload's start field, so that field is the moment of
                // posting, not a time the user picked.
                int nowCount = myCal.get(Calendar.HOUR_OF_DAY) * 60;
                nowCount = nowCount + myCal.get(Calendar.MINUTE);
                // Light payload: "01", "00", light-on minutes, interval minutes, "0000", the start
                // and end dates as day counts from the base date, and a fixed 86400, the seconds
                // in a day, in the four-width field where the water payload carries its own
                // interval.
                control.connection.function0x68 = "01" + "00" + lightOnTime + lightIntervalTimeStr + "0000" + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, starDate), 2)) + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, endDate), 2)) + Aes.tz16(Aes.zhto16(60 * 60 * 24, 4));
                // Water payload with the same layout: current minute of the day, watering minutes,
                // the same two day counts and timerIntervalSec.
                control.connection.function0x5A = "01" + "00" + Aes.tz16(Aes.zhto16(nowCount, 2)) + Aes.tz16(Aes.zhto16(waterMinutes, 2)) + "0000" + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, starDate), 2)) + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, endDate), 2)) + Aes.tz16(Aes.zhto16(timerIntervalSec, 4));
                // Only the light payload is sent here; the listener sends function0x5A after
                // SET_LIGHT_TIMER_OK, so both fields must be set before this call.
                control.connection.startWriteLightTimer();
            }
        });

        timeLayout = (LinearLayout) findViewById(R.id.lin_time);
        lightLayout = (LinearLayout) findViewById(R.id.lin_light);
        waterLayout = (LinearLayout) findViewById(R.id.lin_water);
        // The three rows open their editor screens through onClick below.
        timeLayout.setOnClickListener(this);
        lightLayout.setOnClickListener(this);
        waterLayout.setOnClickListener(this);
        startDateView = (TextView) findViewById(R.id.tv_timeStartDate);
        startTimeView = (TextView) findViewById(R.id.tv_startTime);
        endDateView = (TextView) findViewById(R.id.tv_timeEndDate);
        endTimeView = (TextView) findViewById(R.id.tv_endTime);
        lightOnTimeView = (TextView) findViewById(R.id.tv_lightOnTime);
        lightOffTimeView = (TextView) findViewById(R.id.tv_lightOffTime);
        waterCountView = (TextView) findViewById(R.id.tv_waterCount);
        waterIntervalView = (TextView) findViewById(R.id.tv_waterInterval);
    }

    private void readArguments() {
        // The launching intent must carry extras; plantMac keys every database lookup and write in
        // savePlantData.
        plantMac = getIntent().getExtras().getString("plantMac");
        seedName = getIntent().getExtras().getString("seedName");
        logDebug("Mac地址：" + getIntent().getExtras().getString("plantMac"));
    }

    private void savePlantData() {
        SharedPreferences preferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
        // The views are reloaded from the cache first, with "0000" as the fallback where
        // loadCachedData uses readable defaults.
        startDateView.setText(preferences.getString("startDate", "0000"));
        startTimeView.setText(preferences.getString("startTime", "0000"));
        endDateView.setText(preferences.getString("endDate", "0000"));
        endTimeView.setText(preferences.getString("endTime", "0000"));
        lightOnTimeView.setText(preferences.getString("lightStartTime", "0000"));
        lightOffTimeView.setText(preferences.getString("lightEndTime", "0000"));
        lightIntervalTime = preferences.getString("lightIntervalTime", "0000");
        waterCountView.setText(preferences.getString("waterTimes", "0000"));
        waterIntervalView.setText(preferences.getString("waterMinutes", "0000"));
        DeviceDatabaseHelper deviceDatabaseHelper = DeviceDatabaseHelper.getInstance(this);
        //判断数据是否存在
        sc910plant plant = deviceDatabaseHelper.getHarvestingSc910PlantByMac(plantMac);
        // Both timer rows are fetched now so the update branch can reuse their IDs.
        sc910lighttimer lightTimer = deviceDatabaseHelper.getSc910LightTimerByMac(plantMac);
        sc910watertimer waterTimer = deviceDatabaseHelper.getSc910WaterTimerByMac(plantMac);
        // With no plant row a new one is inserted, and so are the timer rows for this MAC.
        if (plant == null) {
            logDebug("ADD");
            sc910plant newPlant = new sc910plant();
            newPlant.MAC = plantMac;
            // seedpotkit starts as the start date; SolutionAddTimeActivity lets the user change it
            // later.
            newPlant.starttime = preferences.getString("startDate", "0000");
            newPlant.endtime = preferences.getString("endDate", "0000");
            newPlant.plantname = seedName;
            newPlant.isharvest = "true";
            newPlant.seedpotkit = preferences.getString("startDate", "0000");
            newPlant.workmode = "00";
            deviceDatabaseHelper.insertSc910Plant(newPlant);
            sc910lighttimer newLightTimer = new sc910lighttimer();
            newLightTimer.MAC = plantMac;
            newLightTimer.mode = "00";
            // timer1 keeps the exact payload string sent to the device, so the stored timer
            // matches what was written.
            newLightTimer.timer1 = control.connection.function0x68;
            deviceDatabaseHelper.insertSc910LightTimer(newLightTimer);

            sc910watertimer newWaterTimer = new sc910watertimer();
            newWaterTimer.MAC = plantMac;
            newWaterTimer.mode = "00";
            newWaterTimer.timer1 = control.connection.function0x5A;
            deviceDatabaseHelper.insertSc910WaterTimer(newWaterTimer);

            logDebug("查询light定时器" + deviceDatabaseHelper.getSc910LightTimerByMac(plantMac).timer1);
        } else {
            logDebug("UPDATE");
            sc910plant newPlant = new sc910plant();
            newPlant.ID = plant.ID;
            newPlant.MAC = plantMac;
            newPlant.starttime = preferences.getString("startDate", "0000");
            newPlant.endtime = preferences.getString("endDate", "0000");
            newPlant.plantname = seedName;
            newPlant.isharvest = "true";
            newPlant.seedpotkit = preferences.getString("startDate", "0000");
            newPlant.workmode = "00";
            deviceDatabaseHelper.updateSc910Plant(newPlant);

            sc910lighttimer newLightTimer = new sc910lighttimer();
            newLightTimer.ID = lightTimer.ID;
            newLightTimer.MAC = plantMac;
            newLightTimer.mode = "00";
            newLightTimer.timer1 = control.connection.function0x68;
            deviceDatabaseHelper.updateSc910LightTimer(newLightTimer);

            sc910watertimer newWaterTimer = new sc910watertimer();
            newWaterTimer.ID = waterTimer.ID;
            newWaterTimer.MAC = plantMac;
            newWaterTimer.mode = "00";
            newWaterTimer.timer1 = control.connection.function0x5A;
            deviceDatabaseHelper.updateSc910WaterTimer(newWaterTimer);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_time:
                startActivity(new Intent(this, DateSetActivity.class));
                break;
            case R.id.lin_light:
                startActivity(new Intent(this, SetTimeActivity.class));
                break;
            case R.id.lin_water:
                startActivity(new Intent(this, WaterSetActivity.class));
                break;
        }
    }
}
