/*
 * Lets the user set the start and end date and time of a plan. One date picker and one time picker
 * serve both ends, and dateTarget or timeTarget chooses which end a pick updates. Values are
 * loaded from the "sc910CacheData" preferences on create, and each pick updates both the label and
 * the matching saved* field. onStop writes all four back and then posts a PlantSetUpdateBean.
 * restoreSavedDates must run after initViews because it writes to the labels that initViews looks
 * up.
 */
package com.minotia.Intelligentplant.ui.sc910.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.sc910.bean.PlantSetUpdateBean;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class DateSetActivity extends BaseActivity implements View.OnClickListener {
    private MyAcitonBar actionBar;
    private LinearLayout startDateLayout; //开始日期
    private LinearLayout startTimeLayout; //开始时间
    private LinearLayout endDateLayout;   //结束日期
    private LinearLayout endTimeLayout;   //结束时间

    private TextView startDateText;
    private TextView startTimeText;
    private TextView endDateText;
    private TextView endTimeText;

    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;

    /**
     * 0 means start and 1 means end. onClick sets the target before showing the shared picker so
     * the single callback knows which end to update.
     */
    private int dateTarget = 0;  //标志是哪一个DatePicker
    private int timeTarget = 0;  //标志是哪一个TimePicker

    /**
     * These initial values are replaced by restoreSavedDates in onCreate before any pick or onStop
     * can read them.
     */
    private String savedStartDate = "03/04/2017";
    private String savedStartTime = "12:00";
    private String savedEndDate = "04/24/2017";
    private String savedEndTime = "12:00";
    private void initViews(){
        //ActionBar
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Time");
        //开始日期
        startDateLayout = (LinearLayout) findViewById(R.id.lin_startDate);
        startDateLayout.setOnClickListener(this);
        //开始时间
        startTimeLayout = (LinearLayout) findViewById(R.id.lin_startTime);
        startTimeLayout.setOnClickListener(this);
        //结束日期
        endDateLayout = (LinearLayout) findViewById(R.id.lin_endDate);
        endDateLayout.setOnClickListener(this);
        //结束时间
        endTimeLayout = (LinearLayout) findViewById(R.id.lin_endTime);
        endTimeLayout.setOnClickListener(this);
        startDateText = (TextView) findViewById(R.id.tv_startDate);
        startTimeText = (TextView) findViewById(R.id.tv_startTime);
        endDateText = (TextView) findViewById(R.id.tv_endDate);
        endTimeText = (TextView) findViewById(R.id.tv_endTime);
        // Both pickers open at the date and time captured here, not at the value currently shown.
        Calendar calendar = Calendar.getInstance();
        timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Single digits get a leading zero, so 9:5 becomes "09:05".
                String hour = hourOfDay + "";
                String mint = minute + "";
                if(hour.length()==1)
                    hour="0"+hour;
                if (mint.length()==1)
                    mint="0"+mint;
                if(timeTarget == 0) {
                    savedStartTime = hour + ":" + mint;
                    startTimeText.setText(hour + ":" + mint);
                }
                else{
                    endTimeText.setText(hour + ":" + mint);
                    savedEndTime = hour + ":" + mint;
                }
            }
        },calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added. For example, month 2 and day 7
                // of 2017 become "03/07/2017".
                String month = (monthOfYear+1) +"";
                String day = dayOfMonth +"";
                if(month.length()==1)
                    month = "0"+month;
                if(day.length()==1)
                    day = "0"+day;
                if(dateTarget==0) {
                    startDateText.setText(month + "/" + day + "/" + year);
                    savedStartDate = month + "/" + day + "/" + year;
                }

                else {
                    endDateText.setText(month + "/" + day + "/" + year);
                    savedEndDate = month + "/" + day + "/" + year;
                }
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }
    private void restoreSavedDates(){
        // The second argument of each getString is the default used when the key has never been
        // saved.
        SharedPreferences sp = getSharedPreferences("sc910CacheData",MODE_PRIVATE);
        startDateText.setText(sp.getString("startDate","04/18/2017"));
        startTimeText.setText(sp.getString("startTime","08:00"));
        endDateText.setText(sp.getString("endDate","05/31/2017"));
        endTimeText.setText(sp.getString("endTime","08:00"));
        //与显示的值保持一致，未修改的值在onStop中不会被覆盖
        savedStartDate = sp.getString("startDate","04/18/2017");
        savedStartTime = sp.getString("startTime","08:00");
        savedEndDate = sp.getString("endDate","05/31/2017");
        savedEndTime = sp.getString("endTime","08:00");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_startDate: //开始日期
                dateTarget = 0;
                datePicker.show();
                break;
            case R.id.lin_endDate: //结束日期
                dateTarget = 1;
                datePicker.show();
                break;
            case R.id.lin_startTime:  //开始时间
                timeTarget = 0;
                timePicker.show();
                break;
            case R.id.lin_endTime:   //结束时间
                timeTarget = 1;
                timePicker.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_set_activity);
        initViews();
        restoreSavedDates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //保存开始与结束时间
        SharedPreferences.Editor editor = getSharedPreferences("sc910CacheData",MODE_PRIVATE).edit();
        editor.putString("startDate",savedStartDate);
        editor.putString("startTime",savedStartTime);
        editor.putString("endDate",savedEndDate);
        editor.putString("endTime",savedEndTime);
        // commit writes synchronously before the event is posted, so subscribers that read these
        // preferences see the new values.
        editor.commit();
        //提示计划有更改
        EventBus.getDefault().post(new PlantSetUpdateBean());
    }

}
