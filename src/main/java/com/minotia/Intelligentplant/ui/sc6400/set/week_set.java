/*
 * Lets the user set a weekly schedule rule (start time, end time, a max time, a date range and the
 * days of the week) and sends it to a controller as one rule string. onCreate reads optional
 * extras. Then initViews wires the day toggles, the time and date pickers and the HTTP callback,
 * and initActionBar binds the Save action. The seven-character weekDays string holds the day
 * state: onClick flips single flags and recolors their circles, while updateDayBackgrounds
 * repaints all of them from it. saveRules turns the picker texts into minute counts and date gaps,
 * joins them in a fixed order and calls setrules; the reply returns through the callback, which
 * closes this screen and AddRuleActivity on success.
 */
package com.minotia.Intelligentplant.ui.sc6400.set;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.ui.sc6400.rule.AddRuleActivity;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for every day circle and picker row; onClick dispatches on the view
 * id.
 */
public class week_set extends Activity implements View.OnClickListener {


    private MyAcitonBar actionBar;


    /**
     * Needs setContentView done first, since it looks up the bar in the layout; each tap on the
     * Save action runs saveRules.
     */
    public void initActionBar() {
        actionBar = findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Setting");
        actionBar.setPost("Save");
        actionBar.setPostVisibility(true);
        actionBar.setPostClickListner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveRules();
            }
        });
    }

    /**
     * Reads all picker texts at tap time, so whatever they show then is what is sent. Time values
     * become minutes since midnight, hours times 60 plus minutes. The loading dialog opens first
     * and is cancelled on each early return; on the send path it stays open until the setrules
     * callback closes it.
     */
    public void saveRules() {
        loadingDialog.show();
        // Every time text must hold two integers around a colon, since split index 1 is read; the
        // pickers write zero-padded "HH:mm", so "07:05" gives 7 * 60 + 5 = 425 minutes before
        // Aes.zhto16 and Aes.tz16 encode it.
        String start = Aes.tz16(Aes.zhto16((Integer.valueOf(weekStartText.getText().toString().split(":")[0]) * 60) + (Integer.valueOf(weekStartText.getText().toString().split(":")[1])), 2));
        // End minutes less the start value, read back from start as a base-16 number. When start
        // reads back as 1320 (22:00) and the end is 06:00 (360), runMinutes is -960, so a range
        // that crosses midnight is rejected below.
        int runMinutes = Integer.valueOf(weekEndText.getText().toString().split(":")[0]) * 60 + (Integer.valueOf(weekEndText.getText().toString().split(":")[1])) - Integer.parseInt(Aes.tz16(start), 16);
        if (runMinutes < 0) {
            loadingDialog.cancel();
            DialogUtils.showMessage(week_set.this, "End time is before start time");
            return;
        }
        // Encoded the same way as start, from the difference just checked to be zero or more.
        String duration = Aes.tz16(Aes.zhto16(runMinutes, 2));
        // Max comes from its own picker as hours * 60 + minutes; it is not compared with the run
        // time.
        String max = Aes.tz16(Aes.zhto16(Integer.valueOf(maxText.getText().toString().split(":")[0]) * 60 + (Integer.valueOf(maxText.getText().toString().split(":")[1])), 2));
        // duration is the run time in minutes (end less start). "0000" means no run time was chosen, so
        // nothing is built or sent.
        if (duration.equals("0000")) {
            loadingDialog.cancel();
            DialogUtils.showMessage(week_set.this, "Run time not set");
        } else {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                // The dates come from the intent extras when AddRuleActivity passed them, else from
                // this screen's date pickers (opened from set_new), both "MM/dd/yyyy".
                Date date1 = simpleDateFormat.parse(startDate != null ? startDate : startDateText.getText().toString());
                Date date2 = simpleDateFormat.parse(endDate != null ? endDate : endDateText.getText().toString());
                // Fixed base date: both ends of the range are counted as gaps from it through
                // Aes.getGapCount, so firstDay and lastDay share one origin.
                Date date3 = simpleDateFormat.parse("01/01/2000");
                String firstDay = Aes.tz16(Aes.zhto16(Aes.getGapCount(date3, date1), 2));
                String lastDay = Aes.tz16(Aes.zhto16(Aes.getGapCount(date3, date2), 2));
                // weekDays plus a trailing "0" makes eight characters, Monday first; after Aes.tz
                // the text is parsed in base 2, so it has to come back as binary digits, or
                // parseInt throws into the catch below.
                String dayFlags = Aes.zhto16(Integer.parseInt(Aes.tz(weekDays + "0"), 2), 1);
                // The field order is fixed: prefix, start, run time, max, start date, end date, days,
                // then "000000". Reordering the parts changes the frame.
                String rules = "58" + "10" + "01" + "01" + start + duration + max + firstDay +
                        lastDay + dayFlags + "000000";
                String startTime = (Integer.parseInt(Aes.tz16(rules.substring(8, 12)), 16) / 60) + ":" +
                        (Integer.parseInt(Aes.tz16(rules.substring(8, 12)), 16) % 60);

                // The send is asynchronous: the result arrives in the callback set in initViews,
                // under type "setrules". Control6400.controller must already hold a device here,
                // and ruleName is null when the "name" extra was absent.
                http.setrules(Aes.APIKEY, Control6400.controller.device.MAC, rules, ruleName, "3");
            } catch (Exception e) {
            }
        }

    }




    /**
     * Only repaints the day circles from weekDays.
     */
    public void refreshDays() {
        updateDayBackgrounds();
    }

    /**
     * Sends the rule and reports back through the listener registered in initViews.
     */
    MyMasterHttp http;
    LinearLayout weekSetLayout;
    LinearLayout sundayLayout, mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout, fridayLayout, saturdayLayout, weekStartLayout,
            weekEndLayout, startDateLayout, endDateLayout, maxLayout;
    /**
     * Time texts hold "HH:mm" and date texts "MM/dd/yyyy"; saveRules parses them directly, so the
     * pickers must keep writing these exact formats.
     */
    TextView weekStartText, weekEndText, startDateText, endDateText, maxText;

    Context context;
    /**
     * Dialog 1 sets the start time, 2 the end time and 3 the max time; each writes only its own
     * text view.
     */
    TimePickerDialog timePickerDialog1, timePickerDialog2, timePickerDialog3;
    /**
     * Dialog 1 writes the start date text and dialog 2 the end date text.
     */
    DatePickerDialog datePickerDialog1, datePickerDialog2;
    /**
     * Shown while a save is in flight; it is cancelled on each early exit of saveRules or in the
     * setrules callback.
     */
    Dialog loadingDialog;
    /**
     * Must run after setContentView, since every view is looked up in the layout, and before any
     * save, since it creates loadingDialog and http. Both date texts start as today in the same
     * "MM/dd/yyyy" pattern that saveRules parses, so an untouched range starts and ends today.
     */
    public void initViews() {
        loadingDialog = DialogUtils.createLoadingDialog(week_set.this, "");
        http = new MyMasterHttp(week_set.this);
        weekSetLayout = findViewById(R.id.week_set);
        sundayLayout = findViewById(R.id.SU);
        sundayLayout.setOnClickListener(this);
        mondayLayout = findViewById(R.id.MO);
        mondayLayout.setOnClickListener(this);
        tuesdayLayout = findViewById(R.id.TU);
        tuesdayLayout.setOnClickListener(this);
        wednesdayLayout = findViewById(R.id.WE);
        wednesdayLayout.setOnClickListener(this);
        thursdayLayout = findViewById(R.id.TH);
        thursdayLayout.setOnClickListener(this);
        fridayLayout = findViewById(R.id.FR);
        fridayLayout.setOnClickListener(this);
        saturdayLayout = findViewById(R.id.SA);
        saturdayLayout.setOnClickListener(this);
        weekStartLayout = findViewById(R.id.lv_weekstart);
        weekStartLayout.setOnClickListener(this);
        weekEndLayout = findViewById(R.id.lv_weekend);
        weekEndLayout.setOnClickListener(this);
        startDateLayout = findViewById(R.id.lv_weekstart1);
        startDateLayout.setOnClickListener(this);
        endDateLayout = findViewById(R.id.lv_weekend1);
        endDateLayout.setOnClickListener(this);
        maxLayout = findViewById(R.id.lv_max);
        maxLayout.setOnClickListener(this);
        maxText = findViewById(R.id.max);
        weekStartText = findViewById(R.id.weekstart);
        weekEndText = findViewById(R.id.weekend);
        startDateText = findViewById(R.id.weekstart1);
        endDateText = findViewById(R.id.weekend1);

        Calendar calendar = Calendar.getInstance();
        String DATEFORMAT1 = "MM/dd/yyyy";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(DATEFORMAT1);
        String today = simpleDateFormat1.format(calendar.getTime());
        startDateText.setText(today);
        endDateText.setText(today);

        // All three time pickers open at the current clock time in 24-hour mode (last argument
        // true), which keeps hours in 0..23 for the minute sums in saveRules.
        timePickerDialog1 = new TimePickerDialog(week_set.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = hourOfDay + "";
                String minu = minute + "";
                // Pads single digits so the text is always "HH:mm": hour 7, minute 5 gives
                // "07:05".
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }
                if (minu.length() == 1) {
                    minu = "0" + minu;
                }
                weekStartText.setText(hour + ":" + minu);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        timePickerDialog2 = new TimePickerDialog(week_set.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = hourOfDay + "";
                String minu = minute + "";
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }
                if (minu.length() == 1) {
                    minu = "0" + minu;
                }
                weekEndText.setText(hour + ":" + minu);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        timePickerDialog3 = new TimePickerDialog(week_set.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = hourOfDay + "";
                String minu = minute + "";
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }
                if (minu.length() == 1) {
                    minu = "0" + minu;
                }
                maxText.setText(hour + ":" + minu);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        datePickerDialog1 = new DatePickerDialog(week_set.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker month is 0-based, hence the + 1: month 2, day 9 becomes "03/09/"
                // followed by the year, matching "MM/dd/yyyy".
                String month1 = month + 1 + "";
                String day1 = day + "";
                if (month1.length() == 1) {
                    month1 = "0" + month1;
                }
                if (day1.length() == 1) {
                    day1 = "0" + day1;
                }
                startDateText.setText(month1 + "/" + day1 + "/" + year);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog2 = new DatePickerDialog(week_set.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String month1 = month + 1 + "";
                String day1 = day + "";
                if (month1.length() == 1) {
                    month1 = "0" + month1;
                }
                if (day1.length() == 1) {
                    day1 = "0" + day1;
                }
                endDateText.setText(month1 + "/" + day1 + "/" + year);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Only replies of type "setrules" are handled; others are ignored. The dialog is cancelled
        // before either branch, so it never stays up after a save reply.
        http.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {

            @Override
            public void callBack(Bundle bundle) {
                String message = bundle.getString("message");
                if (bundle.getString("type").equals("setrules")) {
                    loadingDialog.cancel();
                    if (message.equals("Success")) {
                        // If reaching or finishing AddRuleActivity.current throws, the exception
                        // is dropped and this screen still closes.
                        try {
                            AddRuleActivity.current.finish();
                        } catch (Exception e) {
                        }
                        week_set.this.finish();
                    } else {
                        // Any message other than exactly "Success" is shown, and the screen stays
                        // open so the values can be changed and saved again.
                        DialogUtils.showMessage(context, message);
                    }
                }
            }
        });
    }

    /**
     * Index 6 is Sunday and indexes 0 to 5 are Monday to Saturday. The first pass sets the ring
     * drawable for each "0" and the second sets the filled drawable for each "1", so every circle
     * ends up matching its flag.
     */
    public void updateDayBackgrounds() {
        if (weekDays.substring(6, 7).equals("0")) {
            sundayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
        }
        if (weekDays.substring(0, 1).equals("0")) {
            mondayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
        }
        if (weekDays.substring(1, 2).equals("0")) {
            tuesdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
        }
        if (weekDays.substring(2, 3).equals("0")) {
            wednesdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
        }
        if (weekDays.substring(3, 4).equals("0")) {
            thursdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
        }
        if (weekDays.substring(4, 5).equals("0")) {
            fridayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
        }
        if (weekDays.substring(5, 6).equals("0")) {
            saturdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
        }
        if (weekDays.substring(6, 7).equals("1")) {
            sundayLayout.setBackgroundResource(R.drawable.yuan_orange);
        }
        if (weekDays.substring(0, 1).equals("1")) {
            mondayLayout.setBackgroundResource(R.drawable.yuan_orange);
        }
        if (weekDays.substring(1, 2).equals("1")) {
            tuesdayLayout.setBackgroundResource(R.drawable.yuan_orange);
        }
        if (weekDays.substring(2, 3).equals("1")) {
            wednesdayLayout.setBackgroundResource(R.drawable.yuan_orange);
        }
        if (weekDays.substring(3, 4).equals("1")) {
            thursdayLayout.setBackgroundResource(R.drawable.yuan_orange);
        }
        if (weekDays.substring(4, 5).equals("1")) {
            fridayLayout.setBackgroundResource(R.drawable.yuan_orange);
        }
        if (weekDays.substring(5, 6).equals("1")) {
            saturdayLayout.setBackgroundResource(R.drawable.yuan_orange);
        }
    }

    // One flag per day, Monday first and Sunday last
    String weekDays = "0000000";

    /**
     * A day tap flips one flag and sets its drawable together, rebuilding the string from
     * substrings so it stays seven characters: tapping TU on "0000000" gives "0100000". The other
     * rows only open their picker, and the text changes when the picker reports back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_weekstart:
                timePickerDialog1.show();
                break;
            case R.id.lv_weekend:
                timePickerDialog2.show();
                break;
            case R.id.SU:
                if (weekDays.substring(6, 7).equals("0")) {
                    sundayLayout.setBackgroundResource(R.drawable.yuan_orange);
                    weekDays = weekDays.substring(0, 6) + "1";
                } else {
                    sundayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
                    weekDays = weekDays.substring(0, 6) + "0";
                }
                break;
            case R.id.MO:
                if (weekDays.substring(0, 1).equals("0")) {
                    mondayLayout.setBackgroundResource(R.drawable.yuan_orange);
                    weekDays = "1" + weekDays.substring(1, 7);
                } else {
                    mondayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
                    weekDays = "0" + weekDays.substring(1, 7);
                }
                break;
            case R.id.TU:
                if (weekDays.substring(1, 2).equals("0")) {
                    tuesdayLayout.setBackgroundResource(R.drawable.yuan_orange);
                    weekDays = weekDays.substring(0, 1) + "1" + weekDays.substring(2, 7);
                } else {
                    tuesdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
                    weekDays = weekDays.substring(0, 1) + "0" + weekDays.substring(2, 7);
                }
                break;
            case R.id.WE:
                if (weekDays.substring(2, 3).equals("0")) {
                    wednesdayLayout.setBackgroundResource(R.drawable.yuan_orange);
                    weekDays = weekDays.substring(0, 2) + "1" + weekDays.substring(3, 7);
                } else {
                    wednesdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
                    weekDays = weekDays.substring(0, 2) + "0" + weekDays.substring(3, 7);
                }
                break;
            case R.id.TH:
                if (weekDays.substring(3, 4).equals("0")) {
                    thursdayLayout.setBackgroundResource(R.drawable.yuan_orange);
                    weekDays = weekDays.substring(0, 3) + "1" + weekDays.substring(4, 7);
                } else {
                    thursdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
                    weekDays = weekDays.substring(0, 3) + "0" + weekDays.substring(4, 7);
                }
                break;
            case R.id.FR:
                if (weekDays.substring(4, 5).equals("0")) {
                    fridayLayout.setBackgroundResource(R.drawable.yuan_orange);
                    weekDays = weekDays.substring(0, 4) + "1" + weekDays.substring(5, 7);
                } else {
                    fridayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
                    weekDays = weekDays.substring(0, 4) + "0" + weekDays.substring(5, 7);
                }
                break;
            case R.id.SA:
                if (weekDays.substring(5, 6).equals("0")) {
                    saturdayLayout.setBackgroundResource(R.drawable.yuan_orange);
                    weekDays = weekDays.substring(0, 5) + "1" + weekDays.substring(6, 7);
                } else {
                    saturdayLayout.setBackgroundResource(R.drawable.yuan_quan_orange);
                    weekDays = weekDays.substring(0, 5) + "0" + weekDays.substring(6, 7);
                }
                break;
            case R.id.lv_max:
                timePickerDialog3.show();
                break;
            case R.id.lv_weekstart1:
                datePickerDialog1.show();
                break;
            case R.id.lv_weekend1:
                datePickerDialog2.show();
                break;
        }
    }

    boolean active = true;

    /**
     * Holds -1 when the caller sends no "select" extra.
     */
    private int selectIndex = -1;

    String startDate;
    String endDate;
    String ruleName;
    /**
     * Order matters here: the layout is set before initViews looks up views, and context is set
     * before the callback can use it. refreshDays runs last while weekDays is still "0000000", so
     * every day circle starts as a ring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_week_set);
        selectIndex = getIntent().getIntExtra("select", -1);
        startDate = getIntent().getStringExtra("startdate");
        endDate = getIntent().getStringExtra("enddate");
        ruleName = getIntent().getStringExtra("name");
        this.context = this;
        initViews();
        initActionBar();
        refreshDays();
    }

    device device = null;

    String pendingStartText = "";

    String pendingEndText = "";

}
