/*
 * Shows a settings screen for the device named by the "plantMac" extra: its harvesting plant's
 * name and the device's zone name, both looked up through the app core, plus four rows that open
 * editors. loadPlant is the one refresh path. It runs on create, on each return through onRestart,
 * and whenever a FixPlantActivityUpdateBean is posted. It rewrites the plant and currentDevice
 * fields that onClick reads later. Most rows pass plantMac on, so each editor acts on the same
 * device.
 */
package com.minotia.Intelligentplant.ui.sc910.PlantActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.config.MyApplication;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.sc910plant;
import com.minotia.Intelligentplant.ui.sc910.activity.AddPlantActivity;
import com.minotia.Intelligentplant.ui.sc910.activity.ChangeDeviceName;
import com.minotia.Intelligentplant.ui.sc910.activity.SolutionAddTimeActivity;
import com.minotia.Intelligentplant.ui.sc910.bean.FixPlantActivityUpdateBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Written for the missing plant settings hub the cabinet screen's settings icon opens with the
 * extra "plantMac": the current plant (a new plan), the device name, the nutrient solution date
 * and the heating range. A plan added from here posts FixPlantActivityUpdateBean, which shows the
 * new plant.
 */
public class FixPlantActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by the intent extra in onCreate; every lookup and every editor started with
     * plantMac uses this value.
     */
    private String plantMac = "";
    private TextView plantNameText, deviceNameText;
    /**
     * Null when no harvesting plant matches the MAC; both the label and the solution row branch on
     * that.
     */
    private sc910plant plant;
    private device currentDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that posted FixPlantActivityUpdateBean events reach the subscriber method
        // below.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fix_plant_activity);
        plantMac = getIntent().getStringExtra("plantMac");
        MyAcitonBar actionBar = findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Setting");
        plantNameText = findViewById(R.id.tv_plantName);
        deviceNameText = findViewById(R.id.tv_deviceName);
        findViewById(R.id.lin_plant).setOnClickListener(this);
        findViewById(R.id.lin_deviceName).setOnClickListener(this);
        findViewById(R.id.lin_solution).setOnClickListener(this);
        findViewById(R.id.lin_temperature).setOnClickListener(this);
        loadPlant();
    }

    /**
     * Looks up the plant and the device by the same MAC. For example, a device with no plant yet
     * shows "No Plant" while its zone name still appears.
     */
    private void loadPlant() {
        plant = MyApplication.getAppCore().getHarvestingSc910PlantByMac(plantMac);
        plantNameText.setText(plant == null ? "No Plant" : plant.plantname);
        currentDevice = MyApplication.getAppCore().getDeviceByMac(plantMac);
        deviceNameText.setText(currentDevice.ZoneName);
    }

    @Subscribe
    public void onEventMainThread(FixPlantActivityUpdateBean bean) {
        loadPlant();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadPlant();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_plant:
                startActivity(new Intent(this, AddPlantActivity.class).putExtra("plantMac", plantMac));
                break;
            case R.id.lin_deviceName:
                // Hands over the zone name from the last load, which loadPlant keeps current.
                startActivity(new Intent(this, ChangeDeviceName.class)
                        .putExtra("DeviceName", currentDevice.ZoneName).putExtra("plantMac", plantMac));
                break;
            case R.id.lin_solution:
                // SolutionAddTimeActivity edits the date of the growing plant.
                if (plant == null) {
                    // Without a plant there is no date to edit, so only a toast appears.
                    showToastMessage("No　Plant");
                } else {
                    startActivity(new Intent(this, SolutionAddTimeActivity.class).putExtra("plantMac", plantMac));
                }
                break;
            case R.id.lin_temperature:
                // Unlike the other rows, this one starts without plantMac.
                startActivity(new Intent(this, SetTemperatureActivity.class));
                break;
        }
    }
}
