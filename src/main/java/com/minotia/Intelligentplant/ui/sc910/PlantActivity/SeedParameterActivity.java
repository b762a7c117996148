/*
 * Lets the user adjust a seed's grow schedule and sends it to the device as a light timer followed
 * by a water timer. loadSettings fills the form from the sc910CacheData preferences that
 * SeedListActivity writes. Date and time rows open two shared picker dialogs, and two seek bars
 * set watering frequency and run time. Next shows a waiting dialog and calls submitSettings, which
 * encodes both timers into Control910.controller fields and requests the light timer.
 * controlListener then requests the water timer and, when that succeeds, dismisses the dialog,
 * saves the plant and posts a ControlUpdateBean.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.sc910.Control910;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.control;
import com.minotia.Intelligentplant.ui.sc910.device.DeviceListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SeedParameterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView seedImage;
    private EditText seedNameText;
    private LinearLayout startDateLayout, endDateLayout;
    private TextView startDateText, endDateText;
    private LinearLayout onTimeLayout, offTimeLayout;
    private TextView onTimeText, offTimeText;
    private TextView waterFrequencyText, waterRunTimeText;
    private SeekBar frequencySeekBar, runTimeSeekBar;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private MyAcitonBar actionBar;
    private Dialog loadingDialog;

    /**
     * Select which text the shared pickers write to: 0 means start date or on time, and any other
     * value means end date or off time. onClick sets them just before showing a dialog.
     */
    private int timeTarget = 0, dateTarget = 0;
    /**
     * lightInterval is loaded from preferences in loadSettings, but submitSettings overwrites it
     * with the span between the on and off texts, so the stored value is never the one sent.
     */
    private String plantMac = "", lightInterval = "";
    private List<Map<String, String>> settingList = new ArrayList<>();
    private Aes aes = new Aes();
    String startDateCode = "", endDateCode = "";

    /**
     * Must run after initViews because it writes into the views found there. Every value comes
     * from the sc910CacheData keys written by a row tap in SeedListActivity.
     */
    private void loadSettings() {
        settingList.clear();
        settingList = LoginDbHelper.loadUsers(this);

        Bundle bundle = this.getIntent().getExtras();
        // getExtras returns null when the launching intent has no extras, and this line would then
        // throw; SeedListActivity always adds plantMac.
        plantMac = bundle.getString("plantMac");

        SharedPreferences sharedPreferences = getSharedPreferences("sc910CacheData", MODE_PRIVATE);
        seedNameText.setText(sharedPreferences.getString("seedName", ""));

        // seedUrl holds a drawable name; getIdentifier returns 0 for an unknown name, and
        // setBackgroundResource(0) leaves the image with no background.
        int res = getResources().getIdentifier(sharedPreferences.getString("seedUrl", ""), "drawable", getPackageName());
        seedImage.setBackgroundResource(res);

        startDateText.setText(sharedPreferences.getString("startDate", ""));

        logDebug("=====种植时间===="+startDateText.getText().toString());
        endDateText.setText(sharedPreferences.getString("endDate", ""));
        onTimeText.setText(sharedPreferences.getString("lightStartTime", ""));
        offTimeText.setText(sharedPreferences.getString("lightEndTime", ""));
        lightInterval = sharedPreferences.getString("lightIntervalTime", "");
        waterFrequencyText.setText(sharedPreferences.getString("waterTimes", ""));
        waterRunTimeText.setText(sharedPreferences.getString("waterMinutes", ""));

        // parseInt throws on the empty default, so both keys must hold integers. Later drags
        // rewrite the texts through the seek bar listeners attached in initViews.
        int waterTimes = Integer.parseInt(sharedPreferences.getString("waterTimes", ""));
        int waterMinutes = Integer.parseInt(sharedPreferences.getString("waterMinutes", ""));

        frequencySeekBar.setProgress(waterTimes);
        runTimeSeekBar.setProgress(waterMinutes);
    }


    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Seed Parameter");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Next");

        // Each early return in submitSettings dismisses this dialog. So do onControlFailed,
        // onSetLightTimerFailed, onSetWaterTimerFailed and onSetWaterTimerSucceeded in
        // controlListener.
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                submitSettings();
            }
        });

        seedImage = (ImageView) findViewById(R.id.iv_seedImage);
        seedNameText = (EditText) findViewById(R.id.et_seedName);
        startDateLayout = (LinearLayout) findViewById(R.id.lin_startDate);
        startDateLayout.setOnClickListener(this);
        endDateLayout = (LinearLayout) findViewById(R.id.lin_endDate);
        endDateLayout.setOnClickListener(this);
        startDateText = (TextView) findViewById(R.id.tv_startDate);
        endDateText = (TextView) findViewById(R.id.tv_endDate);
        onTimeLayout = (LinearLayout) findViewById(R.id.lin_onTime);
        onTimeLayout.setOnClickListener(this);
        offTimeLayout = (LinearLayout) findViewById(R.id.lin_offTime);
        offTimeLayout.setOnClickListener(this);
        onTimeText = (TextView) findViewById(R.id.tv_onTime);
        offTimeText = (TextView) findViewById(R.id.tv_offTime);
        waterFrequencyText = (TextView) findViewById(R.id.tv_waterFrequency);
        waterRunTimeText = (TextView) findViewById(R.id.tv_waterRunTime);
        frequencySeekBar = (SeekBar) findViewById(R.id.sb_Frequency);
        runTimeSeekBar = (SeekBar) findViewById(R.id.sb_runTime);

        loadingDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));

        // Both pickers open at the current date and time. Each handler zero-pads its fields and
        // writes to the view chosen by timeTarget or dateTarget.
        Calendar calendar = Calendar.getInstance();
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hourString = hourOfDay + "", minuteString = minute + "";
                // Pads each field to two digits so the text stays HH:mm; hour 7 and minute 5 give
                // 07:05, which submitSettings splits on the colon.
                if (hourString.length() == 1) {
                    hourString = "0" + hourString;
                }

                if (minuteString.length() == 1) {
                    minuteString = "0" + minuteString;
                }

                if (timeTarget == 0) {
                    onTimeText.setText(hourString + ":" + minuteString);
                } else {
                    offTimeText.setText(hourString + ":" + minuteString);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added. Index 2 with day 4 becomes 03/04
                // followed by the year, the MM/dd/yyyy form that submitSettings parses.
                String monthString = (monthOfYear + 1) + "", dayString = dayOfMonth + "";
                if (monthString.length() == 1) {
                    monthString = "0" + monthString;
                }

                if (dayString.length() == 1) {
                    dayString = "0" + dayString;
                }

                if (dateTarget == 0) {
                    startDateText.setText(monthString + "/" + dayString + "/" + year);
                } else {
                    endDateText.setText(monthString + "/" + dayString + "/" + year);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Each seek bar mirrors its progress into its text, and submitSettings reads the numbers
        // back from those texts, not from the bars.
        frequencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                waterFrequencyText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        runTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                waterRunTimeText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Routes controller callbacks to controlListener; onStop clears this and onRestart sets it
        // again.
        Control910.controller.setListener(controlListener);
    }

    /**
     * Builds both timer payloads but requests only the light timer. controlListener sends the
     * water timer once the device accepts the light timer, so both fields must be filled
     * before the request.
     */
    private void submitSettings() {

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        // Both dates are parsed with the same MM/dd/yyyy pattern the date picker writes. baseDate
        // is the reference for the aes.getGapCount offsets that fill the start and end fields of
        // both payloads.
        Date startDate = null;
        Date baseDate = null;
        Date endDate = null;
        try {
            baseDate = sdf.parse("01/01/2000");//固定时间
            logDebug("=====种植时间2===="+startDateText.getText().toString());
            startDate = sdf.parse(startDateText.getText().toString());
            endDate = sdf.parse(endDateText.getText().toString());
        } catch (ParseException e) {
            // A text that does not match the pattern ends the submission before anything is built
            // or sent, so the dialog must be dismissed here.
            e.printStackTrace();
            loadingDialog.dismiss();
            showToastMessage("日期格式错误");
            return;
        }

        logDebug(onTimeText.getText().toString());
        logDebug(offTimeText.getText().toString());
        // The span from on time to off time comes from DateTimeUtil.clockTimeDifference. Its
        // result is split on a colon below, so it must be in hours:minutes form, or the index [1]
        // throws.
        lightInterval = DateTimeUtil.clockTimeDifference(onTimeText.getText().toString(), offTimeText.getText().toString());
        // Example: an on time of 06:30 gives 6*60+30 = 390, passed to aes.zhto16 with 2 and then
        // to aes.tz16. If the interval comes back as 12:00, the next line encodes 720 the same
        // way.
        String lightStartTimeCode = aes.tz16(aes.zhto16(Integer.valueOf(onTimeText.getText().toString().split(":")[0]) * 60 + Integer.valueOf(onTimeText.getText().toString().split(":")[1]), 2));//开启时间，距离00:00的分钟数
        String lightCloseTimeCode = aes.tz16(aes.zhto16(Integer.valueOf(lightInterval.toString().split(":")[0]) * 60 + Integer.valueOf(lightInterval.toString().split(":")[1]), 2));//开启时长，分钟数

        // Both numbers are read from the texts that loadSettings or the seek bar listeners set, so
        // they are plain integers.
        int waterTime = Integer.valueOf(waterRunTimeText.getText().toString());//浇水时长
        int waterFrequency = Integer.valueOf(waterFrequencyText.getText().toString());
        // A zero frequency would make the cycle division below throw ArithmeticException, so it is
        // refused with a toast before anything is sent.
        if (waterFrequency == 0) {
            loadingDialog.dismiss();
            showToastMessage("浇水次数不能为0");
            return;
        }
        // The 86400 seconds of a day are split by frequency with integer division: 3 gives 28800,
        // and 7 gives 12342 with the remainder dropped.
        int waterCircle = (24 * 60 * 60) / waterFrequency;//每次浇水周期

        Calendar calendar = Calendar.getInstance();
        // now is taken at submission, so the water timer's start field is the moment Next is
        // pressed. Both payloads below share the start and end offsets from baseDate. Their last
        // fields, 86400 for light and waterCircle for water, are encoded with 4 instead of 2.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);//现在的时间，距离00:00的分钟数


        //提交灯定时数据
        Control910.controller.lightTimerData = "01" + "00" + lightStartTimeCode + lightCloseTimeCode
                + "00" + "00" + aes.tz16(aes.zhto16(aes.getGapCount(baseDate, startDate), 2))
                + aes.tz16(aes.zhto16(aes.getGapCount(baseDate, endDate), 2)) + aes.tz16(aes.zhto16((24 * 60 * 60), 4));
        //提交水定时数据
        Control910.controller.waterTimerData = "01" + "00" + aes.tz16(aes.zhto16(now, 2))
                + aes.tz16(aes.zhto16(waterTime, 2)) + "00" + "00" +
                aes.tz16(aes.zhto16(aes.getGapCount(baseDate, startDate), 2))
                + aes.tz16(aes.zhto16(aes.getGapCount(baseDate, endDate), 2)) + aes.tz16(aes.zhto16(waterCircle, 4));

        // Only the light timer goes out here; the water timer follows from onSetLightTimerSucceeded or
        // onClearLightTimerSucceeded.
        Control910.controller.requestLightTimer();
        // Runs after the light timer request has gone out, so a parse failure here is only printed
        // and does not stop the sequence.
        try {
            startDateCode = DateTimeUtil.dateToTimestamp(startDateText.getText().toString());
            endDateCode = DateTimeUtil.dateToTimestamp(endDateText.getText().toString());
            logDebug("=====种植时间3===="+startDateCode);
            logDebug("=====种植时间4===="+DateTimeUtil.formatDate(startDateCode));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The shared dialog is shown only after its target field is set, so the result lands in
        // the row the user tapped.
        switch (v.getId()) {
            case R.id.lin_startDate:
                dateTarget = 0;
                datePickerDialog.show();
                break;
            case R.id.lin_endDate:
                dateTarget = 1;
                datePickerDialog.show();
                break;
            case R.id.lin_onTime:
                timeTarget = 0;
                timePickerDialog.show();
                break;
            case R.id.lin_offTime:
                timeTarget = 1;
                timePickerDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Only a few callbacks act. A set or cleared light timer triggers the water timer request, and
     * the timer failure callbacks end the wait with a toast. onSetWaterTimerSucceeded completes
     * the save.
     */
    private DeviceListener controlListener = new DeviceListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onControlFailed() {
            loadingDialog.dismiss();
            showToastMessage("设置定时器失败");
        }

        @Override
        public void onStatusReceived() {

        }

        @Override
        public void onReadHistoryFailed() {

        }

        @Override
        public void onWaterOnSucceeded() {

        }

        @Override
        public void onWaterOffSucceeded() {

        }

        @Override
        public void onLightOnSucceeded() {

        }

        @Override
        public void onLightOffSucceeded() {

        }

        @Override
        public void onLightControlFailed() {

        }

        @Override
        public void onReadWaterTimerFailed() {

        }

        @Override
        public void onSetTimeSucceeded() {

        }

        @Override
        public void onSetTimeFailed() {

        }

        @Override
        public void onHeatOnSucceeded() {

        }

        @Override
        public void onHeatControlFailed() {

        }

        @Override
        public void onClearWaterTimerSucceeded() {

        }

        @Override
        public void onClearWaterTimerFailed() {

        }

        @Override
        public void onSetLightTimerSucceeded() {
            // Second step of the sequence: sends the waterTimerData built in submitSettings.
            Control910.controller.requestWaterTimer();
        }

        @Override
        public void onSetLightTimerFailed() {
            loadingDialog.dismiss();
            showToastMessage("设置定时器失败");
        }

        @Override
        public void onSetWaterTimerFailed() {
            loadingDialog.dismiss();
            showToastMessage("设置定时器失败");
        }

        @Override
        public void onHeatOffSucceeded() {

        }

        @Override
        public void onSetHeatRangeSucceeded() {

        }

        @Override
        public void onSetHeatRangeFailed() {

        }

        @Override
        public void onReadLightTimerFailed() {

        }

        @Override
        public void onSetWaterTimerSucceeded() {
            // Dismisses the waiting dialog shown by Next once both timers are set.
            loadingDialog.dismiss();
            showToastMessage("设置定时器成功");
            // The name and dates are read from the form at the moment the device confirms, and are
            // saved together with the controller's deviceInfo.
            control.savePlant(SeedParameterActivity.this, Control910.controller.deviceInfo, seedNameText.getText().toString(), startDateText.getText().toString(), endDateText.getText().toString());
            // Posted on the default EventBus so any subscriber can react once the plant is saved.
            EventBus.getDefault().post(new ControlUpdateBean());
        }

        @Override
        public void onClearLightTimerSucceeded() {
            // A cleared light timer also moves on to the water timer request, the same as a
            // successfully set one.
            Control910.controller.requestWaterTimer();
        }

        @Override
        public void onClearLightTimerFailed() {

        }

        @Override
        public void onReadHeatRangeSucceeded() {

        }

        @Override
        public void onReadHeatRangeFailed() {

        }

        @Override
        public void onHistoryData(String s) {

        }

        @Override
        public void onLightTimerData(String s) {

        }

        @Override
        public void onWaterTimerData(String s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seed_parameter_activity);

        // initViews runs first because loadSettings writes into the views and seek bars that it
        // looks up.
        initViews();
        loadSettings();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the listener that onStop cleared, so callbacks reach this form again once it is
        // back in the foreground.
        Control910.controller.setListener(controlListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches controlListener from the shared controller when the activity stops; onRestart
        // attaches it again.
        Control910.controller.clearListener();
    }
}
