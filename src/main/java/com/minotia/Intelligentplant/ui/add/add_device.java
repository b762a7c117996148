/*
 * Builds a list screen of ways to add a device. addChoices fills two parallel lists, titles for
 * display and Intents to launch, and a tap on row n starts choices.get(n). The four controller
 * models and the soil sensor all open add_1 and differ only in the "mode" extra, while the QR code
 * and the two gateway entries open their own screens. The live screen sits in the static instance
 * field from onCreate until its own onDestroy.
 */
package com.minotia.Intelligentplant.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.gateWay.ble.CheckGateWay;
import com.minotia.Intelligentplant.ui.sc6400.gataway.step1;

import java.util.ArrayList;
import java.util.List;

/**
 * Written for the missing add-device chooser: each kind of device opens add_1 with the scan mode
 * it expects, and a QR code opens ScanActivity. The add screens finish it through instance once a
 * device is added. A choice is one line in addChoices.
 */
public class add_device extends BaseActivity {
    /**
     * Set in onCreate and cleared only by the same object in onDestroy, so it is null whenever no
     * chooser is alive and readers must check it first.
     */
    public static add_device instance = null;
    /**
     * Parallel to choices: the title at index i labels the Intent at index i, which the click
     * handler relies on.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Intent> choices = new ArrayList<>();

    /**
     * The call order is the on-screen order. For example, the third call becomes row 2
     * (zero-based), and a tap there starts the sc3600 Intent.
     */
    private void addChoices() {
        choice(R.string.sc6400, scan("sc6400"));
        choice(R.string.sc910, scan("sc910"));
        choice(R.string.sc3600, scan("sc3600"));
        choice(R.string.sc816, scan("sc816"));
        choice(R.string.soil_sensor, scan("sensor"));
        choice(R.string.add_by_qr_code, new Intent(this, ScanActivity.class));
        choice(R.string.add_gateway_ble, new Intent(this, CheckGateWay.class));
        choice(R.string.add_gateway_wifi, new Intent(this, step1.class));
    }

    private Intent scan(String mode) {
        return new Intent(this, add_1.class).putExtra("mode", mode);
    }

    /**
     * Adds to both lists in one step, so they always have the same length.
     */
    private void choice(int title, Intent intent) {
        titles.add(getString(title));
        choices.add(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);
        setTitle(R.string.add_device);
        instance = this;
        // Fills titles before the adapter wraps it, so every entry shows without any change notice
        // to the adapter.
        addChoices();
        ListView listView = (ListView) findViewById(R.id.lv_addDevice);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes choices directly, which is valid because choices is built in
                // step with titles.
                startActivity(choices.get(position));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A newer chooser may already have replaced instance, and this check stops this teardown
        // from clearing it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
