/*
 * Edits a weekly schedule rule for one device and sends it to the server as a packed hex command.
 * onCreate runs initViews, which wires the views, pickers and server callback, and then
 * loadRuleFromIntent, which in update mode unpacks a stored command into the same views. Pickers
 * write formatted text into TextViews, and saveRule later parses that text back. Apart from
 * weekMask, the displayed strings are the only state carried from editing to saving. saveRule
 * sends the command through masterHttp, whose callback closes this screen and the rule chooser on
 * success.
 */
package com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge;

import TimePicker.PickerView;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

public class WeekRuleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sends the rule; its callback, set in initViews, is the only place that reacts to the save
     * result.
     */
    MyMasterHttp masterHttp;

    TimePickerDialog startTimePicker;
    DatePickerDialog startDatePicker;
    DatePickerDialog endDatePicker;
    /**
     * Looked up by the "mac" intent extra in initViews; its DeviceType picks the run-time label
     * and its MAC addresses the saved rule.
     */
    device selectedDevice = null;
    /**
     * Shown once a rule is sent and cancelled by the "setrules" callback whatever the reply says.
     */
    private MaterialDialog loadingDialog;

    private EditText ruleNameEdit;
    /**
     * run time layout
     */
    private LinearLayout runTimeLayout;
    /**
     * start date layout
     */
    private LinearLayout startDateLayout;
    /**
     * end date layout
     */
    private LinearLayout endDateLayout;
    /**
     * start time layout
     */
    private LinearLayout startTimeLayout;
    /**
     * show week check at the screen
     */
    private CheckBox sundayBox;
    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;

    /**
     * run time text
     */
    private TextView runTimeText;
    private TextView runTimeLabel;
    /**
     * start date text
     */
    private TextView startDateText;
    /**
     * end date text
     */
    private TextView endDateText;
    /**
     * start time text
     */
    private TextView startTimeText;

    private TextView discardButton;
    private TextView saveButton;

    /**
     * Replaced each time showDurationPicker builds a new dialog.
     */
    private PickerView minutePicker;
    /**
     * Set from the intent in loadRuleFromIntent; when true, saveRule also passes ruleId to the
     * server call.
     */
    public boolean isUpdate = false;
    public String ruleId = "";
    /**
     * Seven '0'/'1' chars, index 0 Sunday through index 6 Saturday; saveRule rewrites it one char
     * at a time with fixed substring bounds, so it must always hold exactly seven chars.
     */
    String weekMask = "0000000";

    /**
     * Must run before loadRuleFromIntent, which writes into the views found here and overwrites
     * the default dates set here.
     */
    private void initViews() {

        loadingDialog = DialogUtils.createLoadingDialog(this, "Set");
        // The device comes from the local database by the "mac" extra, and the rest of the screen
        // dereferences it, starting with the DeviceType check below.
        String mac = getIntent().getStringExtra("mac");
        selectedDevice = DeviceDatabaseHelper.getInstance(this).getDeviceByMac(mac);
        ruleNameEdit = (EditText) findViewById(R.id.RuleName);
        runTimeLayout = (LinearLayout) findViewById(R.id.lin_runTime);
        runTimeLayout.setOnClickListener(this);
        startDateLayout = (LinearLayout) findViewById(R.id.lin_startDate);
        startDateLayout.setOnClickListener(this);
        endDateLayout = (LinearLayout) findViewById(R.id.lin_endDate);
        endDateLayout.setOnClickListener(this);
        startTimeLayout = (LinearLayout) findViewById(R.id.lin_startTime);
        startTimeLayout.setOnClickListener(this);

        sundayBox = (CheckBox) findViewById(R.id.SU);
        mondayBox = (CheckBox) findViewById(R.id.MO);
        tuesdayBox = (CheckBox) findViewById(R.id.TU);
        wednesdayBox = (CheckBox) findViewById(R.id.WE);
        thursdayBox = (CheckBox) findViewById(R.id.TH);
        fridayBox = (CheckBox) findViewById(R.id.FR);
        saturdayBox = (CheckBox) findViewById(R.id.SA);

        runTimeText = (TextView) findViewById(R.id.tv_runTime);
        runTimeLabel = (TextView) findViewById(R.id.tv_runtime);
        // For device type "72" the unit label shows the seconds string instead of the layout's own
        // text.
        if (selectedDevice.DeviceType.equals("72")) {
            runTimeLabel.setText(getString(R.string.seconds));
        }
        startDateText = (TextView) findViewById(R.id.tv_startDate);
        endDateText = (TextView) findViewById(R.id.tv_endDate);
        startTimeText = (TextView) findViewById(R.id.tv_startTime);

        saveButton = (TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        discardButton = (TextView) findViewById(R.id.Discard);
        discardButton.setOnClickListener(this);

        // Both date fields start at today's date in the same MM/dd/yyyy pattern saveRule parses,
        // so a new rule begins with equal start and end dates.
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateStr = simpleDateFormat.format(calendar.getTime());

        startDateText.setText(dateStr);
        endDateText.setText(dateStr);

        // Each picker is built once here and seeded with the current date; it writes its choice
        // only to its TextView, which saveRule reads later.
        startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String year1 = year + "";
                // The month arrives zero-based, hence the +1; single digits are padded, so month 2
                // becomes "03" and day 5 becomes "05", matching MM/dd/yyyy.
                String month1 = (month+1) + "";
                String day1 = day + "";

                if (month1.length() == 1) month1 = "0" + month1;
                if (day1.length() == 1) day1 = "0" + day1;

                startDateText.setText(month1 + "/" + day1 + "/" + year1);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String year1 = year + "";
                String month1 = (month+1) + "";
                String day1 = day + "";

                if (month1.length() == 1) month1 = "0" + month1;
                if (day1.length() == 1) day1 = "0" + day1;

                endDateText.setText(month1 + "/" + day1 + "/" + year1);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


        // Uses the 24-hour clock and writes "HH:mm", which saveRule splits on ':' to get minutes
        // since midnight.
        startTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                String hour1 = hour + "";
                String minute1 = minute + "";

                if (hour1.length() == 1) hour1 = "0" + hour1;
                if (minute1.length() == 1) minute1 = "0" + minute1;

                startTimeText.setText(hour1 + ":" + minute1);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        masterHttp = new MyMasterHttp(this);
        // Only "setrules" replies are handled. The loading dialog closes on any of them; on
        // "Success" the rule chooser (through its static current, ignoring any exception) and this
        // screen both close, otherwise the server message is shown and the form stays open for
        // another save.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                String message = bundle.getString("message");
                String Type = bundle.getString("type");
                if (Type.equals("setrules")) {
                    loadingDialog.cancel();
                    if (message.equals("Success")) {
                        try {
                            ChoseRuleActivity.current.finish();
                        } catch (Exception e) {
                        }
                        WeekRuleActivity.this.finish();
                    } else {
                        DialogUtils.showMessage(getApplicationContext(), message);
                    }
                }
            }
        });
    }

    /**
     * Offers durations "01" to "119" (the loop stops before 120). The chosen text reaches
     * runTimeText as soon as the selection changes, not on the positive button, whose callback is
     * empty, so the last selection stays whichever button closes the dialog.
     */
    private void showDurationPicker() {
        List<String> list = new ArrayList<String>();

        for (int i = 1; i < 120; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.duration))
                .customView(R.layout.number_dialog, true)
                .positiveText(R.string.confirms)
                .negativeText(R.string.isCanncel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                })
                .build();
        // A new picker is bound on every call and starts at the first entry.
        minutePicker = dialog.getCustomView().findViewById(R.id.minute_pv);
        minutePicker.setData(list);
        minutePicker.setSelected(0);
        minutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                runTimeText.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * In update mode, reads the stored hex command at the same offsets saveRule writes; each
     * four-char field goes through Aes.tz16 before being parsed as hex. The two date fields are
     * day counts that Aes.getDateStr turns back into text relative to 01/01/2000.
     */
    public void loadRuleFromIntent() {
        isUpdate = getIntent().getBooleanExtra("isupdate", false);
        if (isUpdate) {
            ruleId = getIntent().getStringExtra("RuleId");
            ruleNameEdit.setText(getIntent().getStringExtra("name"));
            String cmd = getIntent().getStringExtra("cmd");

            startDateText.setText(Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(cmd.substring(20, 24)), 16)));

            endDateText.setText(Aes.getDateStr("01/01/2000", Integer.parseInt(Aes.tz16(cmd.substring(24, 28)), 16)));

            Long run = Long.parseLong(Aes.tz16(cmd.substring(12, 16)), 16);

            // Shown as plain decimal, which is the form saveRule reparses with Integer.valueOf.
            runTimeText.setText(run + "");
            // The start minute is split into hours and minutes without zero padding, so 545
            // becomes "9:5"; saveRule's split on ':' still reads it back as 9*60+5 = 545.
            String s = Integer.parseInt(Aes.tz16(cmd.substring(8, 12)), 16) / 60 + ":" + Integer.parseInt(Aes.tz16(cmd.substring(8, 12))
                    , 16) % 60;
            startTimeText.setText(s);


            // Reverses the week byte built in saveRule (bit 0 Monday … bit 6 Sunday), then moves
            // Sunday to the front, giving seven chars with Sunday at index 0 and Saturday at index
            // 6, the same order the checkboxes use below.
            weekMask = Aes.zh10to2(Integer.parseInt(cmd.substring(28, 30), 16), 1).substring(1, 8);
            weekMask = Aes.tz(weekMask);
            weekMask = weekMask.substring(6) + weekMask.substring(0, 6);

            // Each char of the reordered mask ticks its checkbox; a '0' leaves the box untouched.
            if (weekMask.substring(6, 7).equals("1")) {
                saturdayBox.setChecked(true);

            }
            if (weekMask.substring(0, 1).equals("1")) {
                sundayBox.setChecked(true);
            }
            if (weekMask.substring(1, 2).equals("1")) {
                mondayBox.setChecked(true);

            }
            if (weekMask.substring(2, 3).equals("1")) {
                tuesdayBox.setChecked(true);

            }
            if (weekMask.substring(3, 4).equals("1")) {
                wednesdayBox.setChecked(true);

            }
            if (weekMask.substring(4, 5).equals("1")) {
                thursdayBox.setChecked(true);

            }
            if (weekMask.substring(5, 6).equals("1")) {
                fridayBox.setChecked(true);

            }

        }
    }

    /**
     * Builds the hex command from the form and sends it only if the packed run time isn't "0000"
     * and the parsed dates give a positive Aes.getGapCount from start to end; otherwise it shows a
     * message and sends nothing. Any exception while parsing dates or building the command shows
     * "Rule setting error".
     */
    public void saveRule() {
        // Each box overwrites its own position: Saturday at 6, Sunday at 0, then Monday to Friday
        // at 1 to 5. Since all seven positions are written, nothing from an earlier mask survives
        // into the result.
        if (saturdayBox.isChecked()) {
            weekMask = weekMask.substring(0, 6) + "1";

        } else {
            weekMask = weekMask.substring(0, 6) + "0";

        }
        if (sundayBox.isChecked()) {
            weekMask = "1" + weekMask.substring(1, 7);

        } else {
            weekMask = "0" + weekMask.substring(1, 7);

        }
        if (mondayBox.isChecked()) {
            weekMask = weekMask.substring(0, 1) + "1" + weekMask.substring(2, 7);

        } else {
            weekMask = weekMask.substring(0, 1) + "0" + weekMask.substring(2, 7);

        }

        if (tuesdayBox.isChecked()) {
            weekMask = weekMask.substring(0, 2) + "1" + weekMask.substring(3, 7);

        } else {
            weekMask = weekMask.substring(0, 2) + "0" + weekMask.substring(3, 7);

        }
        if (wednesdayBox.isChecked()) {
            weekMask = weekMask.substring(0, 3) + "1" + weekMask.substring(4, 7);

        } else {
            weekMask = weekMask.substring(0, 3) + "0" + weekMask.substring(4, 7);

        }
        if (thursdayBox.isChecked()) {
            weekMask = weekMask.substring(0, 4) + "1" + weekMask.substring(5, 7);

        } else {
            weekMask = weekMask.substring(0, 4) + "0" + weekMask.substring(5, 7);

        }
        if (fridayBox.isChecked()) {
            weekMask = weekMask.substring(0, 5) + "1" + weekMask.substring(6, 7);

        } else {
            weekMask = weekMask.substring(0, 5) + "0" + weekMask.substring(6, 7);

        }


        // Converts "HH:mm" into minutes since midnight, e.g. "07:30" gives 7*60+30 = 450, which is
        // then packed into four hex chars.
        String starttime = Integer.valueOf(startTimeText.getText().toString().split(":")[0]) * 60 + Integer.valueOf(startTimeText.getText().toString().split(":")[1]) + "";
        String runtime = runTimeText.getText().toString();
        starttime = Aes.tz16(Aes.zhto16(Integer.valueOf(starttime), 2));
        runtime = Aes.tz16(Aes.zhto16(Integer.valueOf(runtime), 2));
        // The check runs on the packed form, before any date is parsed.
        if (runtime.equals("0000")) {
            DialogUtils.showMessage(this, "Run time not set");
        } else {
            try {
                SimpleDateFormat sim = new SimpleDateFormat("MM/dd/yyyy");
                Date startdate = sim.parse(startDateText.getText().toString());
                Date enddate = sim.parse(endDateText.getText().toString());
                if (Aes.getGapCount(startdate, enddate) > 0) {
                    // Reference date for both day counts in the command, the same one
                    // loadRuleFromIntent uses to turn them back into dates.
                    Date defaultdate = sim.parse("01/01/2000");
                    // The hex command packs, in order: four fixed chars, four more, the start
                    // minute (8–12), the run time (12–16), four zeros, the start-date day count
                    // from 01/01/2000 (20–24), the end-date count (24–28), one week byte (28–30)
                    // and six zeros. The week byte has Monday at bit 0 and Sunday at bit 6, so
                    // Sunday moves to the end of the mask. loadRuleFromIntent reads back the same
                    // offsets, so any change here must be mirrored there.
                    String cmd = "5810" + "0101" + starttime + runtime + "0000" + Aes.tz16(Aes.zhto16(Aes.getGapCount(defaultdate, startdate), 2)) + Aes.tz16(Aes.zhto16(Aes.getGapCount(defaultdate, enddate), 2)) + Aes.zhto16(Integer.parseInt(Aes.tz(weekMask.substring(1) + weekMask.substring(0, 1) + "0"), 2), 1) + "000000";
                    // Both branches send the same command with rule type "3"; only the update call
                    // adds ruleId.
                    if (!isUpdate)
                        masterHttp.setrules(Aes.APIKEY, selectedDevice.MAC, cmd, ruleNameEdit.getText().toString().trim(), "3");
                    else
                        masterHttp.setrules(Aes.APIKEY, selectedDevice.MAC, cmd, ruleNameEdit.getText().toString().trim(), "3", ruleId);
                    // Stays up until the "setrules" callback in initViews cancels it.
                    loadingDialog.show();
                } else {
                    DialogUtils.showMessage(getApplicationContext(), "Date setting error");
                }
            } catch (Exception e) {
                DialogUtils.showMessage(getApplicationContext(), "Rule setting error");
            }
        }

    }

    /**
     * Routes clicks from the four picker rows and the two buttons. Save proceeds only when the
     * trimmed rule name is non-empty; Discard closes the screen without sending anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_runTime: {
                showDurationPicker();
            }
            break;
            case R.id.lin_startDate:
                startDatePicker.show();
                break;
            case R.id.lin_endDate:
                endDatePicker.show();
                break;
            case R.id.lin_startTime:
                startTimePicker.show();
                break;
            case R.id.save:
                if("".equals(ruleNameEdit.getText().toString().trim()))
                {
                    DialogUtils.showMessage(getApplicationContext(),getString(R.string.Please_enter_the_name));
                }else
                {
                    saveRule();
                }
                break;
            case R.id.Discard:
                finish();
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up its views, and initViews must precede
     * loadRuleFromIntent so stored values replace the defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_rule_activity);
        initViews();
        loadRuleFromIntent();
    }
}
