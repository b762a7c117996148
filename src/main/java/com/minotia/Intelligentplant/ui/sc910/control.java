/*
 * Runs the control screen for one cabinet, found by the "mac" intent extra. It reads the plant
 * from the device's JsonData and fills the light arc, dates, day progress and nutrient state from
 * timer strings kept in SharedPreferences. onCreate must run initViews, then initAnimations, then
 * setConnectionListener: views must exist before loadPlantData fills them, and the static
 * BleController must exist before the listener is set on it. Connection messages then step through
 * a chain: bindService OK, connect OK, gettime_OK, the light timer read, the water timer read, and
 * a reload of the plant data. The static connection and currentDevice are shared with other
 * classes.
 */
package com.minotia.Intelligentplant.ui.sc910;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import circleseekbar.CircleAlarmTimerViewSmall;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.ble.BleController;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.FixPlantActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SeedListActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SetFertilizerActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SetLightActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.SetWaterActivity;
import com.minotia.Intelligentplant.ui.sc910.PlantActivity.TimeLineActivity;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.Sc910;
import com.minotia.Intelligentplant.ui.sc910.device.DeviceController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class control extends BaseActivity implements View.OnClickListener {
    private ImageView addPlantView;
    private ImageView waterQuanView;
    private ImageView waterView;
    private LinearLayout lightLayout;
    private FrameLayout lightFrame;
    private FrameLayout lightFrameBackup;
    private LinearLayout lightContainer;
    private ImageView leafView;
    private FrameLayout nutrientFrame;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView maxText;
    private ImageView planHistoryView;
    private TextView levelText;
    private TextView waterTempText;
    private TextView ecText;
    private TextView phText;

    private Animation rotateAnimation;
    private Animation tipAnimation;
    private CircleAlarmTimerViewSmall lightTimerView;
    private ImageView lightView;
    private TextView onTimeText;
    private TextView offTimeText;
    private LinearLayout waitLayout;
    private ImageView waitLoadingView;
    private TextView seedNameText;
    private ImageView seedImageView;

    private LinearLayout setWaterLayout;
    private LinearLayout setLightLayout;

    private Context context;

    private MyAcitonBar actionBar;
    /**
     * Set by refreshStatus from valves2_cs910, true while the water valve reports "0".
     */
    boolean watering = false;
    /**
     * Gates the light and water switches and both settings screens; it becomes true on gettime_OK
     * and false on "connect OFF".
     */
    boolean connected = false;

    private String mac = "";
    private TextView startDateText;
    private TextView endDateText;
    /**
     * True only while the device JSON holds a plant with a non-empty id; CALIBRATION_TIME_OK shows
     * the settings icon only when it is set.
     */
    private boolean hasPlant = false;
    private boolean isPending = false;
    private String startDate = "";
    private String endDate = "";
    /**
     * Defaults used until a cached light timer replaces them; start 19:00 plus the 12:00 interval
     * gives the 07:00 end, matching what loadPlantData computes with addClockTimes.
     */
    private String lightStartTime = "19:00";
    private String lightEndTime = "07:00";
    private String lightIntervalTime = "12:00";
    /**
     * Defaults for the water schedule, three runs a day of five minutes each, until a cached water
     * timer replaces them.
     */
    private String waterTimes = "3";
    private String waterMinutes = "5";
    private boolean initialized = false;
    private TextView nutrientDayText;

    /**
     * Static, so other classes reach the same link; initAnimations creates and opens it, and
     * onDestroy closes it.
     */
    public static BleController connection = null;
    /**
     * First resolved from the intent's mac in loadPlantData, then replaced by connection.device on
     * each switch or time reply.
     */
    public static device currentDevice = null;
    private String seedNameCache = "";
    /**
     * Takes the start date decoded from the water timer; nothing else in this class reads it.
     */
    private String startDateCache = "";
    private boolean timeSynced = false;


    /**
     * Writes the values loadPlantData settled on into the private "sc910CacheData" store. commit
     * writes synchronously, so the values are on disk when this returns.
     */
    private void saveCacheData(
            String seedName,
            String startDate,
            String endDate,
            String lightStartTime,
            String lightEndTime,
            String lightIntervalTime,
            String waterTimes,
            String waterMinutes
    ) {
        SharedPreferences sharedPreferences = getSharedPreferences("sc910CacheData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("seedName", seedName);
        editor.putString("startDate", startDate);
        editor.putString("endDate", endDate);
        editor.putString("lightStartTime", lightStartTime);
        editor.putString("lightEndTime", lightEndTime);
        editor.putString("lightIntervalTime", lightIntervalTime);
        editor.putString("waterTimes", waterTimes);
        editor.putString("waterMinutes", waterMinutes);
        editor.commit();
    }

    /**
     * Puts the plant of a confirmed plan into the JsonData of the device a session holds (it saves
     * that device again on each reply), saves it on the phone and sends it with updateDevice. The
     * dates are MM/dd/yyyy and stored as stamps; the plan counts as fed on its first day.
     */
    public static void savePlant(Context context, device d, String plantName, String startDate, String endDate) {
        Gson gson = new Gson();
        // The parsed Sc910 keeps its other sections, and only its plant is replaced before it is
        // serialised back into JsonData.
        Sc910 sc910 = gson.fromJson(d.JsonData, Sc910.class);
        Sc910.Plant plant = new Sc910.Plant();
        plant.setMac(d.MAC);
        // The plan id is the current time in whole seconds, as a string; loadPlantData treats any
        // non-empty id as a live plan.
        plant.setPlantid(System.currentTimeMillis() / 1000 + "");
        plant.setPlantname(plantName);
        // If either date fails to parse, the trace is printed and the plant is still saved,
        // without the setter that failed.
        try {
            plant.setStarttime(DateTimeUtil.dateToTimestamp(startDate));
            plant.setEndtime(DateTimeUtil.dateToTimestamp(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        plant.setHarvestinfo("true");
        plant.setWorkmode("00");
        // loadPlantData counts days since nutrientdiddate, so a plan made from today's start date
        // shows "Today" and the first leaf images.
        plant.setSeedpotkit(plant.getStarttime());
        plant.setNutrientdiddate(plant.getStarttime());
        sc910.setPlant(plant);
        d.JsonData = gson.toJson(sc910);
        // The device is stored locally first, then sent to the server with the API key; the other
        // update fields go as empty strings.
        MyApplication.getAppCore().updateDevice(d);
        new MyMasterHttp(context).updateDevice(d.MAC, "", Aes.APIKEY, d.JsonData, "", "", "", "", "", "");
    }

    private void loadPlantData() {
        // Must be set here because initAnimations builds the BleController from this field right
        // after loadPlantData returns.
        context = control.this;

        // The intent must carry the mac of a device the application knows, since the next lines
        // read the result without a check.
        currentDevice = MyApplication.getInstance().findDeviceByMac(getIntent().getStringExtra("mac"));
        //设置mac
        mac = currentDevice.MAC;
        // The serial number becomes the title, except when JsonData is "{}", where the title
        // becomes "No Plant" instead.
        actionBar.setTitle(currentDevice.SN);
        // Only the exact text "{}" counts as an empty document; anything else is parsed as Sc910.
        if (!currentDevice.JsonData.equals("{}")) {
            logDebug("========JsonData:" + currentDevice.JsonData);
            logDebug("========plantMac:" + currentDevice.MAC);

            Gson gson = new Gson();
            Sc910 sc910 = gson.fromJson(currentDevice.JsonData, new TypeToken<Sc910>() {
            }.getType());
            //植物配置文件
            plant = sc910.getPlant();

            logDebug("========Mac:" + plant.getMac());

            // An empty plant id means the document exists but holds no plan, which leads to the
            // same blank display as "{}".
            if (!plant.getPlantid().equals("")) {
                hasPlant = true;
                seedNameText.setText(plant.getPlantname());
                planHistoryView.setVisibility(View.VISIBLE);
                addPlantView.setVisibility(View.GONE);

                //获取Light配置
                SharedPreferences lightPrefs = getSharedPreferences("sc910LightTimer", Context.MODE_PRIVATE);
                SharedPreferences waterPrefs = getSharedPreferences("sc910WaterTimer", Context.MODE_PRIVATE);
                // Both reads fall back to the empty string, and each empty value skips its whole
                // block, leaving the field values from defaults or earlier calls.
                String waterValue = waterPrefs.getString("timer1", "");
                String lightValue = lightPrefs.getString("timer1", "");


                if (!lightValue.equals("")) {
                    //计算开始时间
                    lightStartTime = DateTimeUtil.minutesToClockText(lightValue.substring(4, 8));

                    //计算间隔时间
                    lightIntervalTime = DateTimeUtil.minutesToClockText(lightValue.substring(8, 12));

                    //由开始时间和间隔时间计算结束时间
                    lightEndTime = DateTimeUtil.addClockTimes(lightStartTime, lightIntervalTime);

                    DateTimeUtil.hexToSeconds(lightValue.substring(24, 32));

                    //设置灯播放时间
                    lightTimerView.setStartPosition(lightStartTime);
                    lightTimerView.setEndPosition(lightEndTime);

                    //设置灯文字提示
                    onTimeText.setText(lightStartTime);
                    offTimeText.setText(lightEndTime);


                    //设置种子贴纸
                    if (plant.getPlantname().equals("Flower")) {
                        Resources resources = this.getResources();
                        Bitmap seedBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier("sticker_flowers", "drawable", getPackageName()));
                        seedImageView.setImageBitmap(seedBitmap);
                    } else if (plant.getPlantname().equals("Herb")) {
                        Resources resources = this.getResources();
                        Bitmap seedBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier("sticker_herb", "drawable", getPackageName()));
                        seedImageView.setImageBitmap(seedBitmap);
                    } else if (plant.getPlantname().equals("Pepper")) {
                        Resources resources = this.getResources();
                        Bitmap seedBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier("sticker_peppers", "drawable", getPackageName()));
                        seedImageView.setImageBitmap(seedBitmap);
                    } else if (plant.getPlantname().equals("Salad")) {
                        Resources resources = this.getResources();
                        Bitmap seedBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier("sticker_salad", "drawable", getPackageName()));
                        seedImageView.setImageBitmap(seedBitmap);
                    } else if (plant.getPlantname().equals("Tomato")) {
                        Resources resources = this.getResources();
                        Bitmap seedBitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier("sticker_tomatos", "drawable", getPackageName()));
                        seedImageView.setImageBitmap(seedBitmap);
                    }
                }

                if (!waterValue.equals("")) {
                    logDebug("water=" + waterValue);

                    //计算间隔时间
                    int iv = DateTimeUtil.hexToSeconds(waterValue.substring(24, 32));

                    logDebug("频率1" + waterMinutes);
                    //计算频率 24小时*60分钟*60秒=86400秒 单位秒
                    int by = 86400 / iv;
                    logDebug("频率2" + by);
                    waterTimes = by + "";
                    //持续时间
                    String cxTime = DateTimeUtil.minutesToClockText(waterValue.substring(8, 12));
                    logDebug("持续时间1" + cxTime);
                    waterMinutes = DateTimeUtil.durationToMinutes(cxTime);

                    logDebug("持续时间2" + waterMinutes);

                    // Characters 16 to 20 and 20 to 24 are the start and stop stages, read in base
                    // 16 after Aes.tz16; a result of "1F" is 31, passed to getDateStr with
                    // 01/01/2000 as the base.
                    int stagesStart = Integer.parseInt(Aes.tz16(waterValue.substring(16, 20)), 16);
                    int stagesStop = Integer.parseInt(Aes.tz16(waterValue.substring(20, 24)), 16);
                    //设置周期时间文本
                    startDate = Aes.getDateStr("01/01/2000", stagesStart);
                    endDate = Aes.getDateStr("01/01/2000", stagesStop);

                    logDebug("有效开始日期" + startDate);
                    logDebug("有效结束日期" + endDate);

                    startDateCache = startDate;

                    startDateText.setText(startDate);
                    endDateText.setText(endDate);

                    // Today's date uses the same MM/dd/yyyy pattern as the decoded dates, so
                    // daysBetween compares like with like.
                    String currentDateAndTime = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis()));
                    // Days from the plan start to today; it is negative before the start date, and
                    // progressMax is the plan length in days.
                    long progress = DateTimeUtil.daysBetween(startDate, currentDateAndTime, "MM/dd/yyyy");
                    long progressMax = DateTimeUtil.daysBetween(
                            startDate,
                            endDate,
                            "MM/dd/yyyy");

                    logDebug("progress2" + progress);
                    logDebug("progressMax2" + progressMax);

                    String nutrientDiddate = DateTimeUtil.formatDate(plant.getNutrientdiddate());
                    long days = DateTimeUtil.daysBetween(nutrientDiddate, currentDateAndTime, "MM/dd/yyyy");
                    // Three texts cover every sign of the day count: a positive count such as 3
                    // shows "3 days ago", zero shows "Today" and a negative count shows "Not
                    // Start".
                    if (days > 0) {
                        nutrientDayText.setText(days + " days ago");
                    } else if (days == 0) {
                        nutrientDayText.setText("Today");

                    } else if (days < 0) {
                        nutrientDayText.setText("Not Start");
                    }


                    // Images step with days since the last feeding: under 5 (including not
                    // started) uses the first pair, 5 and 6 the second, 7 to 9 the third, 10 and
                    // up the fourth.
                    if (days < 5) {
                        leafView.setBackground(getResources().getDrawable(R.drawable.leaf));
                        nutrientFrame.setBackground(getResources().getDrawable(R.drawable.nutrients));

                    } else if (days < 7 & days >= 5) {
                        //换背景
                        nutrientFrame.setBackground(getResources().getDrawable(R.drawable.nutrients2));
                        leafView.setBackground(getResources().getDrawable(R.drawable.leaf2));
                    } else if (days < 10 & days >= 7) {
                        nutrientFrame.setBackground(getResources().getDrawable(R.drawable.nutrients3));
                        leafView.setBackground(getResources().getDrawable(R.drawable.leaf3));
                    } else if (days >= 10) {
                        nutrientFrame.setBackground(getResources().getDrawable(R.drawable.nutrients4));
                        leafView.setBackground(getResources().getDrawable(R.drawable.leaf4));
                    }


                    progressBar.setMax((int) progressMax);
                    // The start day counts as day 1, so two days after the start the bar and text
                    // show 3.
                    progressBar.setProgress((int) progress + 1);
                    // Before the start date the text shows 0, while the bar gets the raw count
                    // plus one.
                    if (progress < 0) {
                        progressText.setText("0");
                    } else {
                        progressText.setText((progress + 1) + "");
                    }

                    // A negative plan length, with the end before the start, sets both texts to 0
                    // and overrides the progress text set above.
                    if (progressMax < 0) {
                        progressText.setText("0");
                        maxText.setText("0");
                    } else {
                        maxText.setText(progressMax + "");
                    }
                }

                // Runs whenever a plan exists, even with no cached timers, so it saves the
                // defaults or the values left from an earlier call.
                saveCacheData(
                        plant.getPlantname(),
                        startDate,
                        endDate,
                        lightStartTime,
                        lightEndTime,
                        lightIntervalTime,
                        waterTimes,
                        waterMinutes
                );

            } else {

                // A document without a plan id resets every plan view to placeholders; hasPlant
                // turns false, but the plant field keeps the empty-id plant, which onClick also
                // rejects.
                nutrientFrame.setBackground(getResources().getDrawable(R.drawable.nutrients));

                //设置无植物贴纸
                Resources r1 = control.this.getResources();
                Bitmap seedBitmap = BitmapFactory.decodeResource(r1, r1.getIdentifier("iv_no_palnt", "drawable", getPackageName()));
                seedImageView.setImageBitmap(seedBitmap);

                hasPlant = false;
                seedNameText.setText("No Plant");

                planHistoryView.setVisibility(View.GONE);
                addPlantView.setVisibility(View.VISIBLE);


                progressBar.setMax(0);
                progressBar.setProgress(0);
                progressText.setText("-");
                maxText.setText("-");

                onTimeText.setText("-");
                offTimeText.setText("-");

                nutrientDayText.setText("-");

                startDateText.setText("-/-/-");
                endDateText.setText("-/-/-");
            }
        } else {
            // With "{}" the plant field is not reassigned, so onClick sees null on first load or
            // the plant from an earlier call; the title, not seedNameText, gets "No Plant".
            nutrientFrame.setBackground(getResources().getDrawable(R.drawable.nutrients));

            //设置无植物贴纸
            Resources r1 = control.this.getResources();
            Bitmap seedBitmap = BitmapFactory.decodeResource(r1, r1.getIdentifier("iv_no_palnt", "drawable", getPackageName()));
            seedImageView.setImageBitmap(seedBitmap);


            hasPlant = false;
            actionBar.setTitle("No Plant");


            planHistoryView.setVisibility(View.GONE);
            addPlantView.setVisibility(View.VISIBLE);
            progressBar.setMax(0);
            progressBar.setProgress(0);
            progressText.setText("-");
            maxText.setText("-");


            onTimeText.setText("-");
            offTimeText.setText("-");

            nutrientDayText.setText("-");

            startDateText.setText("-/-/-");
            endDateText.setText("-/-/-");
        }

    }

    /**
     * The overlay is shown while connecting and after "connect OFF", and hidden on gettime_OK;
     * tipAnimation must already be loaded by initAnimations.
     */
    public void showLoading(boolean showLoading) {
        if (showLoading) {
            waitLayout.setVisibility(View.VISIBLE);
            waitLoadingView.startAnimation(tipAnimation);
        } else {
            waitLayout.setVisibility(View.GONE);
            waitLoadingView.clearAnimation();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
        // Closes the static connection opened in initAnimations.
        connection.close();
    }

    public void initViews() {

        actionBar = findViewById(R.id.lin_myActionBar);

        actionBar.setTitle("");
        actionBar.setIv1Visibility(true);
        actionBar.setIv1Resurce(R.mipmap.iv_set_white);

        // The listener reads the mac field when tapped, so it gets the value loadPlantData sets
        // later in onCreate, not the empty start value.
        actionBar.setIv1ClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(control.this, FixPlantActivity.class);
                intent.putExtra("plantMac", mac);

                startActivity(intent);
            }
        });


        addPlantView = findViewById(R.id.iv_addPlant);
        addPlantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SeedParameterActivity sends the plan through Control910.controller, so the cabinet
                // goes over to a session of that kind until onRestart.
                connection.disconnect();
                Control910.controller = new DeviceController(control.this, mac);
                Control910.controller.reconnect();
                //跳转种子列表
                Intent intent = new Intent(control.this, SeedListActivity.class);
                intent.putExtra("plantMac", mac);

                startActivity(intent);

            }
        });

        lightTimerView = findViewById(R.id.br_light);
        // lightFrameBackup and lightFrame refer to the same fl_light view, as do lightLayout and
        // lightContainer with lin_light.
        lightFrameBackup = findViewById(R.id.fl_light);
        lightFrame = findViewById(R.id.fl_light);
        lightLayout = findViewById(R.id.lin_light);

        lightView = findViewById(R.id.light);
        lightView.setOnClickListener(this);

        waterQuanView = findViewById(R.id.water_quan);
        lightContainer = findViewById(R.id.lin_light);

        waterView = findViewById(R.id.water);
        waterView.setOnClickListener(this);
        leafView = findViewById(R.id.iv_leaf);
        nutrientFrame = findViewById(R.id.rv_nu);
        // The nutrient frame, history icon, both settings rows and the two switch icons send their
        // taps to onClick below.
        nutrientFrame.setOnClickListener(this);
        nutrientDayText = findViewById(R.id.nu_day);

        progressBar = findViewById(R.id.progressBar2);
        progressText = findViewById(R.id.tv_progress);
        maxText = findViewById(R.id.tv_max);

        planHistoryView = findViewById(R.id.iv_planHistory);
        planHistoryView.setOnClickListener(this);
        levelText = findViewById(R.id.level);

        waterTempText = findViewById(R.id.wd);
        ecText = findViewById(R.id.ce);
        phText = findViewById(R.id.ph);
        onTimeText = findViewById(R.id.on_time);
        offTimeText = findViewById(R.id.off_time);

        waitLayout = findViewById(R.id.lv_wait);
        waitLoadingView = findViewById(R.id.wait_loading);

        setWaterLayout = findViewById(R.id.lin_setWater);
        setWaterLayout.setOnClickListener(this);
        setLightLayout = findViewById(R.id.lin_setLight);
        setLightLayout.setOnClickListener(this);

        seedImageView = (ImageView) findViewById(R.id.iv_seedImage);
        startDateText = (TextView) findViewById(R.id.tv_startDate);
        endDateText = (TextView) findViewById(R.id.tv_endDate);
        seedNameText = (TextView) findViewById(R.id.tv_seedName);

    }

    public void initAnimations() {
        // loadPlantData runs before the animations load and depends on the views from initViews;
        // it also sets the context used for the BleController below.
        loadPlantData();
        // The water ring turns while the valve is open, and the linear interpolator keeps that
        // turn at an even speed.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lirp = new LinearInterpolator();
        rotateAnimation.setInterpolator(lirp);

        tipAnimation = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator tolirp = new LinearInterpolator();
        tipAnimation.setInterpolator(tolirp);

        // The connection is opened before any listener is set; setConnectionListener runs next in
        // onCreate.
        connection = new BleController(context);
        connection.open();

    }


    /**
     * Copies the connection's latest readings into the sensor texts; an empty value keeps the
     * previous text. The fields shown are relay3 as level %, battery as water temperature, temp as
     * EC and ps as pH.
     */
    public void refreshStatus() {

        if (!connection.relay3.equals("")) {
            levelText.setText(connection.relay3 + "%");
            logDebug("水位：   " + connection.relay3 + "%");
        }

        if (!connection.battery.equals("")) {
            waterTempText.setText(connection.battery + "℃");
            logDebug("温度：   " + connection.battery + "℃");
        }

        if (!connection.temp.equals("")) {
            ecText.setText(connection.temp);
            logDebug("EC：     " + connection.temp);
        }

        if (!connection.ps.equals("")) {
            phText.setText(connection.ps);
            logDebug("PH：     " + connection.ps);
        }


        // "0" shows the lit sun and any other value the grey one.
        if (connection.RelayFun1_cs910.equals("0")) {
            lightView.setImageResource(R.drawable.sun);
        } else {
            lightView.setImageResource(R.drawable.sungray);
        }

        // "0" starts the ring rotation; any other value stops it.
        if (connection.valves2_cs910.equals("0")) {
            watering = true;

            waterQuanView.startAnimation(rotateAnimation);
        } else {
            watering = false;

            waterQuanView.clearAnimation();
        }


    }

    /**
     * Three cases connect and show the overlay: no device yet, auto-reconnect bound to a different
     * mac (disconnected first), or auto-reconnect off. With auto-reconnect on and the same mac
     * nothing happens and the overlay stays as it was.
     */
    public void bindDevice() {
        if (connection.device == null) {
            connection.connect(currentDevice);
            showLoading(true);
        } else if (connection.autoReconnect && !connection.device.MAC.equals(currentDevice.MAC)) {
            connection.disconnect();

            connection.connect(currentDevice);
            showLoading(true);
        } else if (!connection.autoReconnect) {
            connection.connect(currentDevice);
            showLoading(true);
        }
    }

    public void setConnectionListener() {

        connection.setStatusListener(new BleController.StatusListener() {

            @Override
            public void onMessage(String msg) {

                // "bindService OK" is handled even before a device exists; every other message is
                // ignored while connection.device is null.
                if (msg.equals("bindService OK")) {

                    bindDevice();
                } else {
                    if (connection.device != null) {

                        if (msg.equals("connect OFF")) {
                            showLoading(true);
                            connected = false;
                        }

                        if (msg.equals("connect OK")) {

                            // Asks the cabinet for its time; the reply arrives as "gettime_OK",
                            // which continues the chain.
                            connection.startGetTime();

                        }
                        if (msg.equals("led Close")) {

                            // "1" means off and "0" means on for both RelayFun1_cs910 and valves2_cs910;
                            // refreshStatus reads them the same way.
                            connection.RelayFun1_cs910 = "1";
                            currentDevice = connection.device;
                            refreshStatus();
                        }
                        if (msg.equals("led Open")) {

                            connection.RelayFun1_cs910 = "0";
                            currentDevice = connection.device;
                            refreshStatus();
                        }
                        if (msg.equals("water Close")) {

                            connection.valves2_cs910 = "1";
                            currentDevice = connection.device;
                            refreshStatus();
                        }
                        if (msg.equals("water Open")) {

                            connection.valves2_cs910 = "0";
                            currentDevice = connection.device;
                            refreshStatus();
                        }

                        if (msg.equals("gettime_OK")) {

                            currentDevice = connection.device;
                            refreshStatus();
                            showLoading(false);
                            connected = true;
                            // timeSynced makes gettime_OK start the timer reads once per activity
                            // instance and once after each ControlUpdateBean. Other time replies
                            // just refresh the status.
                            if (!timeSynced) {
                                timeSynced = true;
                                connection.startReadLightTimer();
                            }


                        }


                        // Shows the settings icon only for a known plan, then starts the light
                        // timer read, which leads to the water timer read.
                        if (msg.equals("CALIBRATION_TIME_OK")) {

                            if (hasPlant) {
                                actionBar.setIv1Visibility(true);
                            }
                            connection.startReadLightTimer();
                            logDebug("获取光照");

                        }
                        // The message texts contain two spaces after "get" and must match exactly,
                        // or the chain stops at that step.
                        if (msg.equals("get  lighttimer OK")) {

                            connection.startReadWaterTimer();
                            logDebug("===========获取light定时器成功");


                        }
                        if (msg.equals("get  watertimer OK")) {
                            // Once the water timer reply arrives, the plant views are rebuilt from
                            // the JSON and the cached timer strings.
                            loadPlantData();
                            logDebug("===========获取water定时器成功");

                        }


                    }
                }
            }
        });
    }

    //点击事件
    @Override
    public void onClick(View View) {
        // The parameter named View hides the android View class inside this method, but getId
        // still works on the clicked view.
        switch (View.getId()) {

            case R.id.rv_nu:
                // The nutrient and history screens open without a live connection; the water and
                // light settings below also need connected.
                if (plant != null && !plant.getPlantid().equals("")) {

                    Intent intent = new Intent(control.this, SetFertilizerActivity.class);
                    intent.putExtra("plantMac", mac);
                    startActivity(intent);
                } else {
                    showToastMessage("No　Plant");
                }

                break;
            case R.id.iv_planHistory:
                Intent intent = new Intent(control.this, TimeLineActivity.class);

                intent.putExtra("plantMac", mac);
                // -1 is the position value sent when the history is opened from this screen.
                intent.putExtra("position", -1);

                startActivity(intent);

                break;
            case R.id.lin_setWater:
                if (!connected) {
                    showToastMessage("Waiting for the connection.");
                    return;
                }

                if (plant != null && !plant.getPlantid().equals("")) {

                    startActivity(new Intent(this, SetWaterActivity.class));
                } else {
                    showToastMessage("No　Plant");
                }

                break;
            case R.id.lin_setLight:
                if (!connected) {
                    showToastMessage("Waiting for the connection.");
                    return;
                }

                if (plant != null && !plant.getPlantid().equals("")) {

                    startActivity(new Intent(this, SetLightActivity.class));
                } else {
                    showToastMessage("No　Plant");
                }
                break;
            case R.id.light:
                if (!connected) {
                    showToastMessage("Waiting for the connection.");
                    return;
                }

                // The icon does not change here; it updates when "led Open" or "led Close" comes
                // back and refreshStatus runs.
                connection.startWriteLightSwitch();
                break;
            case R.id.water:
                if (!connected) {
                    showToastMessage("Waiting for the connection.");
                    return;
                }

                connection.startWriteWaterSwitch();


                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers for ControlUpdateBean posts; EventBus calls onEventMainThread when one is
        // posted.
        EventBus.getDefault().register(this);
        setContentView(R.layout.sc910_control2);

        initViews();
        initAnimations();
        setConnectionListener();

    }

    //收到刷新通知后重新加载植物数据
    @Subscribe
    public void onEventMainThread(ControlUpdateBean Bean) {

        logDebug("===================control刷新");
        // Re-reads the device JSON and the cached timers, then redraws every plant-dependent view.
        // The cabinet's timers, which a plan has changed, are read again at the next time reply.
        loadPlantData();
        timeSynced = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The listener is installed again on each restart so this activity's callback is the one
        // set on the shared connection. A seed plan's session is let go and bindDevice connects
        // this screen's again.
        setConnectionListener();
        if (Control910.controller != null) Control910.controller.release();
        bindDevice();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Null until loadPlantData parses a non-"{}" document; onClick checks both null and an empty
     * plant id before opening plan screens.
     */
    private Sc910.Plant plant = null;

}
