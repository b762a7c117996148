/*
 * Collects a rule name plus a start and end date and forwards them to one of three follow-up
 * screens. initViews wires up the action bar's Next button, three radio buttons, two date labels
 * and two DatePickerDialogs. Both dialogs open on today and write their choice back to a label as
 * MM/dd/yyyy. When Next is tapped, the name must be non-empty and the two label dates must give a
 * positive Aes.getGapCount. Then select, both date strings and the name go as extras to the screen
 * picked by whichever radio button is checked.
 */
package com.minotia.Intelligentplant.ui.sc6400.rule;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.ui.sc6400.set.day_set;
import com.minotia.Intelligentplant.ui.sc6400.set.program_new;
import com.minotia.Intelligentplant.ui.sc6400.set.week_set;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddRuleActivity extends BaseActivity {

    private MyAcitonBar actionBar;
    private RadioButton Frequency;
    private RadioButton Day;
    private RadioButton Week;


    LinearLayout lv_weekstart;

    DatePickerDialog start_DatePicker;
    DatePickerDialog end_DatePicker;
    LinearLayout lv_weekend;
    TextView week_start;
    TextView week_end;

    /**
     * Points at the running instance from onCreate until onDestroy and is null otherwise, giving
     * code outside this class a static handle on the screen.
     */
    public static AddRuleActivity current;
    EditText mRuleName;

    /**
     * Read from the launching intent in onCreate, -1 when that intent has none, and forwarded
     * unchanged as the "select" extra.
     */
    private int select=-1;

    private void initViews() {

        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("AddRule");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Next");
        // The listener reads mRuleName, the radio buttons and the date labels only when tapped, by
        // which time the findViewById calls below have assigned them.
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRuleName.getText().toString().equals("")) {
                    DialogUtils.showMessage(AddRuleActivity.this,getString(R.string.Please_enter_the_name));
                }else{
                    try {
                        // Must match the pattern the labels are written in, both at startup and in
                        // onDateSet; otherwise parse throws and the catch below ends the tap
                        // without opening anything.
                        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");
                        long count = Aes.getGapCount(sdf.parse(week_start.getText().toString()), sdf.parse(week_end.getText().toString()));
                        // Only a positive count from Aes.getGapCount lets the rule proceed; zero
                        // or negative shows the date error instead.
                        if (count > 0){
                            Intent intent=new Intent();
                            intent.putExtra("select",select);
                            intent.putExtra("startdate",week_start.getText().toString());
                            intent.putExtra("enddate",week_end.getText().toString());
                            intent.putExtra("name",mRuleName.getText().toString());
                            // The first checked button among Frequency, Day and Week picks the
                            // target screen; if none is checked the intent is built but nothing
                            // opens.
                            if (Frequency.isChecked()){
                                DialogUtils.openActivity(AddRuleActivity.this,program_new.class,intent);
                            }else if (Day.isChecked()){
                                DialogUtils.openActivity(AddRuleActivity.this,day_set.class,intent);
                            }else if (Week.isChecked()){
                                DialogUtils.openActivity(AddRuleActivity.this,week_set.class,intent);
                            }
                        }else {
                            DialogUtils.showMessage(AddRuleActivity.this,"Date setting error");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        Frequency=(RadioButton) findViewById(R.id.Frequency);
        Day=(RadioButton) findViewById(R.id.Day);
        Week=(RadioButton) findViewById(R.id.Week);

        week_start=(TextView) findViewById(R.id.weekstart);
        week_end=(TextView) findViewById(R.id.weekend);
        mRuleName=(EditText) findViewById(R.id.Name);

        lv_weekstart = (LinearLayout) findViewById(R.id.lv_weekstart);
        lv_weekstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start_DatePicker is created further down in initViews, before any click can
                // arrive.
                start_DatePicker.show();
            }
        });

        lv_weekend = (LinearLayout) findViewById(R.id.lv_weekend);
        lv_weekend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end_DatePicker.show();
            }
        });

        // Both labels start as today's date, so a fresh screen passes the same date twice into
        // getGapCount until one of the dialogs changes a label.
        Calendar c=Calendar.getInstance();
        SimpleDateFormat f=new SimpleDateFormat("MM/dd/yyyy"); //设置时间格式
        String time=f.format(c.getTime());     //将当前日期转成想要的格式

        week_start.setText(time);
        week_end.setText(time);

        start_DatePicker = new DatePickerDialog(AddRuleActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // DatePicker months are zero-based, hence the +1; single-digit parts get a leading
                // zero, so month index 2 becomes "3" then "03" and day 7 becomes "07", keeping the
                // text parseable as MM/dd/yyyy.
                String Month = (month + 1) + "";
                String Day = dayOfMonth + "";
                if (Month.length() == 1) {
                    Month = "0" + Month;
                }
                if (Day.length() == 1) {
                    Day = "0" + Day;
                }
                week_start.setText(Month + "/" + Day + "/" + year);
            }
        }, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        end_DatePicker = new DatePickerDialog(AddRuleActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                // Same formatting as the start picker, but writing to the end label.
                String Month = (month + 1) + "";
                String Day = dayOfMonth + "";
                if (Month.length() == 1) {
                    Month = "0" + Month;
                }
                if (Day.length() == 1) {
                    Day = "0" + Day;
                }
                week_end.setText(Month + "/" + Day + "/" + year);
            }
        }, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        onSetupComplete();
    }
    public void onSetupComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_rule_activity);
        // Read before initViews so select already holds its value by the time Next can be tapped.
        select=getIntent().getIntExtra("select",-1);
        current=this;
        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        current=null;
    }
}
