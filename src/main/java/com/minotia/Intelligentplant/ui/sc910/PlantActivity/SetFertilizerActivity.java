/*
 * Lets the user pick a fertilizing interval in days and post it, with today's date, into the plant
 * record of the currently selected device. onCreate builds the views and the HTTP callback, then
 * loadData reads the target MAC, the stored user rows and the current plant. Tapping the
 * add-fertilizer row shows a waiting dialog and calls submitFertilizer, which rebuilds the device
 * JSON from control.currentDevice and sends it through MyMasterHttp. The callback closes the
 * dialog. On a successful DeviceUpdate it stores the returned JSON back into
 * control.currentDevice, posts ControlUpdateBean on EventBus and closes the screen.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.RainRobot.RainRobotPlus.R;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.util.DateTimeUtil;
import com.minotia.Intelligentplant.community.util.DialogUtil;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.ui.sc910.bean.ControlUpdateBean;
import com.minotia.Intelligentplant.ui.sc910.bean.Device;
import com.minotia.Intelligentplant.ui.sc910.bean.Sc910;
import com.minotia.Intelligentplant.ui.sc910.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SetFertilizerActivity extends BaseActivity implements View.OnClickListener {
    private MyAcitonBar actionBar;
    private LinearLayout addDayLayout, addFertilizerLayout,notifyTimeLayout;
    private TextView addDayText, frequencyText, notifyTimeText;
    private SeekBar frequencySeekBar;
    private Dialog loadingDialog;
    private Sc910.Plant plant = null;

    private MyMasterHttp masterHttp;
    /**
     * todayDate is formatted as MM/dd/yyyy and nutrientDate is its DateTimeUtil.dateToTimestamp
     * conversion, which stays empty if that parse fails; plantMac addresses the update request.
     */
    private String todayDate = "", nutrientDate = "", plantMac = "";
    private TimePickerDialog timePickerDialog;
    /**
     * User rows from LoginDbHelper; submitFertilizer reads only the API_KEY of the first row.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Last seek bar value. It outlives each dialog, so confirming a new dialog without moving the
     * bar reuses the previous value, which is 0 at first.
     */
    private int frequencyDays=0;

    private void loadData() {
        dataList.clear();
        // clear() empties the old list, then the reference is replaced by the list that loadUsers
        // returns.
        dataList = LoginDbHelper.loadUsers(this);
        // getExtras() must be non-null and carry plantMac, which becomes the device address for
        // the update.
        plantMac = getIntent().getExtras().getString("plantMac");
        // Parses the shared device JSON only to read its plant; submitFertilizer parses the JSON
        // again rather than reading this field.
        plant=((Sc910)new Gson().fromJson(control.currentDevice.JsonData,new TypeToken<Sc910>() {}.getType())).getPlant();
    }

    private void initViews() {
        loadingDialog = DialogUtil.createWaitingDialog(this, getString(R.string.request_service));
        actionBar = findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Set Fertilizer");

        // Only the date part is kept, so the value passed to dateToTimestamp carries the day and
        // not the current time of day.
        todayDate = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis()));
        try {
            nutrientDate = DateTimeUtil.dateToTimestamp(todayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        addDayText = findViewById(R.id.tv_addDay);
        notifyTimeText = findViewById(R.id.tv_notifyTime);
        notifyTimeLayout = findViewById(R.id.lin_notifyTime);
        notifyTimeLayout.setOnClickListener(this);


        addDayLayout = findViewById(R.id.lin_addDay);
        addDayLayout.setOnClickListener(this);
        /**这里是添加施肥按钮**/
        addFertilizerLayout = findViewById(R.id.lin_addFertilizer);
        addFertilizerLayout.setOnClickListener(this);

        final Calendar c = Calendar.getInstance();
        timePickerDialog=new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String h = "" + hourOfDay;
                String m = "" + minute;
                // Zero-pads single digits, e.g. hour 9 and minute 5 become "09:05"; the text is
                // only shown, and submitFertilizer does not read it.
                if (h.length() == 1) h = "0" + h;
                if (m.length() == 1) m = "0" + m;
                notifyTimeText.setText(h+":"+m);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);


        masterHttp = new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                // The waiting dialog is closed first for every reply, whether it succeeded or not.
                loadingDialog.dismiss();
                if (bundle.getString("message").equals("Success")) {
                    if (bundle.getString("type").equals("DeviceUpdate")) {
                        showToastMessage("Success");
                        String result= bundle.getString("data");
                        Device device =new Gson().fromJson(result,new TypeToken<Device>() {}.getType());
                        // The server's copy of the device JSON replaces the in-memory one, so
                        // later readers of control.currentDevice see the new plant data.
                        control.currentDevice.JsonData= device.getData().getJsonData();
                        // Listeners are notified and the screen closes only when updateDevice
                        // returns non-zero; otherwise the screen stays open with the dialog
                        // already dismissed.
                        if(MyApplication.getAppCore().updateDevice(control.currentDevice)!=0){
                            EventBus.getDefault().post(new ControlUpdateBean());
                            finish();
                        }
                    }
                } else {
                    // Any message other than "Success" is shown to the user as a toast.
                    showToastMessage(bundle.getString("message"));
                }
            }
        });
    }

    private void showAddDayDialog() {
        MaterialDialog frequencydialog =new MaterialDialog.Builder(this)
                .title("Add Day")
                .customView(R.layout.frequency_dialog, true)
                .positiveText(R.string.confirms)
                .negativeText(R.string.isCanncel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // E.g. progress 7 gives "7Day"; submitFertilizer later sends this exact
                        // text as the nutrient period.
                        addDayText.setText(frequencyDays+"Day");
                    }
                })
                .build();

        // The seek bar and its label come from this dialog's custom view, so they are looked up
        // again for each new dialog.
        frequencyText = frequencydialog.getCustomView().findViewById(R.id.tv_frequency);
        frequencySeekBar = frequencydialog.getCustomView().findViewById(R.id.sb_Frequency);
        frequencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frequencyText.setText("" + progress);
                frequencyDays=progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        frequencydialog.show();
    }

    private void submitFertilizer(){
        Gson gson=new Gson();
        Sc910 sc910=gson.fromJson(control.currentDevice.JsonData,new TypeToken<Sc910>() {}.getType());
        // A new Plant receives only the fields copied below; any Plant field that is not copied
        // keeps the new object's default in the posted JSON.
        Sc910.Plant plantBack=new Sc910.Plant();
        plantBack.setMac(sc910.getPlant().getMac());
        plantBack.setPlantid(sc910.getPlant().getPlantid());
        plantBack.setStarttime(sc910.getPlant().getStarttime());
        plantBack.setEndtime(sc910.getPlant().getEndtime());
        plantBack.setHarvestinfo(sc910.getPlant().getHarvestinfo());
        plantBack.setPlantname(sc910.getPlant().getPlantname());
        plantBack.setWorkmode(sc910.getPlant().getWorkmode());
        plantBack.setSeedpotkit(sc910.getPlant().getSeedpotkit());
        plantBack.setPhotos(sc910.getPlant().getPhotos());
        // Sends the label text as it stands, so before any Add Day confirmation it is whatever the
        // layout shows.
        plantBack.setNutrientperiod(addDayText.getText().toString());
        // nutrientDate was fixed when the screen opened, so a screen left open past midnight sends
        // the earlier day.
        plantBack.setNutrientdiddate(nutrientDate);
        sc910.setPlant(plantBack);

        String jsonData= gson.toJson(sc910);
        // Requires at least one stored user row, since an empty dataList throws
        // IndexOutOfBoundsException here; empty strings fill the remaining parameters.
        masterHttp.updateDevice(plantMac, "", dataList.get(0).get("API_KEY"), jsonData, "", "", "", "", "", "");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_addDay:
                showAddDayDialog();
                break;
            case R.id.lin_notifyTime://添加通知
                timePickerDialog.show();
                break;
            case R.id.lin_addFertilizer:
                // The dialog is shown before the request goes out and is dismissed by the
                // MyMasterHttp callback.
                loadingDialog.show();
                submitFertilizer();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_fertilizer_activity);
        // initViews runs first so that the loading dialog, the views and the HTTP listener exist
        // before loadData reads the intent and the device data.
        initViews();
        loadData();

    }

}
