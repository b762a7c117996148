/*
 * Shows and drives one device, chosen by the "mac" intent extra. About 300 ms after creation it
 * builds the shared static DeviceController, reconnects it and registers one listener, whose
 * callbacks update the wait overlay, sun icon, spinning water circle and reading texts. The first
 * status reply starts a chain: light timer reply, then water timer reply, then refreshPlant, which
 * parses the stored hex light reply into the timer dial, dates and growth progress. The listener
 * is cleared in onStop and re-attached in onRestart, and the controller is released in onDestroy.
 */
package com.minotia.Intelligentplant.ui.sc910;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import circleseekbar.CircleAlarmTimerViewSmall;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.DeviceActivity.DeviceSetActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SeedListActivity;
import com.minotia.Intelligentplant.ui.sc910.device.Control910Listener;
import com.minotia.Intelligentplant.ui.sc910.device.DeviceController;
import com.minotia.Intelligentplant.ui.sc910.device.model.PlantSchedule;
import com.minotia.Intelligentplant.ui.sc910.device.model.WaterSchedule;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Control910 extends BaseActivity implements View.OnClickListener
{
    private MyAcitonBar actionBar;
    /**
     * Static, so every instance of this screen shares one controller; it stays null until initTask
     * runs, which is why click and lifecycle handlers check for null.
     */
    public static DeviceController controller;
    /**
     * Set on the first status reply so that later status replies do not restart the timer read
     * chain for this instance.
     */
    private boolean loaded=false;
    /**
     * Raw timer replies; an empty string means no reply has arrived yet, and both parse methods
     * return null for it.
     */
    private String lightData="",waterData="";
    private ImageView sunIcon,waterCircle,waterIcon,addPlantIcon;
    private TextView startDateText,progressText,maxText,endDateText,lightOnText,lightOffText,waterTempText,waterLevelText;
    private CircleAlarmTimerViewSmall lightTimer;
    private Animation rotateAnimation;
    /**
     * Tracks whether the water spinner is running so that repeated status replies do not restart
     * the animation from its first frame.
     */
    private boolean rotating=false;
    private ProgressBar plantProgress;
    private LinearLayout waitLayout;

    private Aes aes=new Aes();
    private Handler handler=new Handler();
    private Runnable initTask=new Runnable()
    {
        @Override
        public void run()
        {
            initController();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_910);
        bindViews();
        prepare();
        // The controller is created after a short delay rather than directly here; onDestroy
        // removes this task so a closed screen never creates one.
        handler.postDelayed(initTask,300);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacks(initTask);
        // Releases whatever controller the static field currently holds.
        if(controller!=null)
            controller.release();
    }

    /**
     * Routes device events to the views. The timer events form a chain: the light timer data
     * triggers the water timer read, and the water timer data triggers refreshPlant.
     */
    private Control910Listener listener=new Control910Listener(
    )
    {
        @Override
        public void onConnected()
        {
            waitLayout.setVisibility(View.GONE);
        }

        @Override
        public void onDisconnected()
        {
            waitLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHeatOnSucceeded()
        {
            // After heating is switched, a notify request is sent to the device.
            controller.requestNotify();
        }

        @Override
        public void onHeatOffSucceeded()
        {
            controller.requestNotify();
        }

        @Override
        public void onSetHeatRangeSucceeded()
        {

        }

        @Override
        public void onSetHeatRangeFailed()
        {

        }

        @Override
        public void onReadHeatRangeSucceeded()
        {

        }

        @Override
        public void onReadHeatRangeFailed()
        {

        }

        @Override
        public void onSetTimeSucceeded()
        {

        }

        @Override
        public void onSetTimeFailed()
        {

        }

        @Override
        public void onSetLightTimerSucceeded()
        {

        }

        @Override
        public void onSetLightTimerFailed()
        {

        }

        @Override
        public void onSetWaterTimerSucceeded()
        {

        }

        @Override
        public void onSetWaterTimerFailed()
        {

        }

        @Override
        public void onStatusReceived()
        {
            waitLayout.setVisibility(View.GONE);
            BaseActivity.log("================收到1c回调");
            // the light timer is read once, after the first status reply
            if(!loaded)
            {
                controller.requestReadLightTimer();
                loaded=true;
            }
            // A status of "1" shows the same gray sun that onLightOffSucceeded sets.
            if(controller.lightStatus.equals("1"))
                sunIcon.setImageResource(R.drawable.sungray);
            else
                sunIcon.setImageResource(R.drawable.sun);
            // A status of "1" stops the spinner, as onWaterOffSucceeded does.
            if(controller.waterStatus.equals("1"))
            {
                waterCircle.clearAnimation();
                rotating=false;
            }
            else
            {
                if(!rotating)
                {
                    waterCircle.startAnimation(rotateAnimation);
                    rotating=true;
                }
            }
            // The controller's level value fills the temperature text and its workMode value fills
            // the level text.
            waterTempText.setText(controller.level+"°");
            waterLevelText.setText(controller.workMode + "%");
        }

        @Override
        public void onLightOnSucceeded()
        {
            sunIcon.setImageResource(R.drawable.sun);
        }

        @Override
        public void onLightOffSucceeded()
        {
            sunIcon.setImageResource(R.drawable.sungray);
        }

        @Override
        public void onLightControlFailed()
        {

        }

        @Override
        public void onReadLightTimerFailed()
        {

        }

        @Override
        public void onControlFailed()
        {

        }

        @Override
        public void onReadWaterTimerFailed()
        {

        }

        @Override
        public void onClearLightTimerSucceeded()
        {
            // Re-reading the light timer runs the full chain again, ending in refreshPlant with
            // fresh data.
            controller.requestReadLightTimer();
        }

        @Override
        public void onWaterOnSucceeded()
        {
            waterCircle.startAnimation(rotateAnimation);
            rotating=true;
        }

        @Override
        public void onWaterOffSucceeded()
        {

            waterCircle.clearAnimation();
            rotating=false;
        }

        @Override
        public void onReadHistoryFailed()
        {

        }

        @Override
        public void onHeatControlFailed()
        {

        }

        @Override
        public void onClearLightTimerFailed()
        {

        }

        @Override
        public void onClearWaterTimerFailed()
        {

        }

        @Override
        public void onClearWaterTimerSucceeded()
        {
            // Only the water timer is re-read, so refreshPlant runs with the light reply already
            // stored.
            controller.requestReadWaterTimer();
        }

        @Override
        public void onHistoryData(String data)
        {

        }

        @Override
        public void onLightTimerData(String data)
        {
            lightData=data;
            // The water timer is requested only after the light timer reply is stored, so both
            // replies are present when refreshPlant runs.
            controller.requestReadWaterTimer();
        }

        @Override
        public void onWaterTimerData(String data)
        {
            waterData=data;
            refreshPlant();
        }
    };

    // the reply holds fixed-position hex fields; dates are offsets from 01/01/2000
    private PlantSchedule parseLightSchedule(String reply)
    {
        if(!reply.equals(""))
        {
            // Characters 4 to 8 hold the on time and 8 to 12 a second value. The next line adds
            // that value to the on time, so it acts as a length of time, not a clock time. A reply
            // shorter than 24 characters makes substring throw.
            String lightOn = DateTimeUtil.minutesToClockText(reply.substring(4, 8));
            String lightOff = DateTimeUtil.minutesToClockText(reply.substring(8, 12));
            lightOff = DateTimeUtil.addClockTimes(lightOn, lightOff);
            // Characters 16 to 20 and 20 to 24 are passed through tz16, read as base-16 day
            // counts, and turned into date strings from the base date.
            String startDate = aes.getDateStr("01/01/2000", Integer.parseInt(aes.tz16(reply.substring(16, 20)), 16));
            String endDate = aes.getDateStr("01/01/2000", Integer.parseInt(aes.tz16(reply.substring(20, 24)), 16));
            return new PlantSchedule(lightOn, lightOff, startDate, endDate);
        }
        else
            return null;
    }

    /**
     * Uses the same field layout as the light reply, plus characters 24 to 32, so the reply needs
     * at least 32 characters.
     */
    private WaterSchedule parseWaterSchedule(String reply)
    {
        if(!reply.equals(""))
        {
            int minutes=DateTimeUtil.hexToSeconds(reply.substring(24, 32));
            // Integer division drops any remainder, and zero seconds leaves the frequency empty.
            // For example, 1440 gives "60".
            String frq = minutes == 0 ? "" : "" + (60 * 60 * 24) / minutes;
            // The level is the minute part of the clock text made from characters 8 to 12, the
            // same field the light parser uses for its second value.
            String level = DateTimeUtil.getMinutePart(DateTimeUtil.minutesToClockText(reply.substring(8, 12)));
            String startDate = aes.getDateStr("01/01/2000", Integer.parseInt(aes.tz16(reply.substring(16, 20)), 16));
            String endDate = aes.getDateStr("01/01/2000", Integer.parseInt(aes.tz16(reply.substring(20, 24)), 16));
            return new WaterSchedule(frq, level, startDate, endDate);
        }
        else
            return null;
    }

    private void initController()
    {
        // Each call replaces the shared static controller with a new one for this screen's mac.
        controller=new DeviceController(this,getIntent().getStringExtra("mac"));
        controller.reconnect();
        // The listener is set after reconnect is requested, so connection events reach this screen
        // only if they arrive after this line.
        controller.setListener(listener);
    }

    private void bindViews()
    {
        actionBar=(MyAcitonBar)findViewById(R.id.lin_myActionBar);
        actionBar.setTitle(getIntent().getStringExtra("name"));
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_set_white);
        // The settings button opens device settings for the same mac this screen controls.
        actionBar.setIv1ClickListner(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(Control910.this,DeviceSetActivity.class);
                intent.putExtra("mac",getIntent().getStringExtra("mac"));
                startActivity(intent);
            }
        });

        rotateAnimation=AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator linearInterpolator=new LinearInterpolator();
        // A linear interpolator keeps the water circle turning at a steady speed instead of easing
        // at each cycle.
        rotateAnimation.setInterpolator(linearInterpolator);
        startDateText=(TextView)findViewById(R.id.tv_startDate);
        progressText=(TextView)findViewById(R.id.tv_progress);
        maxText=(TextView)findViewById(R.id.tv_max);
        endDateText=(TextView)findViewById(R.id.tv_endDate);
        plantProgress=(ProgressBar) findViewById(R.id.pb_plant);

        addPlantIcon=(ImageView)findViewById(R.id.iv_addPlant);
        // The add-plant, sun and water icons all route taps to onClick.
        addPlantIcon.setOnClickListener(this);
        sunIcon=(ImageView)findViewById(R.id.iv_light);
        sunIcon.setOnClickListener(this);
        lightTimer=(CircleAlarmTimerViewSmall)findViewById(R.id.sb_light);
        lightOnText=(TextView)findViewById(R.id.tv_lightOn);
        lightOffText=(TextView)findViewById(R.id.tv_lightOff);

        waterIcon=(ImageView)findViewById(R.id.iv_water);
        waterIcon.setOnClickListener(this);
        waterCircle=(ImageView)findViewById(R.id.iv_waterCircle);
        waterTempText=(TextView)findViewById(R.id.tv_waterTemperature);
        waterLevelText=(TextView)findViewById(R.id.tv_waterLevel);

        waitLayout=(LinearLayout)findViewById(R.id.lv_wait);
    }

    private void prepare()
    {

    }

    /**
     * The water reply is parsed here too, but only the light schedule is shown.
     */
    private void refreshPlant()
    {
        PlantSchedule lightTimer = parseLightSchedule(lightData);
        WaterSchedule waterTimer = parseWaterSchedule(waterData);
        // Until a light reply has arrived nothing is drawn, so the views keep their layout
        // defaults.
        if(lightTimer == null)
            return;
        this.lightTimer.setStartPosition(lightTimer.getLightOn());
        this.lightTimer.setEndPosition(lightTimer.getLightOff());
        lightOnText.setText(lightTimer.getLightOn());
        lightOffText.setText(lightTimer.getLightOff());
        startDateText.setText(lightTimer.getStartDate());
        endDateText.setText(lightTimer.getEndDate());

        // Today is formatted with the same pattern passed to daysBetween below, so both
        // dates parse alike.
        String currentDate=new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis()));

        // Adding one counts the start day as day 1. For example, start 01/01, end 01/31 and today
        // 01/10 give 9 and 30, so the bar shows 10 of 30.
        long currentProgress= DateTimeUtil.daysBetween(lightTimer.getStartDate(),currentDate,"MM/dd/yyyy");
        long maxProgress=DateTimeUtil.daysBetween(lightTimer.getStartDate(),lightTimer.getEndDate(),"MM/dd/yyyy");
        // Caps the progress at the full span. With the same dates and today 01/30, 29 + 1 >= 30,
        // so the bar is full at 30 and never runs past the end date.
        if(currentProgress+1>=maxProgress)
        {
            plantProgress.setMax((int) maxProgress);
            plantProgress.setProgress((int) maxProgress);
        }
        else
        {
            plantProgress.setMax((int) maxProgress);
            plantProgress.setProgress((int) currentProgress + 1);
        }

        // The text follows the same cap as the bar, so the label and bar always agree.
        if(currentProgress+1>=maxProgress)
        {
            progressText.setText(maxProgress + "");
            maxText.setText(maxProgress + "");
        }
        else
        {
            progressText.setText((currentProgress + 1) + "");
            maxText.setText(maxProgress + "");
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Taps before the controller exists do nothing.
            case R.id.iv_light:
                if(controller!=null)
                    controller.requestLightControl();
                break;
            case R.id.iv_water:
                if(controller!=null)
                    controller.requestWaterControl();
                break;
            case R.id.iv_addPlant:
                Intent intent=new Intent(this,SeedListActivity.class);
                // The seed list receives the mac under the key "plantMac" rather than "mac".
                intent.putExtra("plantMac",getIntent().getStringExtra("mac"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Restores the listener that onStop cleared, so callbacks resume when the screen comes
        // back.
        if(controller!=null)
            controller.setListener(listener);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Clearing the listener while stopped keeps device callbacks from updating views that are
        // not visible.
        if(controller!=null)
            controller.clearListener();
    }
}
