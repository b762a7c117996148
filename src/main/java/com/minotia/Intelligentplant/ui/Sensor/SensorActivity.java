/*
 * Shows live readings from one Bluetooth sensor, whose address arrives as the "mac" intent extra,
 * both as text and as two scrolling line charts. onCreate calls initialize, which finds the views,
 * creates bleManager, sets up both charts and then calls startScan. Each scan result from the
 * matching address goes through decryptPayload and is cut into temperature, humidity and light
 * fields. Those fields are written to the three TextViews according to the "config" preferences
 * and passed to addSample, which appends a point to each series and redraws through renderCharts.
 * The destroyed flag and the nulled bleManager keep startScan from running after onDestroy.
 */
package com.minotia.Intelligentplant.ui.Sensor;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.clj.fastble.data.ScanResult;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.util.TemperatureUtil;
import com.minotia.Intelligentplant.domain.Aes;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class SensorActivity extends BaseActivity {
    private TextView temperatureView;
    private TextView lightView;
    private TextView humidityView;
    private LineChartView chartView;
    private LineChartView secondChartView;
    /**
     * Compared against addresses with their colons removed; an empty value makes both scan
     * callbacks ignore every result.
     */
    private String deviceMac = "";
    private com.clj.fastble.a_2 bleManager;
    private TemperatureUtil unitConverter = new TemperatureUtil();
    /**
     * Fixed top of the temperature and humidity chart; unlike secondChartMax it never changes.
     */
    private int chartMax = 200;
    /**
     * Top of the light chart; addSample raises it whenever a light value exceeds it.
     */
    private int secondChartMax = 200;
    /**
     * Set in onDestroy so startScan no longer starts scans once the activity is gone.
     */
    private boolean destroyed = false;

    /**
     * The three series grow by one point per sample and are never trimmed; the viewport decides
     * which points are visible.
     */
    List<PointValue> temperatureSeries = new ArrayList<>();
    List<PointValue> humiditySeries = new ArrayList<>();
    List<PointValue> lightSeries = new ArrayList<>();
    private List<AxisValue> axisLabels = new ArrayList<>();
    public static final int transparentColor = Color.parseColor("#00000000");
    private static final int colorWhite = Color.parseColor("#ffffff");
    private static final int colorRed = Color.parseColor("#e01563");
    private static final int colorYellow = Color.parseColor("#fbbc05");
    private static final int colorGreen = Color.parseColor("#76b900");
    /**
     * X coordinate and axis label of the next sample, shared by all three series so their points
     * line up.
     */
    private int sampleCount = 0;


    /**
     * Looks for the lowercase, colon-free device address inside the text form of the scan record.
     * It then decrypts the 32 characters that follow its first occurrence with Aes.decrypt16 and
     * Aes.defaultkey. If the address is absent, split yields one element and [1] throws. If fewer
     * than 32 characters follow it, substring throws. startScan's catch absorbs both cases.
     */
    private String decryptPayload(BluetoothDevice device, byte[] payload) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String deviceKey = device.getAddress().toLowerCase().replace(":", "");
        String rawPayload = Aes.zhto16(payload);
        String encryptedData = rawPayload.split(deviceKey)[1].substring(0, 32);
        return Aes.decrypt16(Aes.defaultkey, encryptedData);
    }

    private void addSample(int temperature, int humidity, float light) {
        // Raises the light chart's top to ten above any larger reading: with a max of 200, light
        // 250.7 gives (int) 260.7 = 260, while light 150 leaves it at 200.
        secondChartMax = (int) (light > secondChartMax ? light + 10 : secondChartMax);

        temperatureSeries.add(new PointValue(sampleCount, (float) temperature));
        humiditySeries.add(new PointValue(sampleCount, (float) humidity));
        lightSeries.add(new PointValue(sampleCount, light));
        axisLabels.add(new AxisValue(sampleCount).setLabel("" + sampleCount));

        // Through the eleventh sample the x window stays at 0..10; after that it slides to the
        // latest ten units, e.g. sampleCount 15 shows 5..15.
        if (sampleCount > 10) {
            setChartViewport(0, chartMax, sampleCount - 10, sampleCount);
            setSecondChartViewport(0, secondChartMax, sampleCount - 10, sampleCount);
            renderCharts(temperatureSeries, humiditySeries, lightSeries);
        } else {
            setChartViewport(0, chartMax, 0, 10);
            setSecondChartViewport(0, secondChartMax, 0, 10);
            renderCharts(temperatureSeries, humiditySeries, lightSeries);
        }
        // Incremented only after drawing, so the point just added sits at the old count.
        sampleCount += 1;
    }

    /**
     * The first argument becomes the viewport's bottom and the second its top; callers pass 0 and
     * chartMax. Giving the maximum and current viewport the same rectangle fixes what is shown,
     * because setupCharts turns automatic viewport calculation off.
     */
    private void setChartViewport(int top, int bottom, int left, int right) {
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.bottom = top;
        viewport.top = bottom;
        viewport.left = left;
        viewport.right = right;
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
    }

    private void renderCharts(List<PointValue> temperatures, List<PointValue> humidity, List<PointValue> lightData) {
        // The list is reused: the humidity line is added after the temperature data is set, so the
        // second setLineChartData call replaces the first with data holding both lines.
        List<Line> lines = new ArrayList<>();

        Line temperatureLine = new Line(temperatures);
        temperatureLine.setColor(colorRed);
        temperatureLine.setShape(ValueShape.CIRCLE);
        temperatureLine.setCubic(false);
        temperatureLine.setFilled(false);
        temperatureLine.setHasLabels(false);
        temperatureLine.setHasLabelsOnlyForSelected(false);
        temperatureLine.setHasLines(true);
        temperatureLine.setHasPoints(true);
        lines.add(temperatureLine);

        LineChartData temperatureData = new LineChartData(lines);
        Axis temperatureXAxis = new Axis().setHasLines(true);
        Axis temperatureYAxis = new Axis().setHasLines(true);
        // Axis settings are identical for both data objects built from lines; only the last one
        // assigned to chartView is displayed.
        temperatureXAxis.setTextSize(1);
        temperatureXAxis.setValues(axisLabels);
        temperatureXAxis.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);
        temperatureXAxis.setLineColor(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_DARKEN_COLOR);
        temperatureYAxis.setTextSize(1);
        temperatureYAxis.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);
        temperatureYAxis.setLineColor(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_DARKEN_COLOR);
        temperatureData.setAxisXBottom(temperatureXAxis);
        temperatureData.setAxisYLeft(temperatureYAxis);
        temperatureData.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setLineChartData(temperatureData);

        Line humidityLine = new Line(humidity);
        humidityLine.setColor(colorGreen);
        humidityLine.setShape(ValueShape.CIRCLE);
        humidityLine.setCubic(false);
        humidityLine.setFilled(false);
        humidityLine.setHasLabels(false);
        humidityLine.setHasLabelsOnlyForSelected(false);
        humidityLine.setHasLines(true);
        humidityLine.setHasPoints(true);
        lines.add(humidityLine);

        LineChartData humidityData = new LineChartData(lines);
        Axis humidityXAxis = new Axis().setHasLines(true);
        Axis humidityYAxis = new Axis().setHasLines(true);
        humidityXAxis.setTextSize(1);
        humidityXAxis.setValues(axisLabels);
        humidityXAxis.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);
        humidityXAxis.setLineColor(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_DARKEN_COLOR);
        humidityYAxis.setTextSize(1);
        humidityYAxis.setTextColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_BLUE);
        humidityYAxis.setLineColor(lecho.lib.hellocharts.util.ChartUtils.DEFAULT_DARKEN_COLOR);
        humidityData.setAxisXBottom(humidityXAxis);
        humidityData.setAxisYLeft(humidityYAxis);
        humidityData.setBaseValue(Float.NEGATIVE_INFINITY);
        // chartView ends up with the red temperature and green humidity lines on one set of axes,
        // bounded by chartMax.
        chartView.setLineChartData(humidityData);

        // Light gets its own chart because its scale, secondChartMax, differs from chartMax.
        List<Line> secondLines = new ArrayList<>();
        Line lightLine = new Line(lightData);
        lightLine.setColor(colorYellow);
        lightLine.setShape(ValueShape.CIRCLE);
        lightLine.setCubic(false);
        lightLine.setFilled(false);
        lightLine.setHasLabels(false);
        lightLine.setHasLabelsOnlyForSelected(false);
        lightLine.setHasLines(true);
        lightLine.setHasPoints(true);
        secondLines.add(lightLine);

        LineChartData secondData = new LineChartData(secondLines);
        Axis hueXAxis = new Axis().setHasLines(false);
        Axis hueYAxis = new Axis().setHasLines(false);
        hueXAxis.setTextSize(1);
        hueXAxis.setValues(axisLabels);
        // Axis text and lines use transparentColor, so this chart's axes carry the same x labels
        // but are drawn invisibly.
        hueXAxis.setTextColor(transparentColor);
        hueXAxis.setLineColor(transparentColor);
        hueYAxis.setTextSize(1);
        hueYAxis.setTextColor(transparentColor);
        hueYAxis.setLineColor(transparentColor);
        secondData.setAxisXBottom(hueXAxis);
        secondData.setAxisYLeft(hueYAxis);
        secondData.setBaseValue(Float.NEGATIVE_INFINITY);
        secondChartView.setLineChartData(secondData);
    }

    // Reads the value's bits as a two's-complement number of the same width.
    private String toSigned(int value) {
        // Keeps only as many low bits of ~value as value's own binary string has, reads them as
        // unsigned n and returns -n - 1. Example: 200 is "11001000", and the low eight bits of
        // ~200 are "00110111" = 55, giving -55 - 1 = -56, the same as 200 - 256.
        String binaryString = Integer.toBinaryString(value);
        String inverted = Integer.toBinaryString(~value);
        return "" + (-Integer.parseInt(inverted.substring(inverted.length() - binaryString.length()), 2) - 1);
    }

    private void setSecondChartViewport(int minY, int maxY, int startX, int endX) {
        Viewport viewport = new Viewport(secondChartView.getMaximumViewport());
        viewport.bottom = minY;
        viewport.top = maxY;
        viewport.left = startX;
        viewport.right = endX;
        secondChartView.setMaximumViewport(viewport);
        secondChartView.setCurrentViewport(viewport);
    }

    /**
     * Views are looked up and charts initialized before startScan, because the scan callback
     * writes to the TextViews and charts.
     */
    private void initialize() {
        this.temperatureView = (TextView) findViewById(R.id.tv_temperature);
        this.lightView = (TextView) findViewById(R.id.tv_light);
        this.humidityView = (TextView) findViewById(R.id.tv_humidity);
        // Read before the scan starts; the callback compares every result's address with this
        // value.
        this.deviceMac = getIntent().getStringExtra("mac");
        this.bleManager = new com.clj.fastble.a_2(this);
        this.bleManager.d();
        initCharts();
        startScan();
    }

    private void initCharts() {
        chartView = (LineChartView) findViewById(R.id.chart);
        secondChartView = (LineChartView) findViewById(R.id.char2);
        setupCharts();
    }

    private void setupCharts() {
        // With viewport calculation, zoom and scroll all off, setChartViewport and
        // setSecondChartViewport alone decide what is visible.
        chartView.setViewportCalculationEnabled(false);
        chartView.setZoomEnabled(false);
        chartView.setScrollEnabled(false);

        secondChartView.setViewportCalculationEnabled(false);
        secondChartView.setZoomEnabled(false);
        secondChartView.setScrollEnabled(false);

        // Draws empty charts with the initial 0..10 window before any sample arrives.
        setChartViewport(0, chartMax, 0, 10);
        setSecondChartViewport(0, secondChartMax, 0, 10);
        renderCharts(temperatureSeries, humiditySeries, lightSeries);
    }

    private void startScan() {
        // Both checks matter, because onRestart and the array callback can reach this after
        // onDestroy has set destroyed and cleared bleManager.
        if (!destroyed && bleManager != null) {
            bleManager.a(new com.clj.fastble.c.a_2(5000L) {
                // Handles one ScanResult. Only a device whose colon-free address equals deviceMac
                // is decoded; any decrypt or parse exception is printed and the result dropped.
                @Override
                public void a(ScanResult result) {
                    if (!deviceMac.equals("")) {
                        boolean isMatchingDevice = result.getDevice().getAddress().replace(":", "").equals(deviceMac);
                        if (isMatchingDevice) {
                            try {
                                String decrypted = decryptPayload(result.getDevice(), result.getScanRecord());
                                Log.e("========", "finalValue:" + decrypted);
                                // Once spaces are removed, the decrypted text is read as hex digit
                                // pairs. Characters 22–24, 24–26 and 26–28 each give one byte, and
                                // 28–32 goes to Aes.getlight.
                                String leadingByte = "" + Integer.parseInt(decrypted.replace(" ", "").substring(22, 24), 16);
                                String light = "" + Aes.getlight(decrypted.replace(" ", "").substring(28, 32));
                                String humidity = "" + Integer.parseInt(decrypted.replace(" ", "").substring(26, 28), 16);
                                String temperature = "" + Integer.parseInt(decrypted.replace(" ", "").substring(24, 26), 16);
                                humidityView.setText(humidity + "%");

                                SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
                                // "temperature" defaults to true and selects Celsius; false shows
                                // Fahrenheit through TemperatureUtil. In both branches a byte
                                // above 127 is first turned negative by toSigned, e.g. 250 becomes
                                // -6.
                                if (prefs.getBoolean("temperature", true)) {
                                    if (Integer.valueOf(temperature) > 127) {
                                        temperature = toSigned(Integer.valueOf(temperature));
                                    }
                                    temperatureView.setText(temperature + "°C");
                                } else {
                                    if (Integer.valueOf(temperature) > 127) {
                                        temperature = toSigned(Integer.valueOf(temperature));
                                    }
                                    temperatureView.setText(unitConverter.celsiusToFahrenheit(Float.parseFloat(temperature)) + "°F");
                                }

                                // "light" defaults to false and shows the raw value in lux; true
                                // shows TemperatureUtil.toMeterString of it with a klux suffix.
                                if (prefs.getBoolean("light", false)) {
                                    lightView.setText(unitConverter.toMeterString(Integer.parseInt(light)) + "klux");
                                } else {
                                    lightView.setText(light + "lux");
                                }

                                // Passes the signed Celsius value even when Fahrenheit is
                                // displayed, so the chart always plots Celsius.
                                addSample(Integer.valueOf(temperature), Integer.valueOf(humidity), Float.parseFloat(light));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Whenever this overload runs with a non-empty deviceMac it starts another scan,
                // so scanning repeats until startScan's guards stop it.
                @Override
                public void a(ScanResult[] results) {
                    if (!deviceMac.equals("")) {
                        startScan();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_activity);
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before bleManager is released so any later startScan call returns at once.
        destroyed = true;
        if (bleManager != null) {
            bleManager.a();
            bleManager = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Scanning starts again when the activity comes back after onStop.
        startScan();
    }
}
