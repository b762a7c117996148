/*
 * Screen for creating or editing a rule held in one record: a date range, a run time and a repeat
 * frequency in hours. initViews wires the views, the date pickers and the network callback;
 * loadRule then refills the form from the intent's cmd string when it is an update. saveRule
 * encodes the form into a single record and sends it through MyMasterHttp.setrules as rule type
 * "1". The start time is not chosen on this screen: saveRule takes the clock time at the moment of
 * saving.
 */
package com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge;

import TimePicker.PickerView;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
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

public class MonthRuleActivity extends BaseActivity implements View.OnClickListener {
    private EditText RuleName;
    private MyMasterHttp masterHttp;
    private MaterialDialog progressDialog;
    private device deviceInfo = null;
    /**
     * Replaced each time showFrequencyDialog opens; it is looked up by the minute_pv id of the
     * shared number_dialog layout.
     */
    private PickerView frequency_pv;
    private LinearLayout lin_runTime, lin_startDate, lin_endDate, lin_startTime;
    private TextView tv_runTime, tv_runtime, tv_starDate, tv_endDate, tv_Frequency, Save, Discard;
    private DatePickerDialog startDatePicker, endDatePicker;
    /**
     * Set in loadRule from the intent; decides whether saveRule passes RuleId so that an existing
     * rule is replaced.
     */
    public boolean isupdate = false;
    public String RuleId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadRule, because loadRule writes into the text views that
        // initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moth_rule_activity);
        initViews();
        loadRule();
    }

    /**
     * Builds a two-digit picker, 01 to 168 for the frequency in hours or 01 to 120 for the run
     * time. Each selection goes straight into tv_Frequency or tv_runTime, and the confirm callback
     * is empty, so neither button undoes a value already picked.
     */
    private void showFrequencyDialog(final boolean isFrequency) {
        List<String> list = new ArrayList<>();
        if (isFrequency) {
            for (int i = 1; i <= 168; i++) {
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
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }

                }).build();
        frequency_pv = (PickerView) materialDialog.getCustomView().findViewById(R.id.minute_pv);
        frequency_pv.setData(list);
        frequency_pv.setSelected(0);
        frequency_pv.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isFrequency) {
                    tv_Frequency.setText(text);
                } else {
                    tv_runTime.setText(text);
                }
            }
        });
        materialDialog.show();
    }

    private void initViews() {
        progressDialog = DialogUtils.createLoadingDialog(this, "Set");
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
        tv_runTime = (TextView) findViewById(R.id.tv_runTime);
        tv_runtime = (TextView) findViewById(R.id.tv_runtime);
        // For device type "72" the run-time unit label reads seconds; other types keep the label
        // from the layout.
        if (deviceInfo.DeviceType.equals("72")) {
            tv_runtime.setText(getString(R.string.seconds));
        }
        tv_starDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_Frequency = (TextView) findViewById(R.id.tv_Frequency);
        // The save button uses the lower-case id save, and onClick matches that id below.
        Save = (TextView) findViewById(R.id.save);
        Save.setOnClickListener(this);
        Discard = (TextView) findViewById(R.id.Discard);
        Discard.setOnClickListener(this);

        // Both date fields start at today in MM/dd/yyyy, the pattern saveRule parses.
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
                // digits. Month index 2 and day 5 give "03/05/" followed by the year.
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

        masterHttp = new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                String message = bundle.getString("message");
                if (bundle.getString("type").equals("setrules")) {
                    progressDialog.cancel();
                    if (message.equals("Success")) {
                        // ChoseRuleActivity.current may be unset or already finished. The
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
     * Does nothing unless the intent marks an update. The name and RuleId come from extras, and
     * the fields are decoded from the single record in cmd.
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
            // Characters 12–16 hold the run time, which is shown as a plain decimal.
            Long run = Long.parseLong(Aes.tz16(data.substring(12, 16)), 16);
            // Frequency is stored in seconds, shown in hours
            Long fre = (Long.parseLong(Aes.tz16(data.substring(28, 36)), 16) + 1) / 3600;
            tv_runTime.setText(run + "");
            tv_Frequency.setText(fre + "");
        }
    }

    /**
     * Builds and sends the single record. A parse failure is caught and the save ends with an
     * error message.
     */
    public void saveRule() {
        try {
            // Converts hours to seconds. When the hours are a multiple of 24, one second is taken
            // off, so 24 gives 86399 while 5 gives 18000.
            long frequen = Long.valueOf(tv_Frequency.getText().toString()) * 3600;
            if ((Long.valueOf(tv_Frequency.getText().toString()) % 24) == 0) {
                frequen = frequen - 1;
            }
            long runtime = Long.valueOf(tv_runTime.getText().toString());
            Calendar mCalendar = Calendar.getInstance();
            // The start is the current time in minutes after midnight, for example 14:05 gives 840
            // + 5 = 845, so it changes with every save.
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY) * 60;
            int minute = mCalendar.get(Calendar.MINUTE);
            int startMinute = hour + minute;
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
            Date st = format.parse(tv_starDate.getText().toString());
            Date et = format.parse(tv_endDate.getText().toString());
            // Saving goes on only when Aes.getGapCount(st, et) is positive; otherwise the date
            // error is shown.
            if (Aes.getGapCount(st, et) > 0) {
                Date zeroDate = format.parse("01/01/2000");
                // The record is the "5810" and "0100" prefix, then the start minute, the run time,
                // a fixed "0000", the start and end day offsets and the frequency. loadRule reads
                // the run time at 12–16, the dates at 20–24 and 24–28, and the frequency at 28–36.
                String cmd = "5810" + "0100" + Aes.tz16(Aes.zhto16(startMinute, 2)) + Aes.tz16(Aes.zhto16(runtime, 2)) + "0000"
                        + Aes.tz16(Aes.zhto16(Aes.getGapCount(zeroDate, st), 2))
                        + Aes.tz16(Aes.zhto16(Aes.getGapCount(zeroDate, et), 2))
                        + Aes.tz16(Aes.zhto16(frequen, 4));
                // A new rule and an update differ only by RuleId; this screen always sends rule
                // type "1".
                if (!isupdate) {
                    masterHttp.setrules(Aes.APIKEY, deviceInfo.MAC, cmd, RuleName.getText().toString().trim(), "1");
                } else {
                    masterHttp.setrules(Aes.APIKEY, deviceInfo.MAC, cmd, RuleName.getText().toString().trim(), "1", RuleId);
                }
                // Stays up until the setrules callback cancels it.
                progressDialog.show();
            } else {
                DialogUtils.showMessage(getApplicationContext(), "Date setting error");
            }

        } catch (Exception e) {
            DialogUtils.showMessage(getApplicationContext(), "Rule setting error");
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
                showFrequencyDialog(true);
                break;
            case R.id.lin_runTime:
                showFrequencyDialog(false);
                break;
            case R.id.save:
                if (!"".equals(RuleName.getText().toString().trim())) {
                    saveRule();
                } else {
                    DialogUtils.showMessage(getApplicationContext(), getString(R.string.Please_enter_the_name));
                }
                break;
            case R.id.Discard:
                finish();
                break;
            default:
                break;

        }

    }

}
