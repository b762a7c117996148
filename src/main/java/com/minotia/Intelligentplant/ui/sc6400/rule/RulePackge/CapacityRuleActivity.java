/*
 * Lets the user build a dripping rule from picked values and dates, shows an estimated total
 * volume, and sends the rule as a command string for one device. onCreate sets the layout and
 * calls initViews, which binds the views, fills both date fields with today, builds the date and
 * time pickers, and registers the HTTP callback. Each picker writes its choice into a TextView,
 * and every picker except the time picker then calls updateTotal, which recomputes the total from
 * those texts. Save checks the rule name and calls submitRule, which parses the same TextViews
 * again, uses calcIntervalSeconds and posts the command. The callback closes the screen on
 * success.
 */
package com.minotia.Intelligentplant.ui.sc6400.rule.RulePackge;

import TimePicker.PickerView;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class CapacityRuleActivity extends BaseActivity implements View.OnClickListener {
    private MaterialDialog progressDialog;
    /**
     * Looked up by the "mac" intent extra in initViews; submitRule reads its MAC to address the
     * request.
     */
    private device device=null;
    public boolean busy=false;
    public String status = "";
    private TextView saveButton, discardButton ;
    private  EditText ruleNameEdit;
    private LinearLayout linQuantityLayout, linNumLayout,linDripperTypeLayout,linStartDateLayout;
    private LinearLayout linEndDateLayout, linStartTimeLayout, linIntervalDayLayout;
    private TextView tvQuantity, tvNum, tvDripperType, tvStartDate, tvEndDate, tvIntervalDay;
    private TextView tvTotal, tvStartTime;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    private TimePickerDialog startTimePicker;
    /**
     * Replaced each time showOptionPicker builds a dialog, so it refers to the most recently built
     * picker.
     */
    private PickerView pickerView;
    private MyMasterHttp masterHttp;

    /**
     * Builds the value list for one field: option 0 gives 20 to 600 in steps of 20 (30 entries), 1
     * gives 3 to 15, 2 gives 4, 8 and 16, and 3 gives 1 to 7. Any other option leaves the list
     * empty.
     */
    private void showOptionPicker(final int option) {
        List<String> optionList = new ArrayList<String>();
        if (option == 0) {
            for (int i = 20; i <= 600; i += 20) {
                optionList.add(i + "");
            }
        } else if (option == 1) {
            for (int i = 3; i <= 15; i++) {
                optionList.add(i + "");
            }
        } else if (option == 2) {
            optionList.add("4");
            optionList.add("8");
            optionList.add("16");
        } else if (option == 3) {
            for (int i = 1; i <= 7; i++) {
                optionList.add(i + "");
            }
        }
        // Every option shares the same title. The positive button's callback is empty because the
        // select listener below has already written the chosen value.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).title(getString(R.string.duration)).customView(R.layout.number_dialog, true).positiveText(R
                .string.confirms).negativeText(R.string
                .isCanncel).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

            }
        }).build();
        pickerView = (PickerView) materialDialog.getCustomView().findViewById(R.id.minute_pv);
        pickerView.setData(optionList);
        // Highlighting the first entry writes nothing to the field; only a select event updates
        // the TextView.
        pickerView.setSelected(0);
        pickerView.setOnSelectListener(new PickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                // The same option number picks the target TextView, so this mapping must stay in
                // step with the lists built above.
                if (option == 3) {
                    tvIntervalDay.setText(text);
                } else if (option == 2) {
                    tvDripperType.setText(text);
                } else if (option == 1) {
                    tvNum.setText(text);
                } else if (option == 0) {
                    tvQuantity.setText(text);
                }
                // Recompute after each write so the total reflects the new value.
                updateTotal();
            }

        });
        materialDialog.show();
    }

    private void initViews(){
        progressDialog = DialogUtils.createLoadingDialog(CapacityRuleActivity.this, "Set");
        // The device comes from the local database by the "mac" extra and is read only later, in
        // submitRule.
        device=DeviceDatabaseHelper.getInstance(this).getDeviceByMac(this.getIntent().getStringExtra("mac"));

            ruleNameEdit= (EditText)findViewById(R.id.RuleName);

            linQuantityLayout = (LinearLayout)findViewById(R.id.lin_quantity);
            linQuantityLayout.setOnClickListener(this);

            linNumLayout = (LinearLayout)findViewById(R.id.lin_num);
            linNumLayout.setOnClickListener(this);

            linDripperTypeLayout = (LinearLayout)findViewById(R.id. lin_DripperType);
            linDripperTypeLayout.setOnClickListener(this);

            linStartDateLayout = (LinearLayout)findViewById(R.id.lin_startDate);
            linStartDateLayout.setOnClickListener(this);

            linEndDateLayout = (LinearLayout)findViewById(R.id.lin_endDate);
            linEndDateLayout.setOnClickListener(this);

            linStartTimeLayout = (LinearLayout)findViewById(R.id.lin_startTime);
            linStartTimeLayout.setOnClickListener(this);

            linIntervalDayLayout = (LinearLayout)findViewById(R.id.lin_intervalDay);
            linIntervalDayLayout.setOnClickListener(this);

            tvTotal = (TextView)findViewById(R.id.tv_total);
            tvQuantity = (TextView)findViewById(R.id.tv_quantity);
            tvNum = (TextView)findViewById(R.id.tv_num);
            tvDripperType = (TextView)findViewById(R.id.tv_DripperType);
            tvStartDate = (TextView)findViewById(R.id.tv_startDate);
            tvEndDate = (TextView)findViewById(R.id.tv_endDate);
            tvStartTime = (TextView)findViewById(R.id.tv_startTime);
            tvIntervalDay = (TextView)findViewById(R.id.tv_intervalDay);
            saveButton = (TextView)findViewById(R.id.Save);
            saveButton.setOnClickListener(this);
            discardButton = (TextView)findViewById(R.id.Discard);
            discardButton.setOnClickListener(this);

            // Both date fields start as today in MM/dd/yyyy, the pattern that updateTotal and
            // submitRule parse. The pickers open on today's date and the current time.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            String dateString = formatter.format(calendar.getTime());
            tvStartDate.setText(dateString);
            tvEndDate.setText(dateString);
            startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so one is added. Month and day are padded to two
                    // digits, so month 2 and day 5 become "03" and "05" to match the MM/dd/yyyy
                    // parse.
                    String month = monthOfYear + 1 + "";
                    String day = dayOfMonth + "";
                    if(month.length()==1){
                        month="0" + month;
                    }
                    if(day.length()==1){
                        day="0" + day;
                    }
                    tvStartDate.setText(month + "/" + day + "/" + year);
                    updateTotal();
                }
            },calendar.get(calendar.YEAR),calendar.get(calendar.MONTH),calendar.get(calendar.DAY_OF_MONTH));
            endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    String month = monthOfYear + 1 + "";
                    String day = dayOfMonth + "";
                    if(month.length()==1){
                        month="0" + month;
                    }
                    if(day.length()==1){
                        day="0" + day;
                    }
                    tvEndDate.setText(month + "/" + day + "/" + year);
                    updateTotal();
                }
            },calendar.get(calendar.YEAR),calendar.get(calendar.MONTH),calendar.get(calendar.DAY_OF_MONTH));
            // Time is shown as HH:mm in 24-hour form, and submitRule splits it on the colon. This
            // picker does not call updateTotal because the total does not use the time.
            startTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    String hours = hourOfDay + "";
                    String minutes = minute + "";
                    if(hours.length()==1){
                        hours="0" + hours;
                    }
                    if(minutes.length()==1){
                        minutes="0" + minutes;
                    }
                    tvStartTime.setText(hours + ":" + minutes);
                }
            },calendar.get(calendar.HOUR_OF_DAY), calendar.get(calendar.MINUTE), true);
        masterHttp=new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle data) {
                // Only replies typed "setrules" are handled, and the loading dialog is closed
                // whatever the result.
                String message = data.getString("message");
                String type = data.getString("type");
                if(type.equals("setrules")) {
                    progressDialog.cancel();
                    if (message.equals("Success")) {
                        // On success the screen held in ChoseRuleActivity.current is closed too.
                        // Any exception from that call is ignored, so this screen still finishes.
                        try {
                            ChoseRuleActivity.current.finish();
                        } catch (Exception e) {

                        }
                        finish();
                    } else {
                        // Any other message is shown to the user, and the screen stays open for
                        // another try.
                        DialogUtils.showMessage(getApplicationContext(),message);
                    }
                }
            }
        });
    }
    /**
     * The total is the whole number of interval periods in the date gap times the quantity. If
     * getGapCount gives 10, with interval 3 and quantity 100, then 10 / 3 = 3 and the text becomes
     * "300ml". A gap smaller than the interval shows "0ml".
     */
    public void updateTotal() {
        // Any text that fails to parse throws and is swallowed here, which leaves the previous
        // total text unchanged.
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            int gap = Aes.getGapCount(sdf.parse(tvStartDate.getText().toString()),sdf.parse( tvEndDate.getText().toString()));
            int zrs = Integer.valueOf(tvIntervalDay.getText().toString());
            int mlscl = Integer.valueOf(tvQuantity.getText().toString());
            if (gap >= zrs) {
                tvTotal.setText(gap / zrs * mlscl + "ml");
            } else {
                tvTotal.setText("0ml");
            }
        }catch(Exception e){

        }
    }
    /**
     * Sends nothing unless getGapCount reports a positive gap from the start date to the end date;
     * otherwise it shows a date error.
     */
    public void submitRule() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date startDate = sdf.parse( tvStartDate.getText().toString());
            Date endDate = sdf.parse( tvEndDate.getText().toString());
            Date firstDate = sdf.parse( "01/01/2000");
            int gap = Aes.getGapCount(startDate, endDate);
            if (gap > 0) {
                // The start time becomes minutes since midnight: "07:30" gives 7 * 60 + 30 = 450,
                // which goes through Aes.zhto16 with width 2 and then through Aes.tz16.
                int startHour = Integer.valueOf(tvStartTime.getText().toString().split(":")[0]);
                int startMinute = Integer.valueOf(tvStartTime.getText().toString().split(":")[1]);
                String pcsj = Aes.tz16(Aes.zhto16(startHour * 60 + startMinute, 2));
                int phsj = calcIntervalSeconds();
                Log.i("runtime",phsj+"s");
                String jgms = Aes.tz16(Aes.zhto16(phsj, 2));
                // The interval in days is turned into seconds as a long, so 2 days gives 2 * 24 *
                // 3600 = 172800, which is encoded with width 4.
                long days = Long.valueOf(tvIntervalDay.getText().toString());
                // The command joins a fixed prefix, the start time, the interval from
                // calcIntervalSeconds, a fixed zero field, the start and end dates as gap counts
                // from 01/01/2000, and the day interval in seconds, in that order.
                String command = "58100100" + pcsj + jgms + "0000" + Aes.tz16(Aes.zhto16(Aes.getGapCount(firstDate, startDate), 2)) +Aes.tz16(Aes.zhto16(Aes.getGapCount(firstDate, endDate), 2))+Aes.tz16(Aes.zhto16(days*24*3600, 4));
                masterHttp.setrules(Aes.APIKEY,device.MAC,command,ruleNameEdit.getText().toString().trim() , "5");
                // The loading dialog stays up until the callback registered in initViews cancels
                // it.
                progressDialog.show();
            } else {
                DialogUtils.showMessage(getApplicationContext(),"Date setting error");
            }
        } catch (Exception e) {
            // Any parse error, such as a start time without a colon, lands here and shows a
            // generic rule error.
            Log.e("CapacityRuleActivity", "submitRule failed", e);
            DialogUtils.showMessage(getApplicationContext(),"Rule setting error");
        }
    }

    /**
     * Derives a per-dose time from dripper type, count and quantity. The quantity is divided by a
     * divisor chosen by type and count, then 5 is added, with a floor of 11. For example, type 8,
     * count 4 and quantity 100 give 100 / 6 = 16, then 21.
     */
    public int calcIntervalSeconds() {
        int zm = Integer.valueOf(tvDripperType.getText().toString());
        int sl = Integer.valueOf(tvNum.getText().toString());
        int phsj = 0;//频繁时间相隔，单位为秒
        int mlscl = Integer.valueOf(tvQuantity.getText().toString());
        int mgscl;
        // Counts beyond the listed cases fall to the last branch of each type, so type 16 with
        // count 10 divides by 7. An unlisted type gives 0, which the floor below raises to 11.
        switch (zm) {
            case 4:
                if (sl == 3) {
                    mgscl = mlscl / 4;
                } else if (sl == 4) {
                    mgscl = mlscl / 5;
                } else if (sl == 5) {
                    mgscl = mlscl / 5;
                } else if (sl == 6) {
                    mgscl = mlscl / 6;
                } else if (sl == 7) {
                    mgscl = mlscl / 7;
                } else {
                    mgscl = mlscl / 8;
                }
                break;
            case 8:
                if (sl == 3) {
                    mgscl = mlscl / 5;
                } else if (sl == 4) {
                    mgscl = mlscl / 6;
                } else if (sl == 5) {
                    mgscl = mlscl / 7;
                } else if (sl == 6) {
                    mgscl = mlscl / 7;
                } else {
                    mgscl = mlscl / 8;
                }
                break;
            case 16:
                if (sl == 3) {
                    mgscl = mlscl / 6;
                } else {
                    mgscl = mlscl / 7;
                }
                break;
            default:
                mgscl = 0;
                break;
        }
        phsj = mgscl;
        // Results below 5 become 11, so type 16, count 10 and quantity 20 give 20 / 7 = 2 and
        // return 11.
        if(phsj<5){
            phsj=11;
        }else {
            phsj = phsj + 5;
        }
        return phsj;
    }

    @Override
    public void onClick(View view) {
        // Each row opens its own picker, and the option numbers passed here must match those in
        // showOptionPicker.
        switch (view.getId())
        {
            case R.id.lin_startDate:
                startDatePicker.show();
                break;
            case R.id.lin_endDate:
                endDatePicker.show();
                break;
            case R.id.lin_intervalDay:
                showOptionPicker(3);
                break;
            case R.id.lin_startTime:
                startTimePicker.show();
                break;
            case R.id.lin_quantity:
                showOptionPicker(0);
                break;
            case R.id.lin_num:
                showOptionPicker(1);
                break;
            case R.id.lin_DripperType:
                showOptionPicker(2);
                break;
            case R.id.Discard:
                finish();
                break;
            case R.id.Save:
                // A blank or whitespace-only name blocks the submit and shows a prompt.
                if (!"".equals(ruleNameEdit.getText().toString().trim())) {
                    submitRule();
                } else {
                    DialogUtils.showMessage(getApplicationContext(),getString(R.string.Please_enter_the_name));
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capacity_rule_activity);
        // initViews must run after setContentView because it looks up views from this layout.
        initViews();
    }
}
