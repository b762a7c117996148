/*
 * Exercises the soil sensor screens against the test server and a simulated SoilSensor, whose
 * readings setUp fixes at 25 degrees, 37% moisture, 800 lux and EC 420. SensorActivity shows
 * advertised readings in the units chosen in "config". sensor_show connects over GATT with the key
 * stored in the phone's device database, shows the live values and uploads logged readings. While
 * the server refuses a batch, sensor_show keeps it in the "RECORD" preferences. sensor_mychart
 * draws the server's history for each reading, by day, week and month. Every test makes the user
 * on the server and sets Aes.APIKEY before any screen starts.
 */
package com.minotia.Intelligentplant.ui.Sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.RainRobot.RainRobotPlus.R;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.Gson;
import com.minotia.Intelligentplant.ServerTestBase;
import com.minotia.Intelligentplant.database.DeviceDatabaseHelper;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.domain.sensorhistories;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import peripheral.SoilSensor;
import server.ServerRule;
import server.Store;

/** The soil sensor's screens: live readings, its GATT session and its history charts. */
@Config(qualifiers = "w400dp-h2000dp")
public class SensorTest extends ServerTestBase {
    /**
     * Key that the screens get as the "mac" extra, and that the server store and the device
     * database take.
     */
    private static final String MAC = "C4BE84480001";
    private JSONObject user;
    private SoilSensor sensor;

    @Before
    public void setUp() {
        user = server.store().addUser("ann@example.com", "secret1");
        Aes.APIKEY = user.getString("API_KEY");
        BluetoothAdapter.getDefaultAdapter().enable();
        sensor = new SoilSensor("SE1060-0001");
        sensor.temperature = 25;
        sensor.moisture = 37;
        sensor.light = 800;
        sensor.ec = 420;
    }

    private static <T extends IDataSet> List<Float> values(ChartData<T> data) {
        List<Float> out = new ArrayList<>();
        // Reads the Y value of each entry in the chart's first data set, in entry order; any
        // further data sets are ignored.
        T set = data.getDataSets().get(0);
        for (int i = 0; i < set.getEntryCount(); i++) out.add(set.getEntryForIndex(i).getY());
        return out;
    }

    @Test
    public void theLiveScreenShowsTheAdvertisedReadingsInTheConfiguredUnits() {
        // false selects Fahrenheit and light true selects kilolux: 25 × 9 ⁄ 5 + 32 = 77.0°F and
        // 800 ⁄ 1000 = 0.800klux.
        ctx.getSharedPreferences("config", 0).edit().putBoolean("temperature", false).putBoolean("light", true).commit();
        sensor.advertise();
        SensorActivity screen = Robolectric.buildActivity(SensorActivity.class, new Intent().putExtra("mac", MAC)).setup().get();
        idle(1);
        assertEquals("77.0°F", text(screen, R.id.tv_temperature));
        assertEquals("37%", text(screen, R.id.tv_humidity));
        assertEquals("0.800klux", text(screen, R.id.tv_light));
        LineChartView lightChart = screen.findViewById(R.id.char2);
        // The light chart's first point holds the raw 800 lux, not the kilolux shown.
        assertEquals(800f, lightChart.getLineChartData().getLines().get(0).getValues().get(0).getY(), 0);
    }

    @Test
    public void theSensorScreenReadsItOverGattAndUploadsItsRecordsKeepingAFailedBatch() throws Exception {
        ctx.getSharedPreferences("config", 0).edit().putBoolean("light_correction", true).commit();
        // Two readings are logged, moisture 37 and then 35; the advertised and shown moisture is
        // the later 35.
        sensor.logReading();
        sensor.moisture = 35;
        sensor.logReading();
        sensor.advertise();
        // the sensor as the devices tab stores it; the server does not list it as Ann's yet
        device stored = new device();
        stored.SN = sensor.sn;
        stored.MAC = MAC;
        stored.DeviceType = "48";
        // The record carries the simulated sensor's own key.
        stored.TransKey = sensor.key;
        DeviceDatabaseHelper.getInstance(ctx).insertDevice(stored);
        bindableBluetoothLeService();

        sensor_show screen = Robolectric.buildActivity(sensor_show.class, new Intent().putExtra("mac", MAC)).setup().get();
        idle(1);
        assertEquals("25.0\r\n℃\r\n" + screen.getString(R.string.temperature), text(screen, R.id.tv_wd));
        assertEquals("35\r\n%\r\n" + screen.getString(R.string.soil_moisture), text(screen, R.id.tv_sd));
        // With light_correction on, the screen shows 6000 for the advertised 800, not the raw lux.
        assertEquals("6000\r\nlus\r\n" + screen.getString(R.string.light_intensity), text(screen, R.id.tv_gm));
        assertEquals("420\r\nuS/cm\r\nEC", text(screen, R.id.tv_ec));

        SharedPreferences kept = ctx.getSharedPreferences("RECORD", 0);
        // The first upload is refused because the device is not the user's on the server, and the
        // batch is kept under SENSOR_RECORD.
        String batch = ServerRule.await(() -> kept.getString("SENSOR_RECORD", null));
        assertNotNull("the refused upload is kept", batch);
        // Giving the device to the user lets the next upload attempt succeed.
        server.store().addDevice(user, MAC);
        idle(2);
        assertNotNull(ServerRule.await(() -> server.store().sensorHistories.size() == 2 ? true : null));
        // Both logged readings arrive, in the order they were logged.
        assertEquals("[37, 35]", server.store().sensorHistories.stream().map(h -> h.getString("Moisture")).collect(java.util.stream.Collectors.toList()).toString());
        // The kept batch is removed once it has been uploaded.
        assertNotNull(ServerRule.await(() -> kept.contains("SENSOR_RECORD") ? null : true));
    }

    @Test
    public void eachChartTabShowsTheServersHistoryOpeningOnTheTabAskedFor() throws Exception {
        server.store().addDevice(user, MAC);
        // One record, 600 before Store.now(), so it falls in the latest slot of each period.
        server.store().sensorHistories.add(new JSONObject().fluentPut("DeviceMAC", MAC).fluentPut("Time", Store.now() - 600)
                .fluentPut("Moisture", 37).fluentPut("Light", 800).fluentPut("Temperature", 21.5).fluentPut("EC", 420));
        sensor_mychart screen = Robolectric.buildActivity(sensor_mychart.class, new Intent().putExtra("sensor", "ec").putExtra("mac", MAC)).setup().get();
        // The "ec" extra opens the pager on its third page, index 2.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.id_viewpager)).getCurrentItem());
        assertNotNull(ServerRule.await(() -> screen.sensorHistories));

        BarChart ec = screen.ecChart.getView().findViewById(R.id.chart);
        List<Float> day = values(ec.getData());
        // The day chart has 24 points, and the last one holds 420.
        assertEquals("24 hours, the last holding the reading", "24 420.0", day.size() + " " + day.get(23));
        // With a single reading, the average is that reading, 420.
        assertEquals("420uS/cm", text(screen.ecChart.getView(), R.id.tv_avg));
        screen.ecChart.getView().findViewById(R.id.week).performClick();
        // Week gives 7 points and month gives 5, each ending on the reading.
        assertEquals("7 420.0", values(ec.getData()).size() + " " + values(ec.getData()).get(6));
        screen.ecChart.getView().findViewById(R.id.month).performClick();
        assertEquals("5 420.0", values(ec.getData()).size() + " " + values(ec.getData()).get(4));

        // The other three tabs show the same record's light, moisture and temperature in their
        // last day slot.
        assertEquals(800f, values(((BarChart) screen.lightChart.getView().findViewById(R.id.chart)).getData()).get(23), 0);
        assertEquals(37f, values(((LineChart) screen.moistureChart.getView().findViewById(R.id.linechart)).getData()).get(23), 0);
        assertEquals(21.5f, values(((LineChart) screen.temperatureChart.getView().findViewById(R.id.linechart)).getData()).get(23), 0);
    }

    @Test
    public void aShortHistoryStillDrawsTheDayChart() {
        sensor_mychart screen = Robolectric.buildActivity(sensor_mychart.class, new Intent().putExtra("sensor", "wd").putExtra("mac", MAC)).setup().get();
        // Only three day values, fewer than the 24 slots of a full day.
        sensorhistories three = new Gson().fromJson("{Data:{Temperature:{day:['20','21','22'],week:[],month:[]}}}", sensorhistories.class);
        screen.temperatureChart.setData("wd", three);
        LineChart chart = screen.temperatureChart.getView().findViewById(R.id.linechart);
        assertEquals("[20.0, 21.0, 22.0]", values(chart.getData()).toString());
        // (20 + 21 + 22) ⁄ 3 = 21, shown as a whole number with ℃.
        assertEquals("21℃", text(screen.temperatureChart.getView(), R.id.tv_avg));
    }

    @Test
    public void aReadingBelowFreezingShowsItsDegrees() {
        ctx.getSharedPreferences("config", 0).edit().putBoolean("temperature", true).commit();
        sensor.temperature = -5;
        sensor.advertise();
        SensorActivity screen = Robolectric.buildActivity(SensorActivity.class, new Intent().putExtra("mac", MAC)).setup().get();
        idle(1);
        // A negative reading keeps its sign: -5 shows as -5°C.
        assertEquals("-5°C", text(screen, R.id.tv_temperature));
    }

    @Test
    public void theSensorScreenOpensForASensorNotYetStoredOnThePhone() {
        bindableBluetoothLeService();
        // Nothing is stored or advertised here; the screen still opens and shows the MAC in the
        // form Aes.mac gives.
        sensor_show screen = Robolectric.buildActivity(sensor_show.class, new Intent().putExtra("mac", MAC)).setup().get();
        idle(1);
        assertEquals(Aes.mac(MAC), text(screen, R.id.mac));
    }
}
