/*
 * Edits the plant light timer over Bluetooth and toggles the light relay. On open, loadTimerPrefs
 * fills the on and off labels from a hex timer string kept in shared preferences. The Post button
 * calls sendLightTimer, which packs the on time, the on-to-off duration and the start and end day
 * counts into control.connection.function0x68 and starts the write. registerLightCallback reacts
 * to connection messages: a write OK starts a read-back, the read-back OK posts ControlUpdateBean
 * and closes the screen, and the led messages update the ON/OFF label.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.BleController;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.Sc910;
import com.minotia.Intelligentplant.ui.sc910.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class SetLightActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout onTimeLayout,offTimeLayout;
    private TextView onTimeText,offTimeText,ledStateText;
    /**
     * 0 when the on-time row opened the shared picker and 1 for the off-time row; onTimeSet writes
     * the picked time into the matching label.
     */
    private int selectedTimeIndex=0;
    private MyAcitonBar actionBar;
    private TimePickerDialog timePickerDialog;
    private Sc910.Plant plant = null;
    /**
     * Dates in MM/dd/yyyy form. They are set only by loadTimerPrefs and no control on this screen
     * changes them, so sendLightTimer resends the stored range.
     */
    private String startDate="",endDate="";
    /**
     * offTimeValue is the stored off field, a duration from the on time; timerSummary is on time
     * plus that duration, the clock time shown as off.
     */
    private String onTimeValue = "",offTimeValue = "",timerSummary="";
    private Dialog loadingDialog;
    private FrameLayout lightLayout;

    /**
     * When no timer is stored, the labels keep their layout defaults. Start and end are day counts
     * from 01/01/2000, the same base date sendLightTimer uses.
     */
    private void loadTimerPrefs() {
        // The stored timer is a hex string; each value is read from a fixed offset
        String timerData = getSharedPreferences("sc910LightTimer", Activity.MODE_PRIVATE).getString("timer1", "");
        // When nothing is saved, startDate and endDate stay empty, and sendLightTimer's parse of
        // them fails into its catch block.
        if (timerData.equals("")) return;
        startDate = Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(timerData.substring(16, 20)), 16));
        endDate = Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(timerData.substring(20, 24)), 16));
        onTimeValue = DateTimeUtil.minutesToClockText(timerData.substring(4, 8));
        offTimeValue = DateTimeUtil.minutesToClockText(timerData.substring(8, 12));
        // The stored off field holds the on-to-off duration, so adding it to the on time recovers
        // the off clock time that the label shows.
        timerSummary=DateTimeUtil.addClockTimes(onTimeValue,offTimeValue);
        onTimeText.setText(onTimeValue);
        offTimeText.setText(timerSummary);
    }

    private void initViews() {
        loadingDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
        actionBar = findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Set Led");
        actionBar.setPost("Post");
        actionBar.setPostVisibility(true);
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waiting dialog stays up until the listener sees SET_LIGHT_TIMER_ERROR or the
                // read-back OK.
                loadingDialog.show();
                sendLightTimer();
            }
        });

        onTimeText = findViewById(R.id.tv_onTime);
        offTimeText = findViewById(R.id.tv_offTime);
        onTimeLayout = findViewById(R.id.lin_onTime);
        onTimeLayout.setOnClickListener(this);
        offTimeLayout = findViewById(R.id.lin_offTime);
        offTimeLayout.setOnClickListener(this);
        lightLayout =findViewById(R.id.fl_light);
        lightLayout.setOnClickListener(this);
        ledStateText = findViewById(R.id.tv_ledState);

        final Calendar c = Calendar.getInstance();
        timePickerDialog=new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String h = "" + hourOfDay;
                String m = "" + minute;
                // E.g. hour 7 and minute 5 become "07:05"; sendLightTimer splits this HH:mm form
                // on the colon.
                if (h.length() == 1) h = "0" + h;
                if (m.length() == 1) m = "0" + m;
                if(selectedTimeIndex==0){
                    onTimeText.setText(h+":"+m);
                }else {
                    offTimeText.setText(h+":"+m);
                }
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

        // The listener is installed after the views exist, because its handlers write to
        // ledStateText and loadingDialog.
        registerLightCallback();
    }

    /**
     * Messages are matched exactly, including the double space in "get  lighttimer OK". A write OK
     * triggers a read-back, and only the read-back closes the screen. An error shows a toast
     * and closes the loading dialog.
     */
    private void registerLightCallback(){
        control.connection.setStatusListener(new BleController.StatusListener() {
            @Override
            public void onMessage(String message) {
                if (message.equals("SET_LIGHT_TIMER_OK")) {
                    BaseActivity.logDebug("SET_LIGHT_TIMER_OK");
                    control.connection.startReadLightTimer();
                    showToastMessage("成功设置光照定时器");
                }
                if (message.equals("SET_LIGHT_TIMER_ERROR")) {
                    showToastMessage("SET_LIGHT_TIMER_ERROR");
                    loadingDialog.dismiss();
                }
                if (message.equals("get  lighttimer OK")) {
                    showToastMessage("get  lighttimer OK");
                    // Posts ControlUpdateBean so that subscribers can refresh before this screen
                    // finishes.
                    EventBus.getDefault().post(new ControlUpdateBean());
                    loadingDialog.dismiss();
                    finish();
                }
                if (message.equals("led Close")) {
                    // RelayFun1_cs910 is inverted relative to the label: "1" is shown as OFF and "0" as
                    // ON. The gettime_OK branch follows the same mapping.
                    control.connection.RelayFun1_cs910 = "1";
                    ledStateText.setText("OFF");
                }
                if (message.equals("led Open")) {
                    control.connection.RelayFun1_cs910 = "0";
                    ledStateText.setText("ON");
                }
                if (message.equals("gettime_OK")) {
                    if (control.connection.RelayFun1_cs910.equals("0")) {
                        ledStateText.setText("ON");
                    } else {
                        ledStateText.setText("OFF");
                    }
                }
            }
        });
    }

    /**
     * Timestamp forms of the start and end dates; in this file they are only written to the debug
     * log.
     */
    String startDateText="",endDateText="",offTimeString="";
    private void sendLightTimer() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date baseDate = null;
        Date startDay = null;
        Date endDay = null;
        try {
            baseDate = dateFormat.parse("01/01/2000");
            // A parse failure leaves the matching Date null; the exception is only printed.
            startDay = dateFormat.parse(startDate);
            endDay = dateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        /****当前所发时间必须是OffTime-onTime****/
        offTimeString= DateTimeUtil.clockTimeDifference(onTimeText.getText().toString(),offTimeText.getText().toString());

        // Minutes since midnight, e.g. "07:30" gives 7*60+30 = 450, which is passed to Aes.zhto16
        // with width 2 and then to Aes.tz16. A label without a colon throws on index [1].
        String onTime = Aes.tz16(Aes.zhto16(Integer.valueOf(onTimeText.getText().toString().split(":")[0]) * 60
                + Integer.valueOf(onTimeText.getText().toString().split(":")[1]), 2));
        // The off field is built the same way, but from offTimeString, the on-to-off difference.
        String offTime= Aes.tz16(Aes.zhto16(Integer.valueOf(offTimeString.toString().split(":")[0]) * 60
                + Integer.valueOf(offTimeString.toString().split(":")[1]), 2));

        // function0x68 must be set before startWriteLightTimer. The field order is: fixed
        // prefix, on, off, fixed block, start day count, end day count, then a four-wide field.
        control.connection.function0x68 = "0100" + onTime + offTime + "0000"
                + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, startDay), 2))
                + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, endDay), 2))
                + Aes.tz16(Aes.zhto16(86400, 4));
        // Sends the packet just built; the outcome arrives in registerLightCallback as
        // SET_LIGHT_TIMER_OK or SET_LIGHT_TIMER_ERROR.
        control.connection.startWriteLightTimer();
        try {
            // Runs after the write has started, so a failure here does not stop the send; the
            // results only feed the logs.
            startDateText=DateTimeUtil.dateToTimestamp(startDate);
            endDateText=DateTimeUtil.dateToTimestamp(endDate);
            logDebug("=====种植时间3===="+startDateText);
            logDebug("=====种植时间4===="+DateTimeUtil.formatDate(startDateText));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_onTime:
                selectedTimeIndex=0;
                timePickerDialog.show();
                break;
            case R.id.lin_offTime:
                selectedTimeIndex=1;
                timePickerDialog.show();
                break;
            case R.id.fl_light:
                // Toggles the relay over the connection; the label changes only when a "led Open"
                // or "led Close" reply arrives.
                control.connection.startWriteLightSwitch();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_light_activity);
        // initViews must run first, because loadTimerPrefs writes to onTimeText and offTimeText,
        // which initViews looks up.
        initViews();
        loadTimerPrefs();

    }
}
