/*
 * Screen for creating or editing a rule made of several daily time slots that share one date range
 * and one repeat interval in days. initViews wires the views, the date and time pickers and the
 * network callback; loadRule then refills the form from the intent's stored command string when it
 * is an update. Slots live in listItem as {start time, run time} text pairs: addTimeSlot appends
 * slots that do not overlap, DayRuleItemAdapter shows and deletes them, and saveRule encodes every
 * slot into one comma-separated command sent through MyMasterHttp.setrules. The setrules callback
 * closes this screen and ChoseRuleActivity.current once the server answers Success.
 */
package com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge;

import TimePicker.PickerView;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.CustomLinearLayoutManager;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.rule.ChoseRuleActivity;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayRuleActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private DayRuleItemAdapter itemAdapter;
    private EditText RuleName;
    private MyMasterHttp masterHttp;
    private MaterialDialog progressDialog;
    private device deviceInfo = null;
    private PickerView minute_pv;
    private LinearLayout lin_runTime, lin_startDate, lin_endDate, lin_startTime, lin_intervalDay;
    private TextView tv_runTime, tv_runtime, tv_starDate, tv_endDate, tv_starTime, tv_intervalDay, Save, Discard, Add;
    private DatePickerDialog startDatePicker, endDatePicker;
    private TimePickerDialog startTimePicker;
    /**
     * Each entry is {start as "H:m" text, run time as decimal text}. addTimeSlot, loadRule and the
     * row delete button change it; the adapter and saveRule read it by splitting on ":", so every
     * entry must keep that two-element shape.
     */
    public  List<String[]> listItem = new ArrayList<>();
    /**
     * Set from the intent's isupdate extra in loadRule; it decides whether saveRule passes RuleId
     * so that an existing rule is replaced rather than a new one created.
     */
    public boolean isupdate = false;
    public String RuleId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadRule, because loadRule writes into the text views and
        // calls itemAdapter.notifyDataSetChanged, and both are created in initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_rule_activity);
        initViews();
        loadRule();
    }

    /**
     * Builds a two-digit number picker, 01 to 07 for the interval in days or 01 to 120 for the run
     * time. Each selection is written straight into tv_intervalDay or tv_runTime.
     */
    private void showDurationDialog(final boolean isIntervalDay) {
        List<String> list = new ArrayList<>();
        if (isIntervalDay) {
            // Every interval value is below 10, so the whole list is zero-padded, "01" to "07".
            for (int i = 1; i <= 7; i++) {
                if (i < 10) {
                    list.add("0" + i);
                } else {
                    list.add("" + i);
                }

            }
        } else {
            for (int i = 1; i <= 120; i++) {
                if (i < 10) {
                    list.add("0" + i);
                } else {
                    list.add("" + i);
                }
            }
        }

        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.duration))
                .customView(R.layout.number_dialog, true)
                .positiveText(R.string.confirms)
                .negativeText(R.string.isCanncel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The confirm callback is empty. The text views change only in onSelect below,
                    // so neither button undoes a value that has already been picked.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }

                }).build();
        // The picker lives in the dialog's custom layout, so it can be found only after build().
        // minute_pv is replaced each time the dialog opens.
        minute_pv = (PickerView) materialDialog.getCustomView().findViewById(R.id.minute_pv);
        minute_pv.setData(list);
        minute_pv.setSelected(0);
        minute_pv.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isIntervalDay) {
                    tv_intervalDay.setText(text);
                } else {
                    tv_runTime.setText(text);
                }
            }
        });
        materialDialog.show();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.re_postList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        itemAdapter = new DayRuleItemAdapter();
        recyclerView.setAdapter(itemAdapter);
        CustomLinearLayoutManager needHeadLayoutManager = new CustomLinearLayoutManager(this);
        needHeadLayoutManager.setCanScroll(false);
        recyclerView.setLayoutManager(needHeadLayoutManager);
        progressDialog = DialogUtils.createLoadingDialog(this, "Set");
        // The device is looked up by the mac extra. It must be loaded before the DeviceType check
        // below, and it supplies the MAC that saveRule sends.
        deviceInfo = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(getIntent().getStringExtra("mac"));
        RuleName = (EditText) findViewById(R.id.RuleName);
        lin_runTime = (LinearLayout) findViewById(R.id.lin_runTime);
        lin_runTime.setOnClickListener(this);
        lin_startDate = (LinearLayout) findViewById(R.id.lin_startDate);
        lin_startDate.setOnClickListener(this);
        lin_endDate = (LinearLayout) findViewById(R.id.lin_endDate);
        lin_endDate.setOnClickListener(this);
        lin_startTime = (LinearLayout) findViewById(R.id.lin_startTime);
        lin_startTime.setOnClickListener(this);
        lin_intervalDay = (LinearLayout) findViewById(R.id.lin_intervalDay);
        lin_intervalDay.setOnClickListener(this);
        tv_runTime = (TextView) findViewById(R.id.tv_runTime);
        tv_runtime = (TextView) findViewById(R.id.tv_runtime);
        // For device type "72" the run-time unit label reads seconds; other types keep the label
        // from the layout.
        if (deviceInfo.DeviceType.equals("72")) {
            tv_runtime.setText(getString(R.string.seconds));
        }
        tv_starDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_starTime = (TextView) findViewById(R.id.tv_startTime);
        tv_intervalDay = (TextView) findViewById(R.id.tv_intervalDay);
        Save = (TextView) findViewById(R.id.Save);
        Save.setOnClickListener(this);
        Discard = (TextView) findViewById(R.id.Discard);
        Discard.setOnClickListener(this);
        Add = (TextView) findViewById(R.id.Add);
        Add.setOnClickListener(this);

        // Both date fields start at today in MM/dd/yyyy, the same pattern saveRule parses, and the
        // pickers below also open on today.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat myFmt2 = new SimpleDateFormat("MM/dd/yyyy");
        String date = myFmt2.format(c.getTime());
        tv_starDate.setText(date);
        tv_endDate.setText(date);
        startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so 1 is added, and both parts are padded to two
                // digits. For example, month index 2 and day 5 give "03/05/" followed by the year.
                String MM = (monthOfYear + 1) + "";
                String DD = dayOfMonth + "";
                if (MM.length() == 1) {
                    MM = "0" + MM;
                }
                if (DD.length() == 1) {
                    DD = "0" + DD;
                }
                tv_starDate.setText(MM + "/" + DD + "/" + year);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DAY_OF_MONTH));

        endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String MM = (monthOfYear + 1) + "";
                String DD = dayOfMonth + "";
                if (MM.length() == 1) {
                    MM = "0" + MM;
                }
                if (DD.length() == 1) {
                    DD = "0" + DD;
                }
                tv_endDate.setText(MM + "/" + DD + "/" + year);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DAY_OF_MONTH));

        startTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minuteOfHour) {
                // Hour and minute are padded to two digits, and 24-hour mode is requested below. A
                // choice of 7:05 shows as "07:05", the form addTimeSlot splits on the colon.
                String hh = hour + "";
                String mm = minuteOfHour + "";
                if (hh.length() == 1) {
                    hh = "0" + hh;
                }
                if (mm.length() == 1) {
                    mm = "0" + mm;
                }
                tv_starTime.setText(hh + ":" + mm);
            }
        }, c
                .get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

        masterHttp = new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                String message = bundle.getString("message");
                if (bundle.getString("type").equals("setrules")) {
                    progressDialog.cancel();
                    if (message.equals("Success")) {
                        // ChoseRuleActivity.current may be unset or already finished. Any
                        // exception is swallowed so that this screen still finishes.
                        try {
                            ChoseRuleActivity.current.finish();
                        } catch (Exception e) {

                        }

                        finish();
                    } else {
                        DialogUtils.showMessage(getApplicationContext(), message);
                    }

                }
            }
        });
    }

    /**
     * Does nothing unless the intent marks an update. The dates and interval are read from the
     * first 36 characters, which belong to the first record; saveRule writes the same dates and
     * interval into every record.
     */
    public void loadRule() {
        isupdate = getIntent().getBooleanExtra("isupdate", false);
        if (isupdate) {
            RuleId = getIntent().getStringExtra("RuleId");
            RuleName.setText(getIntent().getStringExtra("name"));
            String data = getIntent().getStringExtra("cmd");
            // Dates are stored as day offsets from 01/01/2000
            tv_starDate.setText(Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(data.substring(20, 24)), 16)));
            tv_endDate.setText(Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(data.substring(24, 28)), 16)));
            // Interval is stored in seconds
            Long secend = Long.parseLong(Aes.tz16(data.substring(28, 36)), 16);
            // Converts seconds back to whole days, for example 172800 / 24 / 60 / 60 = 2.
            tv_intervalDay.setText(secend / 24 / 60 / 60 + "");
            // Each comma-separated record becomes one slot. Characters 8–12 hold the start in
            // minutes after midnight and 12–16 hold the run time. Minute 390 becomes "6:30".
            // Minutes are not padded, so 365 becomes "6:5", which still splits back to 6 and 5.
            for (String s : data.split(",")) {
                String time = (Integer.parseInt(Aes.tz16(s.substring(8, 12)), 16)) / 60 + "" + ":" + Integer.parseInt(Aes.tz16(s.substring(8, 12)), 16) % 60;
                String runTime = Long.parseLong(Aes.tz16(s.substring(12, 16)), 16) + "";
                listItem.add(new String[]{time, runTime});
                itemAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Turns the chosen start into minutes after midnight and adds the run time to get the end. The
     * slot is refused if that range touches any existing slot. Bounds are inclusive: with a slot
     * at 06:40 running 10 (400–410), a new 06:30 running 15 (390–405) is rejected, and so is a
     * slot starting exactly at 410.
     */
    public void addTimeSlot() {
        int st = Integer.valueOf(tv_starTime.getText().toString().split(":")[0]) * 60 + Integer.valueOf(tv_starTime.getText().toString().split(":")[1]);
        int et = st + Integer.valueOf(tv_runTime.getText().toString());

        boolean isFree = true;
        for (int i = 0; i < listItem.size(); i++) {
            int startStart = Integer.valueOf(listItem.get(i)[0].split(":")[0]) * 60 + Integer.valueOf(listItem.get(i)[0].split(":")[1]);
            int startEnd = startStart + Integer.valueOf(listItem.get(i)[1]);
            // The three tests cover the new start falling inside, the new end falling inside, and
            // the new range enclosing the existing one.
            if ((st >= startStart && st <= startEnd) || (et >= startStart && et <= startEnd) || (st <= startStart && et >= startEnd)) {
                isFree = false;
                break;
            }
        }
        if (isFree) {
            listItem.add(new String[]{tv_starTime.getText().toString(), tv_runTime.getText().toString()});
            itemAdapter.notifyDataSetChanged();
        } else {
            DialogUtils.showMessage(this, getString(R.string.correct_time));
        }
    }

    /**
     * Builds one record per slot and sends them all as a single rule. Any parse failure is caught
     * below, and the save then ends with an error message.
     */
    public void saveRule() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            Date st = format.parse(tv_starDate.getText().toString());
            Date et = format.parse(tv_endDate.getText().toString());
            Date zeroDate = format.parse("01/01/2000");
            // Saving goes on only when Aes.getGapCount(st, et) is positive; otherwise the date
            // error is shown. With an empty slot list nothing is sent and no message appears.
            if (Aes.getGapCount(st, et) > 0) {
                if (listItem.size() > 0) {
                    String cmd = "";
                    for (int i = 0; i < listItem.size(); i++) {
                        // Rebuilds each slot's start as minutes after midnight, for example
                        // "06:30" gives 6 * 60 + 30 = 390.
                        int startMinute = Integer.valueOf(listItem.get(i)[0].split(":")[0]) * 60 + Integer.valueOf(listItem.get(i)[0].split(":")[1]);
                        String startM = Aes.tz16(Aes.zhto16(startMinute, 2));
                        String runTimeM = Aes.tz16(Aes.zhto16(Integer.valueOf(listItem.get(i)[1]), 2));
                        // The interval is shown in days but goes out in seconds, for example 3 *
                        // 24 * 60 * 60 = 259200.
                        long timeBetween = Long.valueOf(tv_intervalDay.getText().toString());
                        // The two branches differ only in the trailing comma: every record except
                        // the last ends with ",", the separator that loadRule splits on. A record
                        // holds the 1-based slot number, the start, the run time, a fixed "0000",
                        // the start and end day offsets and the interval. loadRule reads these
                        // back at offsets 8, 12, 20, 24 and 28, so the field order here must stay
                        // in step with it.
                        if (i + 1 >= listItem.size()) {
                            cmd = cmd + "5810" + Aes.zhto16(i + 1, 1) + "00" + startM + runTimeM + "0000"
                                    + Aes.tz16(Aes.zhto16(Aes.getGapCount(zeroDate, st), 2))
                                    + Aes.tz16(Aes.zhto16(Aes.getGapCount(zeroDate, et), 2))
                                    + Aes.tz16(Aes.zhto16(timeBetween * 24 * 60 * 60, 4));
                        } else {
                            cmd = cmd + "5810" + Aes.zhto16(i + 1, 1) + "00" + startM + runTimeM + "0000"
                                    + Aes.tz16(Aes.zhto16(Aes.getGapCount(zeroDate, st), 2))
                                    + Aes.tz16(Aes.zhto16(Aes.getGapCount(zeroDate, et), 2))
                                    + Aes.tz16(Aes.zhto16(timeBetween * 24 * 60 * 60, 4)) + ",";
                        }
                    }
                    // A new rule and an update differ only by RuleId. This screen sends rule type
                    // "2", where MonthRuleActivity sends "1".
                    if (!isupdate) {
                        masterHttp.setrules(Aes.APIKEY, deviceInfo.MAC, cmd, RuleName.getText().toString().trim(), "2");
                    } else {
                        masterHttp.setrules(Aes.APIKEY, deviceInfo.MAC, cmd, RuleName.getText().toString().trim(), "2", RuleId);
                    }
                    // The loading dialog stays up until the setrules callback cancels it.
                    progressDialog.show();
                }
            } else {
                DialogUtils.showMessage(getApplicationContext(), "Date setting error");
            }

        } catch (Exception e) {
            DialogUtils.showMessage(getApplicationContext(), "Rule setting error");
        }

    }

    /**
     * Each row shows one listItem entry. onCreateViewHolder and onBindViewHolder hand the work to
     * createItemHolder and bindItem.
     */
    class DayRuleItemAdapter extends RecyclerView.Adapter {

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(DayRuleActivity.this, parent, R.layout.moth_rule_activity_imte);
        }

        public void bindItem(ItemViewHolder holder, final int position) {

            String[] data = listItem.get(position);
            // Parsing and printing the run time again drops leading zeros, so "05" from the picker
            // shows as 5.
            String interv = "" + Integer.parseInt(data[1]);
            holder.setText(R.id.starttime, data[0]);
            holder.setText(R.id.runtime, interv);
            // The delete handler captures the bound position. notifyDataSetChanged rebinds every
            // row afterwards, so later rows pick up their shifted positions.
            holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listItem.remove(position);
                    itemAdapter.notifyDataSetChanged();

                }
            });

        }

        @Override
        public int getItemCount() {
            return listItem.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ItemViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_startDate:
                startDatePicker.show();
                break;
            case R.id.lin_endDate:
                endDatePicker.show();
                break;
            case R.id.lin_startTime:
                startTimePicker.show();

                break;
            case R.id.Save:
                if (!"".equals(RuleName.getText().toString().trim())) {
                    saveRule();
                } else {
                    DialogUtils.showMessage(getApplicationContext(), getString(R.string.Please_enter_the_name));
                }
                break;
            case R.id.Discard:
                finish();
                break;
            case R.id.lin_intervalDay:
                showDurationDialog(true);
                break;
            case R.id.lin_runTime:
                showDurationDialog(false);
                break;
            case R.id.Add:
                this.addTimeSlot();
                break;
            default:
                break;

        }

    }

}
