/*
 * Edits a watering program in one of two modes, "timer" or "week", with a Save item in the title
 * bar that calls onSave. In timer mode, two seek bars are mapped by the listeners set in initViews
 * from progress 0 to 10 to hours of frequency and minutes of runtime. In week mode, the seven day
 * buttons toggle characters of the weekMask string and repaint their labels. All row and day taps
 * land in onClick, which dispatches on the view id. refreshWeekView redraws the chosen mode's
 * panel from the fields and runs only when a row tap changes the mode.
 */
package com.minotia.Intelligentplant.ui.sc6400;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.utils.DialogUtils;
import com.minotia.Intelligentplant.widget.TitleView;

public class program extends Activity implements View.OnClickListener {
    Context context;
    Dialog dialog;
    TitleView titleView;
    ImageView timerArrow, weekArrow;
    RelativeLayout timerRow, weekRow;
    LinearLayout timerSet, weekSet;
    LinearLayout sundayButton, mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, weekStartRow, weekEndRow;
    TextView sundayText, mondayText, tuesdayText, wednesdayText, thursdayText, fridayText, saturdayText, weekStartText, weekEndText, frequencyText, runtimeText;
    SeekBar frequencySeekBar, runtimeSeekBar;
    /**
     * Hours chosen on the frequency bar: one of 0, 1, 2, 3, 4, 6, 8, 12, 24, 48 or 72 as set by
     * its listener.
     */
    int frequencyHours = 0;
    /**
     * Minutes chosen on the runtime bar: one of 0, 1, 3, 10, 15, 20, 30, 45, 60, 90 or 120.
     */
    int runtimeMinutes = 0;
    /**
     * Seven characters, with '1' for a chosen day. Index 0 belongs to the MO button, then TU, WE,
     * TH, FR and SA, with SU at index 6. Every toggle rebuilds the whole string, so its length
     * stays seven.
     */
    String weekMask = "0000000";
    /**
     * Either "timer" or "week"; it decides which panel and arrow refreshWeekView shows.
     */
    String mode = "timer";
    device device = null;
    boolean enabled = true;

    /**
     * Finds the title bar, labels its menu item "Save" and routes its clicks to onSave.
     */
    public void initTitle() {
        titleView = (TitleView) findViewById(com.yalantis.ucrop.R.id.title);
        titleView.setMenuText("Save");
        titleView.setMenuTextColorAndEnable(com.luck.picture.lib.R.color.white);
        titleView.setMenuClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
    }

    public void onSave() {
    }

    public void setupListeners() {

    }

    /**
     * The mode rows, day buttons and both week rows all use this activity as their click listener,
     * so their ids must match the cases in onClick. The ids with no case fall to default and do
     * nothing.
     */
    public void initViews() {
        dialog = DialogUtils.createLoadingDialog(this, "");
        timerArrow = (ImageView) findViewById(R.id.iv_timer_arrt);
        weekArrow = (ImageView) findViewById(R.id.iv_week_arrt);
        timerRow = (RelativeLayout) findViewById(R.id.rl_timer);
        timerRow.setOnClickListener(this);
        weekRow = (RelativeLayout) findViewById(R.id.rl_week);
        weekRow.setOnClickListener(this);
        timerSet = (LinearLayout) findViewById(R.id.timer_set);
        weekSet = (LinearLayout) findViewById(R.id.week_set);
        sundayButton = (LinearLayout) findViewById(R.id.SU);
        sundayButton.setOnClickListener(this);
        mondayButton = (LinearLayout) findViewById(R.id.MO);
        mondayButton.setOnClickListener(this);
        tuesdayButton = (LinearLayout) findViewById(R.id.TU);
        tuesdayButton.setOnClickListener(this);
        wednesdayButton = (LinearLayout) findViewById(R.id.WE);
        wednesdayButton.setOnClickListener(this);
        thursdayButton = (LinearLayout) findViewById(R.id.TH);
        thursdayButton.setOnClickListener(this);
        fridayButton = (LinearLayout) findViewById(R.id.FR);
        fridayButton.setOnClickListener(this);
        saturdayButton = (LinearLayout) findViewById(R.id.SA);
        saturdayButton.setOnClickListener(this);
        weekStartRow = (LinearLayout) findViewById(R.id.lv_weekstart);
        weekStartRow.setOnClickListener(this);
        weekEndRow = (LinearLayout) findViewById(R.id.lv_weekend);
        weekEndRow.setOnClickListener(this);
        sundayText = (TextView) findViewById(R.id.tv_SU);
        mondayText = (TextView) findViewById(R.id.tv_MO);
        tuesdayText = (TextView) findViewById(R.id.tv_TU);
        wednesdayText = (TextView) findViewById(R.id.tv_WE);
        thursdayText = (TextView) findViewById(R.id.tv_TH);
        fridayText = (TextView) findViewById(R.id.tv_FR);
        saturdayText = (TextView) findViewById(R.id.tv_SA);
        frequencyText = (TextView) findViewById(R.id.tv_Frequency);
        runtimeText = (TextView) findViewById(R.id.tv_runtime);
        weekStartText = (TextView) findViewById(R.id.weekstart);
        weekEndText = (TextView) findViewById(R.id.weekend);
        frequencySeekBar = (SeekBar) findViewById(R.id.Frequency);
        runtimeSeekBar = (SeekBar) findViewById(R.id.Runtime);
        // setProgress called from code also reaches this listener, with fromUser false, whenever
        // the progress actually changes.
        frequencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Steps 0 to 4 map to the same number of hours, and the rest widen: 5 is 6 hours,
                // 7 is 12 and 10 is 72. Example: progress 8 sets frequencyHours to 24 and the
                // label to "24 " plus the hour string. Progress outside 0 to 10 keeps the previous
                // hours but still rewrites the label.
                switch (progress) {
                    case 0:
                        frequencyHours = 0;
                        break;
                    case 1:
                        frequencyHours = 1;
                        break;
                    case 2:
                        frequencyHours = 2;
                        break;
                    case 3:
                        frequencyHours = 3;
                        break;
                    case 4:
                        frequencyHours = 4;
                        break;
                    case 5:
                        frequencyHours = 6;
                        break;
                    case 6:
                        frequencyHours = 8;
                        break;
                    case 7:
                        frequencyHours = 12;
                        break;
                    case 8:
                        frequencyHours = 24;
                        break;
                    case 9:
                        frequencyHours = 48;
                        break;
                    case 10:
                        frequencyHours = 72;
                        break;
                }
                frequencyText.setText(frequencyHours + " " + getString(R.string.hour));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        runtimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same scheme for minutes: progress 3 is 10 minutes, 6 is 30 and 10 is 120. This
                // table and the matching array in refreshWeekView must list the same values in the
                // same order.
                switch (progress) {
                    case 0:
                        runtimeMinutes = 0;
                        break;
                    case 1:
                        runtimeMinutes = 1;
                        break;
                    case 2:
                        runtimeMinutes = 3;
                        break;
                    case 3:
                        runtimeMinutes = 10;
                        break;
                    case 4:
                        runtimeMinutes = 15;
                        break;
                    case 5:
                        runtimeMinutes = 20;
                        break;
                    case 6:
                        runtimeMinutes = 30;
                        break;
                    case 7:
                        runtimeMinutes = 45;
                        break;
                    case 8:
                        runtimeMinutes = 60;
                        break;
                    case 9:
                        runtimeMinutes = 90;
                        break;
                    case 10:
                        runtimeMinutes = 120;
                        break;
                }
                runtimeText.setText(runtimeMinutes + " " + getString(R.string.Minutes));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Inverse of the switch tables: scans steps and returns the index of the first entry equal to
     * value. Example: 12 in the frequency array sits at index 7. If value is absent, the value
     * itself is returned and used as the progress.
     */
    private static int stepIndex(int[] steps, int value) {
        for (int i = 0; i < steps.length; i++) {
            if (steps[i] == value) {
                return i;
            }
        }
        return value;
    }

    /**
     * Shows the panel and arrow for the current mode, hides the other pair, and loads the shown
     * panel from the fields.
     */
    public void refreshWeekView() {
        if (mode.equals("timer")) {
            timerSet.setVisibility(View.VISIBLE);
            weekSet.setVisibility(View.GONE);
            timerArrow.setVisibility(View.VISIBLE);
            weekArrow.setVisibility(View.GONE);
            // These arrays must stay in step with the switch cases in initViews. Example:
            // frequencyHours 24 gives index 8, and if setProgress changes the bar, the listener
            // maps 8 back to 24.
            frequencySeekBar.setProgress(stepIndex(new int[]{0, 1, 2, 3, 4, 6, 8, 12, 24, 48, 72}, frequencyHours));
            runtimeSeekBar.setProgress(stepIndex(new int[]{0, 1, 3, 10, 15, 20, 30, 45, 60, 90, 120}, runtimeMinutes));
            // Labels are set here as well because setProgress calls the listener only when the
            // progress changes.
            frequencyText.setText(frequencyHours + " " + getString(R.string.hour));
            runtimeText.setText(runtimeMinutes + " " + getString(R.string.Minutes));
        } else {
            timerSet.setVisibility(View.GONE);
            weekSet.setVisibility(View.VISIBLE);
            timerArrow.setVisibility(View.GONE);
            weekArrow.setVisibility(View.VISIBLE);
            // Only days marked '1' are painted white on the filled circle; days marked '0' keep
            // whatever look they already have.
            if (weekMask.substring(6, 7).equals("1")) {
                sundayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                sundayText.setBackgroundResource(R.drawable.yuan_full);
            }
            if (weekMask.substring(0, 1).equals("1")) {
                mondayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                mondayText.setBackgroundResource(R.drawable.yuan_full);
            }
            if (weekMask.substring(1, 2).equals("1")) {
                tuesdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                tuesdayText.setBackgroundResource(R.drawable.yuan_full);
            }
            if (weekMask.substring(2, 3).equals("1")) {
                wednesdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                wednesdayText.setBackgroundResource(R.drawable.yuan_full);
            }
            if (weekMask.substring(3, 4).equals("1")) {
                thursdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                thursdayText.setBackgroundResource(R.drawable.yuan_full);
            }
            if (weekMask.substring(4, 5).equals("1")) {
                fridayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                fridayText.setBackgroundResource(R.drawable.yuan_full);
            }
            if (weekMask.substring(5, 6).equals("1")) {
                saturdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                saturdayText.setBackgroundResource(R.drawable.yuan_full);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_timer:
                // Tapping the row of the mode already shown does nothing; only a change of mode
                // redraws.
                if (!mode.equals("timer")) {
                    mode = "timer";
                    refreshWeekView();
                }
                break;
            case R.id.rl_week:
                if (!mode.equals("week")) {
                    mode = "week";
                    refreshWeekView();
                }
                break;
            case R.id.SU:
                // Sunday sits at index 6, so the mask is rebuilt from its first six characters
                // plus the new one. The label is repainted in the same step so that it matches the
                // mask.
                if (weekMask.substring(6, 7).equals("0")) {
                    sundayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                    sundayText.setBackgroundResource(R.drawable.yuan_full);
                    weekMask = weekMask.substring(0, 6) + "1";
                } else {
                    // Deselecting reverses the selected look: black text and no background.
                    sundayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.black));
                    sundayText.setBackground(null);
                    weekMask = weekMask.substring(0, 6) + "0";
                }
                break;
            case R.id.MO:
                if (weekMask.substring(0, 1).equals("0")) {
                    mondayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                    mondayText.setBackgroundResource(R.drawable.yuan_full);
                    // Monday is index 0: the new first character followed by characters 1 to 6.
                    weekMask = "1" + weekMask.substring(1, 7);
                } else {
                    mondayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.black));
                    mondayText.setBackground(null);
                    weekMask = "0" + weekMask.substring(1, 7);
                }
                break;
            case R.id.TU:
                if (weekMask.substring(1, 2).equals("0")) {
                    tuesdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                    tuesdayText.setBackgroundResource(R.drawable.yuan_full);
                    // The middle days keep the characters before and after their own index.
                    // Example: "0000000" with TU tapped becomes "0" + "1" + "00000" = "0100000".
                    weekMask = weekMask.substring(0, 1) + "1" + weekMask.substring(2, 7);
                } else {
                    tuesdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.black));
                    tuesdayText.setBackground(null);
                    weekMask = weekMask.substring(0, 1) + "0" + weekMask.substring(2, 7);
                }
                break;
            case R.id.WE:
                if (weekMask.substring(2, 3).equals("0")) {
                    wednesdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                    wednesdayText.setBackgroundResource(R.drawable.yuan_full);
                    weekMask = weekMask.substring(0, 2) + "1" + weekMask.substring(3, 7);
                } else {
                    wednesdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.black));
                    wednesdayText.setBackground(null);
                    weekMask = weekMask.substring(0, 2) + "0" + weekMask.substring(3, 7);
                }
                break;
            case R.id.TH:
                if (weekMask.substring(3, 4).equals("0")) {
                    thursdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                    thursdayText.setBackgroundResource(R.drawable.yuan_full);
                    weekMask = weekMask.substring(0, 3) + "1" + weekMask.substring(4, 7);
                } else {
                    thursdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.black));
                    thursdayText.setBackground(null);
                    weekMask = weekMask.substring(0, 3) + "0" + weekMask.substring(4, 7);
                }
                break;
            case R.id.FR:
                if (weekMask.substring(4, 5).equals("0")) {
                    fridayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                    fridayText.setBackgroundResource(R.drawable.yuan_full);
                    weekMask = weekMask.substring(0, 4) + "1" + weekMask.substring(5, 7);
                } else {
                    fridayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.black));
                    fridayText.setBackground(null);
                    weekMask = weekMask.substring(0, 4) + "0" + weekMask.substring(5, 7);
                }
                break;
            case R.id.SA:
                if (weekMask.substring(5, 6).equals("0")) {
                    saturdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
                    saturdayText.setBackgroundResource(R.drawable.yuan_full);
                    weekMask = weekMask.substring(0, 5) + "1" + weekMask.substring(6, 7);
                } else {
                    saturdayText.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.black));
                    saturdayText.setBackground(null);
                    weekMask = weekMask.substring(0, 5) + "0" + weekMask.substring(6, 7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set first because initViews and initTitle look up their views by id in
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.irrigtion_program);
        context = this;
        initViews();
        initTitle();
        setupListeners();
    }
}
