/*
 * Lets the user pick a seed type, then either open PlantSetActivity for a custom plan or send a
 * fixed 30-day quick plan to the connected device over BLE. The quick plan builds the light and
 * water timer command strings in shared fields of control.connection and starts the light-timer
 * write. The status listener then chains the water-timer write on SET_LIGHT_TIMER_OK. On
 * SET_WATER_TIMER_OK it saves the plan and both timers locally, posts refresh events, closes the
 * loading dialog and finishes. onCreate registers the listener before any write can start, and
 * savePlantTimers reads the same shared command fields that were written.
 */
package com.minotia.Intelligentplant.ui.sc910.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.BleController;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.sc910lighttimer;
import com.minotia.Intelligentplant.domain.sc910plant;
import com.minotia.Intelligentplant.domain.sc910watertimer;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.FixPlantActivityUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.control;
import com.velridor.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import picker.PlantTypePicker;

public class AddPlantActivity extends BaseActivity implements View.OnClickListener {
    private ImageView fastStartButton;   //快速种植计划
    private ImageView customStartButton; //自定义开始
    private MyAcitonBar actionBar;
    private PlantTypePicker plantTypePicker;
    private TextView plantTypeText;
    private LinearLayout plantTypeLayout;
    private Dialog progressDialog;

    /**
     * Read from the launching intent. It is the key for every database lookup and is passed on to
     * PlantSetActivity.
     */
    private String plantMac = "";
    /**
     * Stays at this default until the picker reports a choice. Both savePlant and PlantSetActivity
     * receive whatever value it holds at that moment.
     */
    private String seedName = "玫瑰";
    /**
     * Set by startQuickPlanting and read later by the SET_WATER_TIMER_OK handler, so they carry
     * the dates of the most recent quick plan.
     */
    String startDate = "";
    String endDate = "";


    /**
     * The launching intent must carry extras with "plantMac". getExtras() returns null otherwise,
     * and the call throws.
     */
    private void initViews() {
        //获取MAC
        plantMac = this.getIntent().getExtras().getString("plantMac");
        //ActionBar
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Seed");
        //快速种植计划
        fastStartButton = (ImageView) findViewById(R.id.iv_fastStart);
        fastStartButton.setOnClickListener(this);

        //自定义种植
        customStartButton = (ImageView) findViewById(R.id.iv_customStart);
        customStartButton.setOnClickListener(this);
        //种子类型
        plantTypeLayout = (LinearLayout) findViewById(R.id.lin_plantType);
        plantTypeLayout.setOnClickListener(this);
        plantTypeText = (TextView) findViewById(R.id.tv_plant);
        plantTypePicker = new PlantTypePicker(this);
        // A selection updates both the stored seed name and its label, then closes the picker.
        plantTypePicker.setOnSelectListener(new PlantTypePicker.OnSelectListener() {
            @Override
            public void onSelect(String plantType) {
                seedName = plantType;
                plantTypeText.setText(plantType);
                plantTypePicker.dismiss();
            }
        });
    }

    //快速种植
    private void startQuickPlanting() throws ParseException {
        // The loading dialog stays up until SET_WATER_TIMER_OK or a refused timer write dismisses it.
        progressDialog = LoadingDialog.showLoading(this, "Posting...", true, null);
        // The strings from DateTimeUtil are parsed with this same pattern, so they must be in
        // MM/dd/yyyy form. Otherwise parse throws ParseException, which the confirm button's
        // handler catches.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        // Reference day from which Aes.getGapCount measures the start and end dates that go into
        // both commands.
        Date baseDate = format.parse("01/01/2000");
        //当前时间
        startDate = DateTimeUtil.getCurrentDate();
        logDebug("快速种植开始时间:" + startDate);
        // The plan length is fixed at 30 days from today.
        endDate = DateTimeUtil.getDateAfterDays(30);
        logDebug("快速种植结束时间:" + endDate);
        Date timewater_s = format.parse(DateTimeUtil.getCurrentDate());
        Date timewater_e = format.parse(DateTimeUtil.getDateAfterDays(30));
        String lightoton = "19:00";
        String lightofft = "11:00";
        // Each "HH:mm" value becomes minutes since midnight before Aes.zhto16 with width 2 and
        // Aes.tz16. For example, 19:00 gives 19*60+0 = 1140, and 11:00 gives 660.
        String ontime = Aes.zhto16(Integer.valueOf(lightoton.split(":")[0]) * 60 + Integer.valueOf(lightoton.split(":")[1]), 2);
        ontime = Aes.tz16(ontime);
        String offtime = Aes.zhto16(Integer.valueOf(lightofft.split(":")[0]) * 60 + Integer.valueOf(lightofft.split(":")[1]), 2);
        offtime = Aes.tz16(offtime);
        Calendar c = Calendar.getInstance();
        // water_time is the current minutes since midnight, so watering is timed from the moment
        // of posting. For example, 14:35 gives 14*60+35 = 875.
        int curtime = c.get(Calendar.HOUR_OF_DAY) * 60;
        int water_time = curtime + c.get(Calendar.MINUTE);
        // Both timer strings must be built before startWriteLightTimer. The SET_LIGHT_TIMER_OK
        // handler sends function0x5A without rebuilding it, and savePlantTimers stores both
        // strings.
        control.connection.function0x68 = "0100" + ontime + offtime + "0000" + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, timewater_s), 2))
                + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, timewater_e), 2)) + Aes.tz16(Aes.zhto16(86400, 4));
        // The light command is "0100", then the on and off minutes, "0000", the start and end day
        // offsets from baseDate, and 86400 encoded with width 4.
        logDebug("MyOrder" + control.connection.function0x68);//光照定时器
        //浇水定时器
        control.connection.function0x5A = "0100" + Aes.tz16(Aes.zhto16(water_time, 2)) + Aes.tz16(Aes.zhto16(5, 2)) + "0000" + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, timewater_s), 2)) + Aes.tz16(Aes.zhto16(Aes.getGapCount(baseDate, timewater_e), 2))
                + Aes.tz16(Aes.zhto16(3600, 4));
        logDebug("MyOrder" + control.connection.function0x5A);
        // Only the first write starts here. Every later step runs from the status listener as the
        // device answers.
        control.connection.startWriteLightTimer();
    }
    private void registerCommandListener(){
        // The messages are tested with independent ifs. Each message matches one branch because
        // all compared strings differ.
        control.connection.setStatusListener(new BleController.StatusListener() {
            @Override
            public void onMessage(String message) {
                // Clear sequence: a light-timer clear that succeeds triggers the water-timer
                // clear, and that success triggers a device time read.
                if (message.equals("CLEAR_LIGHT_TIMER_OK")){
                    logDebug("CLEAR_LIGHT_TIMER_OK");
                    //清空浇灌定时器
                    control.connection.startClearWaterTimer();
                }
                // Clear errors only show a toast and do not dismiss the loading dialog.
                if (message.equals("CLEAR_LIGHT_TIMER_ERROR")){
                    showToastMessage("CLEAR_LIGHT_TIMER_ERROR");
                }
                if (message.equals("CLEAR_WATER_TIMER_OK")){
                    logDebug("CLEAR_WATER_TIMER_OK");
                    //获取当前的设备时间
                    control.connection.startGetTime();
                }
                if (message.equals("CLEAR_WATER_TIMER_ERROR")){
                    showToastMessage("CLEAR_WATER_TIMER_ERROR");
                }
                //设置完光照定时器
                if (message.equals("SET_LIGHT_TIMER_OK")){
                    logDebug("SET_LIGHT_TIMER_OK");
                    //设置浇水定时器
                    control.connection.startWriteWaterTimer();
                }
                // progressDialog is only assigned in startQuickPlanting, so these dismiss calls
                // expect a quick plan to be in progress.
                if (message.equals("SET_LIGHT_TIMER_ERROR")){
                    showToastMessage("SET_LIGHT_TIMER_ERROR");
                    progressDialog.dismiss();
                }
                //设置完浇水定时器
                if (message.equals("SET_WATER_TIMER_OK")){
                    logDebug("SET_WATER_TIMER_OK");
                    logDebug("================================设置定时器Success");
                    //获取当前的设备时间
                    control.connection.startGetTime();
                    //保存种植计划
                    savePlantTimers();
                    control.savePlant(AddPlantActivity.this, control.connection.device, seedName, startDate, endDate);
                    //表示一个种植计划已经添加完毕
                    EventBus.getDefault().post(new ControlUpdateBean());
                    EventBus.getDefault().post(new FixPlantActivityUpdateBean());
                    progressDialog.dismiss();
                    finish();
                }
                if (message.equals("SET_WATER_TIMER_ERROR")){
                    showToastMessage("SET_WATER_TIMER_ERROR");
                    progressDialog.dismiss();
                }
                //当获取的是光照定时器的时候
                if (message.equals("get  lighttimer OK")){
                    showToastMessage("get  lighttimer OK");
                }
            }
        });
    }

    //保存当前植物的计划
    private void savePlantTimers() {
        DeviceDatabaseHelper helper = DeviceDatabaseHelper.getInstance(this);
        sc910plant prePlant = helper.getHarvestingSc910PlantByMac(plantMac);
        sc910lighttimer lightTimer = helper.getSc910LightTimerByMac(plantMac);
        sc910watertimer waterTimer = helper.getSc910WaterTimerByMac(plantMac);
        //如果为空，则添加
        if ( prePlant == null){
            logDebug("ADD");
            //保存新的植物计划
            sc910plant newPlant = new sc910plant();
            newPlant.MAC = plantMac;
            newPlant.starttime = startDate;
            newPlant.endtime = endDate;
            newPlant.plantname = seedName;
            newPlant.isharvest = "true";
            newPlant.seedpotkit = startDate;
            newPlant.workmode = "00";
            helper.insertSc910Plant(newPlant);
            //保存新的光照定时器
            sc910lighttimer newLightTimer = new sc910lighttimer();
            newLightTimer.MAC = plantMac;
            newLightTimer.mode = "00";
            newLightTimer.timer1 = control.connection.function0x68;
            helper.insertSc910LightTimer(newLightTimer);
            //保存新的浇水定时器
            sc910watertimer newWaterTimer = new sc910watertimer();
            newWaterTimer.MAC = plantMac;
            newWaterTimer.mode = "00";
            newWaterTimer.timer1 = control.connection.function0x5A;
            helper.insertSc910WaterTimer(newWaterTimer);
            // Reads the light timer back just inserted, only to log it.
            sc910lighttimer timer_1 = helper.getSc910LightTimerByMac(plantMac);
            logDebug("查询light定时器"+timer_1.timer1);
        }else {
            logDebug("UPDATE");
            //保存新的植物计划
            sc910plant newPlant = new sc910plant();
            // Reusing the stored ID makes the update replace the existing row.
            newPlant.ID = prePlant.ID;
            newPlant.MAC = plantMac;
            newPlant.starttime = startDate;
            newPlant.endtime = endDate;
            newPlant.plantname = seedName;
            newPlant.isharvest = "true";
            newPlant.seedpotkit = startDate;
            newPlant.workmode = "00";
            helper.updateSc910Plant(newPlant);
            //保存新的光照定时器
            sc910lighttimer newLightTimer = new sc910lighttimer();
            // This branch expects light and water timer rows whenever a harvesting plant row
            // exists. A null row here throws at .ID.
            newLightTimer.ID = lightTimer.ID;
            newLightTimer.MAC = plantMac;
            newLightTimer.mode = "00";
            newLightTimer.timer1 = control.connection.function0x68;
            helper.updateSc910LightTimer(newLightTimer);
            //保存新的浇水定时器
            sc910watertimer newWaterTimer = new sc910watertimer();
            newWaterTimer.ID = waterTimer.ID;
            newWaterTimer.MAC = plantMac;
            newWaterTimer.mode = "00";
            newWaterTimer.timer1 = control.connection.function0x5A;
            helper.updateSc910WaterTimer(newWaterTimer);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lin_plantType: //选择植物类型
                plantTypePicker.showPicker(v);
                break;
            case R.id.iv_fastStart:   //快速种植计划
                // Only the confirm button starts the quick plan. If a date fails to parse, the
                // stack trace is printed and nothing is sent.
                new AlertDialog.Builder(this)
                        .setTitle("快速种植计划")
                        .setMessage("种植时间：30天\n开灯时间：19:00-6:00\n浇灌次数：24次每天\n浇灌时间：5分钟")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startQuickPlanting();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("取消",null)
                        .show();
                break;
            case R.id.iv_customStart:  //自定义种植计划
                // The custom plan screen gets the same MAC and the currently chosen seed name.
                Intent intent = new Intent(AddPlantActivity.this, PlantSetActivity.class);
                intent.putExtra("plantMac",plantMac);
                intent.putExtra("seedName",seedName);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views. Registering the listener
        // here ensures it is in place before any timer write.
        setContentView(R.layout.add_plant_activity);
        initViews();
        registerCommandListener();
    }


}
