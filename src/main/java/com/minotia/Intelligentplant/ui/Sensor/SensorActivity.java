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
    private String deviceMac = "";
    private com.clj.fastble.a_2 bleManager;
    private TemperatureUtil unitConverter = new TemperatureUtil();
    private int chartMax = 200;
    private int secondChartMax = 200;
    private boolean destroyed = false;

    List<PointValue> temperatureSeries = new ArrayList<>();
    List<PointValue> humiditySeries = new ArrayList<>();
    List<PointValue> lightSeries = new ArrayList<>();
    private List<AxisValue> axisLabels = new ArrayList<>();
    public static final int transparentColor = Color.parseColor("#00000000");
    private static final int colorWhite = Color.parseColor("#ffffff");
    private static final int colorRed = Color.parseColor("#e01563");
    private static final int colorYellow = Color.parseColor("#fbbc05");
    private static final int colorGreen = Color.parseColor("#76b900");
    private int sampleCount = 0;


    private String decryptPayload(BluetoothDevice device, byte[] payload) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String deviceKey = device.getAddress().toLowerCase().replace(":", "");
        String rawPayload = Aes.zhto16(payload);
        String encryptedData = rawPayload.split(deviceKey)[1].substring(0, 32);
        return Aes.decrypt16(Aes.defaultkey, encryptedData);
    }

    private void addSample(int temperature, int humidity, float light) {
        secondChartMax = (int) (light > (float) secondChartMax ? light + 10 : (float) secondChartMax);

        temperatureSeries.add(new PointValue(sampleCount, (float) temperature));
        humiditySeries.add(new PointValue(sampleCount, (float) humidity));
        lightSeries.add(new PointValue(sampleCount, light));
        axisLabels.add(new AxisValue(sampleCount).setLabel("" + sampleCount));

        if (sampleCount > 10) {
            setChartViewport(0, chartMax, sampleCount - 10, sampleCount);
            setSecondChartViewport(0, secondChartMax, sampleCount - 10, sampleCount);
            renderCharts(temperatureSeries, humiditySeries, lightSeries);
        } else {
            setChartViewport(0, chartMax, 0, 10);
            setSecondChartViewport(0, secondChartMax, 0, 10);
            renderCharts(temperatureSeries, humiditySeries, lightSeries);
        }
        sampleCount += 1;
    }

    private void setChartViewport(int top, int bottom, int left, int right) {
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        viewport.d = top;
        viewport.b = bottom;
        viewport.a = left;
        viewport.c = right;
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
    }

    private void renderCharts(List<PointValue> temperatures, List<PointValue> humidity, List<PointValue> lightData) {
        List<Line> lines = new ArrayList<>();

        Line temperatureLine = new Line(temperatures);
        temperatureLine.a(colorRed);
        temperatureLine.a(ValueShape.CIRCLE);
        temperatureLine.e(false);
        temperatureLine.g(false);
        temperatureLine.c(false);
        temperatureLine.d(false);
        temperatureLine.b(true);
        temperatureLine.a(true);
        lines.add(temperatureLine);

        LineChartData temperatureData = new LineChartData(lines);
        Axis temperatureXAxis = new Axis().a(true);
        Axis temperatureYAxis = new Axis().a(true);
        temperatureXAxis.c(1);
        temperatureXAxis.a(axisLabels);
        temperatureXAxis.a(lecho.lib.hellocharts.g.b_2.c);
        temperatureXAxis.b(lecho.lib.hellocharts.g.b_2.b);
        temperatureYAxis.c(1);
        temperatureYAxis.a(lecho.lib.hellocharts.g.b_2.c);
        temperatureYAxis.b(lecho.lib.hellocharts.g.b_2.b);
        temperatureData.a(temperatureXAxis);
        temperatureData.b(temperatureYAxis);
        temperatureData.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setLineChartData(temperatureData);

        Line humidityLine = new Line(humidity);
        humidityLine.a(colorGreen);
        humidityLine.a(ValueShape.CIRCLE);
        humidityLine.e(false);
        humidityLine.g(false);
        humidityLine.c(false);
        humidityLine.d(false);
        humidityLine.b(true);
        humidityLine.a(true);
        lines.add(humidityLine);

        LineChartData humidityData = new LineChartData(lines);
        Axis humidityXAxis = new Axis().a(true);
        Axis humidityYAxis = new Axis().a(true);
        humidityXAxis.c(1);
        humidityXAxis.a(axisLabels);
        humidityXAxis.a(lecho.lib.hellocharts.g.b_2.c);
        humidityXAxis.b(lecho.lib.hellocharts.g.b_2.b);
        humidityYAxis.c(1);
        humidityYAxis.a(lecho.lib.hellocharts.g.b_2.c);
        humidityYAxis.b(lecho.lib.hellocharts.g.b_2.b);
        humidityData.a(humidityXAxis);
        humidityData.b(humidityYAxis);
        humidityData.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setLineChartData(humidityData);

        List<Line> secondLines = new ArrayList<>();
        Line lightLine = new Line(lightData);
        lightLine.a(colorYellow);
        lightLine.a(ValueShape.CIRCLE);
        lightLine.e(false);
        lightLine.g(false);
        lightLine.c(false);
        lightLine.d(false);
        lightLine.b(true);
        lightLine.a(true);
        secondLines.add(lightLine);

        LineChartData secondData = new LineChartData(secondLines);
        Axis hueXAxis = new Axis().a(false);
        Axis hueYAxis = new Axis().a(false);
        hueXAxis.c(1);
        hueXAxis.a(axisLabels);
        hueXAxis.a(transparentColor);
        hueXAxis.b(transparentColor);
        hueYAxis.c(1);
        hueYAxis.a(transparentColor);
        hueYAxis.b(transparentColor);
        secondData.a(hueXAxis);
        secondData.b(hueYAxis);
        secondData.setBaseValue(Float.NEGATIVE_INFINITY);
        secondChartView.setLineChartData(secondData);
    }

    // Reads the value's bits as a two's-complement number of the same width.
    private String toSigned(int value) {
        String binaryString = Integer.toBinaryString(value);
        String inverted = Integer.toBinaryString(~value);
        return "" + (-Integer.parseInt(inverted.substring(inverted.length() - binaryString.length()), 2));
    }

    private void setSecondChartViewport(int minY, int maxY, int startX, int endX) {
        Viewport viewport = new Viewport(secondChartView.getMaximumViewport());
        viewport.d = minY;
        viewport.b = maxY;
        viewport.a = startX;
        viewport.c = endX;
        secondChartView.setMaximumViewport(viewport);
        secondChartView.setCurrentViewport(viewport);
    }

    private void initialize() {
        this.temperatureView = (TextView) findViewById(R.id.tv_temperature);
        this.lightView = (TextView) findViewById(R.id.tv_light);
        this.humidityView = (TextView) findViewById(R.id.tv_humidity);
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
        chartView.setViewportCalculationEnabled(false);
        chartView.setZoomEnabled(false);
        chartView.setScrollEnabled(false);

        secondChartView.setViewportCalculationEnabled(false);
        secondChartView.setZoomEnabled(false);
        secondChartView.setScrollEnabled(false);

        setChartViewport(0, chartMax, 0, 10);
        setSecondChartViewport(0, secondChartMax, 0, 10);
        renderCharts(temperatureSeries, humiditySeries, lightSeries);
    }

    private void startScan() {
        if (!destroyed && bleManager != null) {
            bleManager.a(new com.clj.fastble.c.a_2(5000L) {
                @Override
                public void a(ScanResult result) {
                    if (!deviceMac.equals("")) {
                        boolean isMatchingDevice = result.a().getAddress().replace(":", "").equals(deviceMac);
                        if (isMatchingDevice) {
                            try {
                                String decrypted = decryptPayload(result.a(), result.b());
                                Log.e("========", "finalValue:" + decrypted);
                                String leadingByte = "" + Integer.parseInt(decrypted.replace(" ", "").substring(22, 24), 16);
                                String light = "" + Aes.getlight(decrypted.replace(" ", "").substring(28, 32));
                                String humidity = "" + Integer.parseInt(decrypted.replace(" ", "").substring(26, 28), 16);
                                String temperature = "" + Integer.parseInt(decrypted.replace(" ", "").substring(24, 26), 16);
                                humidityView.setText(humidity + "%");

                                SharedPreferences prefs = getSharedPreferences("config", 0);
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

                                if (prefs.getBoolean("light", false)) {
                                    lightView.setText(unitConverter.toMeterString(Integer.parseInt(light)) + "klux");
                                } else {
                                    lightView.setText(light + "lux");
                                }

                                addSample(Integer.valueOf(temperature), Integer.valueOf(humidity), Float.parseFloat(light));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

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
        destroyed = true;
        if (bleManager != null) {
            bleManager.a();
            bleManager = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startScan();
    }
}
