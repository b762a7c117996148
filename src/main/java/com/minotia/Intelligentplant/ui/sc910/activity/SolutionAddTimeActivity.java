/*
 * Changes the seedpotkit date of the plant row stored for the MAC passed in the intent. The row is
 * loaded on create and its date shown, and the date picker rewrites the pending seedpotkit string.
 * Post writes the row back; after a fixed two-second delay it closes the loading dialog, reports
 * the result and, on success, posts ControlUpdateBean.
 */
package com.minotia.Intelligentplant.ui.sc910.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.sc910plant;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.velridor.LoadingDialog;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class SolutionAddTimeActivity extends BaseActivity implements View.OnClickListener {

    private MyAcitonBar actionBar;
    private LinearLayout dateLayout;
    private TextView dateView;
    private DatePickerDialog datePickerDialog;
    private Dialog progressDialog;
    private DeviceDatabaseHelper deviceDatabase;
    /**
     * seedpotkit holds the pending date as MM/dd/yyyy text and is copied into plant only when Post
     * is pressed.
     */
    private String plantMac = "", seedpotkit = "";
    /**
     * Row loaded in loadPlantData; Post edits and writes back this same object.
     */
    private sc910plant plant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solution_add_time_activity);
        setupViews();
        // loadPlantData runs after setupViews because it writes into dateView.
        loadPlantData();
    }

    private void setupViews() {
        actionBar = (MyAcitonBar)findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Post");
        actionBar.setPostClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog= LoadingDialog.showLoading(SolutionAddTimeActivity.this, "Posting...",true,null);
                plant.seedpotkit = seedpotkit;
                // The update runs at once on the main thread; the delay below only holds back the
                // dialog dismissal and the message.
                final int result = deviceDatabase.updateSc910Plant(plant);
                logDebug("updateState:" + result);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        // A result of 1 counts as success, meaning one row was updated; any other
                        // count shows Failed.
                        if(result==1){
                            showToastMessage("Success");
                            EventBus.getDefault().post(new ControlUpdateBean());
                        }else{
                            showToastMessage("Failed");
                        }
                    }
                }, 2000);
            }
        });
        dateLayout = (LinearLayout)findViewById(R.id.lin_choseDate);
        dateLayout.setOnClickListener(this);
        dateView = (TextView)findViewById(R.id.tv_date);
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, hence +1; both parts are padded to two digits,
                // e.g. month index 2 and day 5 become 03 and 05.
                String monthStr=((month+1)+"");
                String day=(dayOfMonth+"");
                if(monthStr.length()==1){
                    monthStr="0"+monthStr;
                }
                if(day.length()==1){
                    day="0"+day;
                }
               dateView.setText(monthStr+"/"+day+"/"+year);
                seedpotkit=monthStr+"/"+day+"/"+year;
            }
        }
                , c.get(Calendar.YEAR) // 传入年份
                , c.get(Calendar.MONTH) // 传入月份
                , c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );
    }

    private void loadPlantData(){
        // Extras with plantMac are required, and a plant row must exist for that MAC, since plant
        // is dereferenced right after the lookup.
        plantMac = getIntent().getExtras().getString("plantMac");
        deviceDatabase= DeviceDatabaseHelper.getInstance(SolutionAddTimeActivity.this);
        plant= deviceDatabase.getHarvestingSc910PlantByMac(plantMac);

        dateView.setText(plant.seedpotkit);
        seedpotkit=plant.seedpotkit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the date row is handled.
            case R.id.lin_choseDate:
                datePickerDialog.show();
                break;
        }
    }
}
