/*
 * Lets the user pick a start and end time of day and encodes them, with the dates, timer number
 * and day frequency passed in by day_set, into one rule entry. The entry is appended to
 * day_set.timers and the screen closes. Nothing is sent to the server here; day_set sends the
 * whole list when it is saved. The times are validated before the dates are parsed, and only a
 * fully encoded entry is added.
 */
package com.minotia.Intelligentplant.ui.sc6400.set;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class day_timer_set extends Activity {
    LinearLayout startLayout;
    LinearLayout endLayout;
    LinearLayout addLayout;
    TextView startText;
    TextView endText;
    TimePickerDialog startPicker;
    TimePickerDialog endPicker;
    Context context;
    Dialog loadingDialog;
    device device = null;
    ApiClient deviceService;
    String startDate;
    String endDate;
    int timerIndex;
    int timelineIndex;
    String rulesText="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_day_timer_set);
        context=this;
        deviceService=new ApiClient(this);
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        device=Control6400.controller.device;
        // Dates arrive as MM/dd/yyyy strings from day_set, and either can be null.
        startDate=getIntent().getStringExtra("start");
        endDate=getIntent().getStringExtra("end");
        // timer is the 1-based entry number and timeline the repeat interval in days. Each
        // defaults to 1 when the extra is missing.
        timerIndex=getIntent().getIntExtra("timer",1);
        timelineIndex=getIntent().getIntExtra("timeline",1);
        startLayout=(LinearLayout)findViewById(R.id.lv_weekstart);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPicker.show();
            }
        });
        endLayout=(LinearLayout)findViewById(R.id.lv_weekend);
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endPicker.show();
            }
        });
        // saveTimer splits these labels on ":" and parses both halves as numbers, so each must
        // read hours:minutes when Add is pressed.
        startText=(TextView)findViewById(R.id.weekstart);
        endText=(TextView)findViewById(R.id.weekend);
        addLayout=(LinearLayout)findViewById(R.id.add);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveTimer();
            }
        });
        Calendar c = Calendar.getInstance();
        // The pickers run in 24-hour mode and pad single digits, so 7 hours 5 minutes shows
        // "07:05".
        startPicker=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour_string=hourOfDay+"";
                String minute_string=minute+"";
                if(hour_string.length()==1){hour_string="0"+hour_string;}
                if(minute_string.length()==1){minute_string="0"+minute_string;}
                startText.setText(hour_string+":"+minute_string);
            }
        },c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        endPicker=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour_string=hourOfDay+"";
                String minute_string=minute+"";
                if(hour_string.length()==1){hour_string="0"+hour_string;}
                if(minute_string.length()==1){minute_string="0"+minute_string;}
                endText.setText(hour_string+":"+minute_string);
            }
        },c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }
    public void saveTimer()
    {
        // The dialog is shown first, and every exit path below dismisses it.
        loadingDialog.show();
        // The start time becomes minutes of the day, so 07:30 gives 450. That value is encoded by
        // Aes.zhto16 at width 2 and passed through Aes.tz16.
        String start=Aes.tz16(Aes.zhto16((Integer.valueOf(startText.getText().toString().split(":")[0])*60)+Integer.valueOf(startText.getText().toString().split(":")[1]),2));
        // The start is read back by applying Aes.tz16 again and parsing the result as hex, the
        // same way day_set reads it. An end of 09:00 against a start of 07:30 gives 540 − 450 =
        // 90.
        int runMinutes=(Integer.valueOf(endText.getText().toString().split(":")[0])*60)+Integer.valueOf(endText.getText().toString().split(":")[1])-Integer.parseInt(Aes.tz16(start),16);
        // An end before the start is rejected, so a timer cannot run past midnight into the next
        // day.
        if(runMinutes<0)
        {
            loadingDialog.dismiss();
            DialogUtils.showMessage(this,"End time is before start time");
            return;
        }
        // The run length is encoded exactly like the start, so day_set can add the two together.
        String end=Aes.tz16(Aes.zhto16(runMinutes,2));
        // end holds the run minutes (end time less start time). An end equal to the start counts
        // as no run time, and no timer is added.
        if(end.equals("0000"))
        {
            loadingDialog.dismiss();
            DialogUtils.showMessage(this,"Run time not set");
        }else{
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                // startDate and endDate must be in MM/dd/yyyy form. A null or unparsable date ends
                // in the catch: nothing is added, a message is shown and the screen stays open.
                Date start1 = dateFormat.parse(startDate);
                Date end1 = dateFormat.parse(endDate);
                // Base date for the day counts, parsed in the same format as the passed-in dates.
                Date startAll = dateFormat.parse("01/01/2000");
                // Dates are encoded as day counts since 01/01/2000, the interval in seconds
                int startD = Aes.getGapCount(startAll, start1);
                int endD = Aes.getGapCount(startAll, end1);
                // day_set reads the start at characters 8–12 and the run minutes at 12–16, so
                // everything before them must stay 8 characters long. The interval is 86400 seconds per day,
                // so 3 days gives 259200.
                String rules = "5810" + Aes.zhto16(timerIndex, 1) + "00" + start + end + "0000" + Aes.tz16(Aes.zhto16(startD, 2)) + Aes.tz16(Aes.zhto16(endD, 2)) + Aes.tz16(Aes.zhto16(86400*timelineIndex, 4));
                // The entry is added at the end of the list. Its timer number is overwritten with
                // its list position when day_set saves.
                day_set.timers.add(rules);
                loadingDialog.dismiss();
                // Returns to day_set, whose onResume redraws the list with the new entry.
                finish();
            }catch (Exception ex){
                loadingDialog.dismiss();
                DialogUtils.showMessage(this,"Date not set");
            }
        }
    }
}
