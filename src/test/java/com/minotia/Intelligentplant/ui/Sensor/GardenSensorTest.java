/*
 * Checks that a garden's dashboard and the sensor list take their sensors from the garden's own
 * device list and show each sensor's advertised readings. The first test builds the garden through
 * the server and the main screen, then opens the list from the dashboard. Picking the row there
 * puts that sensor's name on the dashboard. The second test writes the phone's saved gardens
 * straight into preferences and opens the list on its own.
 */
package com.minotia.Intelligentplant.ui.Sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.ui.AppTestBase;
import com.minotia.Intelligentplant.ui.MainActivity;
import com.minotia.Intelligentplant.ui.SceneActivity.SceneControlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import peripheral.SimulatedDevice;

/** A garden's dashboard gets its sensor from the garden's sensor list. */
@Config(qualifiers = "w400dp-h2000dp")
public class GardenSensorTest extends AppTestBase {
    private static final String SENSOR = "C4BE84480001";

    private static String filled(View root, int id) {
        TextView view = root.findViewById(id);
        // Null when the view is missing or has no text yet, which the later lambdas treat as not
        // ready.
        return view == null || view.getText().length() == 0 ? null : view.getText().toString();
    }

    @Test
    public void theSensorPanelPicksTheGardensSensorAndShowsIt() throws Exception {
        JSONObject user = loggedIn();
        String key = user.getString("API_KEY");
        MyMasterHttp http = new MyMasterHttp(ctx);
        http.setOnMasterHttpCallBackListener(bundles::add);
        // The sensor is given to the user and bound to Herbs, then the device list is fetched so
        // the phone has it.
        server.store().addDevice(user, SENSOR);
        reply(() -> http.createGarden(key, "Herbs", "Anchorage", "outdoor", false));
        reply(() -> http.bindDevice(key, new String[]{SENSOR}, "Herbs"));
        reply(() -> http.getDeviceAll(key));
        SimulatedDevice sensor = SimulatedDevice.seeded("SE1060-0001");
        sensor.temperature = 25;
        sensor.moisture = 37;
        sensor.light = 800;
        // Readings are set before advertising so the advertisement carries them.
        sensor.advertise();

        MainActivity main = start();
        // Waits until the gardens tab exists.
        later(() -> tab(main, R.string.tab_garden) == null ? null : true);
        // The first fl_Circle in the tab is the Herbs cell, the only garden here.
        tab(main, R.string.tab_garden).findViewById(R.id.fl_Circle).performClick();
        SceneControlActivity dashboard = next(main, SceneControlActivity.class);
        later(() -> dashboard.findViewById(R.id.tv_sensorName));
        dashboard.findViewById(R.id.tv_sensorName).performClick();

        SensorListActivity sensors = next(dashboard, SensorListActivity.class);
        RecyclerView rows = sensors.findViewById(R.id.re_postList);
        // A row reads "--" before its reading arrives, so the lambda waits for a real temperature,
        // then joins temperature, moisture and light.
        assertEquals("25°C 37% 800lux", later(() -> rows.getChildCount() == 1 && !"--".equals(filled(rows.getChildAt(0), R.id.tv_temperature))
                ? filled(rows.getChildAt(0), R.id.tv_temperature) + " " + filled(rows.getChildAt(0), R.id.tv_humidity) + " " + filled(rows.getChildAt(0), R.id.tv_light) : null));
        rows.getChildAt(0).performClick();
        // Picking the row closes the list at once.
        assertTrue(sensors.isFinishing());
        // The dashboard now names the picked sensor by its key; the lookup goes through the
        // dashboard's decor view, the root of its window.
        assertEquals(SENSOR, later(() -> filled(dashboard.getWindow().getDecorView(), R.id.tv_sensorName)));
    }

    @Test
    public void eachRowOfTheSensorListShowsItsOwnSensor() throws Exception {
        // "temperature" set to true shows Celsius, as the °C texts below confirm.
        ctx.getSharedPreferences("config", 0).edit().putBoolean("temperature", true).commit();
        // The saved garden list is written directly: position 0 selects the first garden, which
        // holds two devices of type 48.
        ctx.getSharedPreferences("GardensData", 0).edit().putInt("position", 0).putString("gardens", "{Data:[{GardenName:'Herbs',"
                + "Devices:[{Mac:'" + SENSOR + "',DeviceType:48},{Mac:'C4BE84480002',DeviceType:48}]}]}").commit();
        SimulatedDevice first = SimulatedDevice.seeded("SE1060-0001");
        first.temperature = 25;
        first.advertise();
        SimulatedDevice second = SimulatedDevice.seeded("Sensor-0001");
        second.temperature = 12;
        second.advertise();

        SensorListActivity sensors = Robolectric.buildActivity(SensorListActivity.class).setup().get();
        RecyclerView rows = sensors.findViewById(R.id.re_postList);
        // Both rows must have left "--"; row 0 shows 25 and row 1 shows 12, so each row reads its
        // own sensor and not the first one's.
        assertEquals("25°C 12°C", later(() -> rows.getChildCount() == 2 && !"--".equals(filled(rows.getChildAt(0), R.id.tv_temperature)) && !"--".equals(filled(rows.getChildAt(1), R.id.tv_temperature))
                ? filled(rows.getChildAt(0), R.id.tv_temperature) + " " + filled(rows.getChildAt(1), R.id.tv_temperature) : null));
    }
}
