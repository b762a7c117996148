/*
 * Shows the history of one sensor type as a chart, with an average readout, inside a fragment. The
 * host passes a type code and the parsed histories to setData. Each refreshChart call then
 * rebuilds the x labels and values for the current time range and applies the unit choices in the
 * "config" preferences. It fills the line chart or the bar chart and sets the progress bar and
 * average text. The day, week and month buttons change timeRange and redraw from the stored data.
 * refreshChart uses the context and views that onCreateView sets up, so onCreateView must have run
 * first.
 */
package com.minotia.Intelligentplant.ui.Sensor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.minotia.Intelligentplant.community.util.TemperatureUtil;
import com.minotia.Intelligentplant.domain.sensorhistories;
import com.minotia.Intelligentplant.ui.chart.BarChartHelper;
import com.minotia.Intelligentplant.ui.chart.LineChartHelper;
import com.minotia.Intelligentplant.ui.sc910.bean.History;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields keep the current type code, time range and last histories, so any redraw reuses them
 * without loading again.
 */
public class Sensor_Chart extends Fragment {
    private View rootView;
    private BarChart mChart;
    private LineChartHelper mLineChartAdapter;
    private LineChart mLineChart;
    private BarChartHelper mChartAdapter;
    private Button mDayButton;
    private Button mWeekButton;
    private Button mMonthButton;
    private View mDay;
    private View mWeek;
    private View mMonth;
    /**
     * Selects which arrays refreshChart reads: "day", "week" or "month". It starts at "day", and
     * the three buttons change it here. A change made from outside takes effect only at the next
     * refreshChart.
     */
    public  String timeRange="day";
    /**
     * Type code given to setData. refreshChart only acts on "wd", "sd", "ec" and "gm"; any other
     * code leaves the value list empty and gives no chart any data.
     */
    public String sensorType;
    private List<History> historyList=new ArrayList<>();
    /**
     * Last histories passed to setData. While this is null, refreshChart does nothing, so button
     * taps before the first load only move the range marker.
     */
    sensorhistories sensorHistories;
    ProgressBar progressBar;
    TextView avgText;
    Context context;
    /**
     * Unit helper used for the Celsius to Fahrenheit change and the light conversion.
     */
    private TemperatureUtil utli=new TemperatureUtil();
    /**
     * Looks up views in rootView, so onCreateView must have inflated it first. The click handlers
     * use mDay, mWeek and mMonth, which are assigned only at the end of this method. This works
     * because a handler can run only after this method has returned.
     */
    public void initViews()
    {
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar);
        avgText=(TextView)rootView.findViewById(R.id.tv_avg);
        mDayButton=(Button)rootView.findViewById(R.id.day);
        mDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows only the marker under the chosen range, then rebuilds the chart for it.
                // The week and month handlers follow the same pattern.
                mDay.setVisibility(View.VISIBLE);
                mWeek.setVisibility(View.GONE);
                mMonth.setVisibility(View.GONE);
                timeRange="day";
                refreshChart();
            }
        });
        mWeekButton=(Button)rootView.findViewById(R.id.week);
        mWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWeek.setVisibility(View.VISIBLE);
                mDay.setVisibility(View.GONE);
                mMonth.setVisibility(View.GONE);
                timeRange="week";
                refreshChart();
            }
        });
        mMonthButton=(Button)rootView.findViewById(R.id.month);
        mMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMonth.setVisibility(View.VISIBLE);
                mWeek.setVisibility(View.GONE);
                mDay.setVisibility(View.GONE);
                timeRange="month";
                refreshChart();

            }
        });
        //chart
        mChart=(BarChart)rootView.findViewById(R.id.chart);
        mLineChart=(LineChart)rootView.findViewById(R.id.linechart);
        mDay=(View)rootView.findViewById(R.id.v_day);
        mWeek=(View)rootView.findViewById(R.id.v_week);
        mMonth=(View)rootView.findViewById(R.id.v_month);


    }

    /**
     * Stores both inputs and redraws at once. The host calls this on every load, so the newest
     * data replaces the old. A later button tap redraws from this stored copy.
     */
    public  void  setData(String sensorType,sensorhistories data){
        this.sensorType=sensorType;
        this.sensorHistories=data;
        refreshChart();
    }
    /**
     * Builds two parallel lists, x labels and values, for timeRange and sensorType, then gives
     * them to the helper of the chart used for that type. Both lists are new on each call, so
     * nothing carries over from the last redraw. The day, week and month blocks differ only in the
     * arrays they read and in their labels.
     */
    public void refreshChart()
    {
        if (sensorHistories!=null){
            // Unit settings are read on every redraw, so a setting changed elsewhere applies the
            // next time the chart is rebuilt.
            SharedPreferences preferences=context.getSharedPreferences("config", Context.MODE_PRIVATE);
            mChart.u();
            mLineChart.u();
            // New helpers are created on each redraw, wrapping the chart views found in initViews.
            mChartAdapter = new BarChartHelper(mChart);
            mLineChartAdapter = new LineChartHelper(mLineChart);
            List<String> xValues = new ArrayList<String>();
            List<Float> Values = new ArrayList<Float>();
            if (timeRange.equals("day"))
            {

                //generate day xvalues
                for (int i=0;i<24;i++){
                    xValues.add(i+"");
                }
                //generate day values
                if (sensorType.equals("wd")){

                    for (int i=0;i<sensorHistories.Data.Temperature.day.length;i++){
                        // The "temperature" flag defaults to true, which keeps the stored Celsius
                        // values as they are; when it is false, each value is converted to
                        // Fahrenheit. Each element is turned into a string and parsed, so an
                        // element that is not a number makes parsing throw NumberFormatException.
                        if (!preferences.getBoolean("temperature",true)){
                            Float c=Float.parseFloat(sensorHistories.Data.Temperature.day[i]+"");
                            Values.add(utli.celsiusToFahrenheit(c));

                        }
                        else{
                            Values.add(Float.valueOf(sensorHistories.Data.Temperature.day[i]+""));

                        }
                    }
                }

                if (sensorType.equals("sd")){
                    for (int i=0;i<sensorHistories.Data.Moisture.day.length;i++){
                        Values.add(Float.valueOf(sensorHistories.Data.Moisture.day[i]+""));
                    }
                }
                if (sensorType.equals("ec"))
                {
                    for (int i=0;i<sensorHistories.Data.EC.day.length;i++){
                        Values.add(Float.valueOf(sensorHistories.Data.EC.day[i]+""));
                    }
                }
                if (sensorType.equals("gm"))
                {
                    for (int i=0;i<sensorHistories.Data.Light.day.length;i++){

                        // Two separate light flags apply. "light" runs the reading through
                        // toMeterString and parses the result back, and "light_correction" then
                        // multiplies it by 7.5. Both default to false, which keeps the raw
                        // reading.
                        if(!preferences.getBoolean("light_correction",false))
                        {
                            if (preferences.getBoolean("light",false))
                            {
                                // The reading is cut to an int before conversion, so 1234.7 is
                                // passed as 1234.
                                float lis=Float.valueOf(utli.toMeterString((int) (0+Float.valueOf(sensorHistories.Data.Light.day[i]))));
                                Values.add(Float.valueOf(lis));
                            }
                            else
                            {
                                Values.add(Float.valueOf(sensorHistories.Data.Light.day[i]+ ""));
                            }
                        }
                        else{
                            if (preferences.getBoolean("light",false))
                            {
                                float lis=Float.valueOf(utli.toMeterString((int) (0+Float.valueOf(sensorHistories.Data.Light.day[i]))));
                                // Correction comes after conversion: a converted value of 2.0 is
                                // stored as 15.0.
                                Values.add(lis*7.5f);
                            }
                            else
                            {
                                // Without conversion, the raw reading is scaled instead, so 100
                                // becomes 750.
                                Values.add(Float.valueOf(sensorHistories.Data.Light.day[i]+"")*7.5f);
                            }
                        }
                    }
                }
            }
            // Week uses seven weekday labels and month uses five week labels. The value loops
            // below work like the day block but read the week or month arrays.
            if (timeRange.equals("week"))
            {
                //generate week xvalues
                xValues.add("MO" );
                xValues.add("TU");
                xValues.add("WE");
                xValues.add("TH");
                xValues.add("FR");
                xValues.add("SA");
                xValues.add("SU");
                //generate week values
                if (sensorType.equals("wd")){
                    for (int i=0;i<sensorHistories.Data.Temperature.week.length;i++){
                        if (!preferences.getBoolean("temperature",true)){
                            Float c=Float.parseFloat(sensorHistories.Data.Temperature.week[i]+"");
                            Values.add(utli.celsiusToFahrenheit(c));

                        }
                        else{
                            Values.add(Float.valueOf(sensorHistories.Data.Temperature.week[i]+""));

                        }
                    }
                }
                if (sensorType.equals("sd")){
                    for (int i=0;i<sensorHistories.Data.Moisture.week.length;i++){
                        Values.add(Float.valueOf(sensorHistories.Data.Moisture.week[i]+""));
                    }
                }
                if (sensorType.equals("ec"))
                {
                    for (int i=0;i<sensorHistories.Data.EC.week.length;i++){
                        Values.add(Float.valueOf(sensorHistories.Data.EC.week[i]+""));
                    }
                }
                if (sensorType.equals("gm"))
                {
                    for (int i=0;i<sensorHistories.Data.Light.week.length;i++){
                        if(!preferences.getBoolean("light_correction",false))
                        {
                            if (preferences.getBoolean("light",false))
                            {
                                float lis=Float.valueOf(utli.toMeterString((int) (0+Float.valueOf(sensorHistories.Data.Light.week[i]))));
                                Values.add(Float.valueOf(lis));
                            }
                            else
                            {
                                Values.add(Float.valueOf(sensorHistories.Data.Light.week[i]+ ""));
                            }
                        }
                        else{
                            if (preferences.getBoolean("light",false))
                            {
                                float lis=Float.valueOf(utli.toMeterString((int) (0+Float.valueOf(sensorHistories.Data.Light.week[i]))));
                                Values.add(lis*7.5f);
                            }
                            else
                            {
                                Values.add(Float.valueOf(sensorHistories.Data.Light.week[i]+"")*7.5f);
                            }
                        }
                    }
                }
            }

            // These five labels are added whatever the length of the month arrays, which set the
            // value count.
            if (timeRange.equals("month"))
            {
                xValues.add("First week");
                xValues.add("Second weeks");
                xValues.add("Third weeks");
                xValues.add("Fourth weeks");
                xValues.add("Fifth weeks");
                //generate month values
                if (sensorType.equals("wd")){
                    for (int i=0;i<sensorHistories.Data.Temperature.month.length;i++){
                        if (!preferences.getBoolean("temperature",true)){
                            Float c=Float.parseFloat(sensorHistories.Data.Temperature.month[i]+"");
                            Values.add(utli.celsiusToFahrenheit(c));

                        }
                        else{
                            Values.add(Float.valueOf(sensorHistories.Data.Temperature.month[i]+""));

                        }
                    }
                }
                if (sensorType.equals("sd")){
                    for (int i=0;i<sensorHistories.Data.Moisture.month.length;i++){
                        Values.add(Float.valueOf(sensorHistories.Data.Moisture.month[i]+""));
                    }
                }
                if (sensorType.equals("ec"))
                {
                    for (int i=0;i<sensorHistories.Data.EC.month.length;i++){
                        Values.add(Float.valueOf(sensorHistories.Data.EC.month[i]+""));
                    }
                }
                if (sensorType.equals("gm"))
                {
                    for (int i=0;i<sensorHistories.Data.Light.month.length;i++){
                        if(!preferences.getBoolean("light_correction",false))
                        {
                            if (preferences.getBoolean("light",false))
                            {
                                float lis=Float.valueOf(utli.toMeterString((int) (0+Float.valueOf(sensorHistories.Data.Light.month[i]))));
                                Values.add(Float.valueOf(lis));
                            }
                            else
                            {
                                Values.add(Float.valueOf(sensorHistories.Data.Light.month[i]+ ""));
                            }
                        }
                        else{
                            if (preferences.getBoolean("light",false))
                            {
                                float lis=Float.valueOf(utli.toMeterString((int) (0+Float.valueOf(sensorHistories.Data.Light.month[i]))));
                                Values.add(lis*7.5f);
                            }
                            else
                            {
                                Values.add(Float.valueOf(sensorHistories.Data.Light.month[i]+"")*7.5f);
                            }
                        }
                    }
                }
            }

            // The average counts only values above zero, so zero and negative readings (such as
            // temperatures below freezing) are skipped. Values 20, 0 and 22 give used=2, temp=42
            // and avg=21. If no value is positive, the bar and text are cleared.
            progressBar.setProgress(0);
            avgText.setText("");
            if (sensorType.equals("wd")){
                // Temperature is drawn as a line and the bar chart is hidden. "sd" does the same,
                // while "ec" and "gm" use the bar chart.
                mChart.setVisibility(View.GONE);
                mLineChart.setVisibility(View.VISIBLE);
                float temp=0;
                int used=0;
                // In Fahrenheit, 0 °C has become 32 °F, so the cut-off moves with it.
                float zero=preferences.getBoolean("temperature",true)?0.0f:utli.celsiusToFahrenheit(0f);
                for (int i=0;i<Values.size();i++)
                {
                    if (Values.get(i)>zero){
                        used++;
                        temp+=Values.get(i);
                    }
                }
                if (used>0)
                {
                    // The bar's normal full scale matches the unit of the values: 212 in
                    // Fahrenheit, 100 in Celsius.
                    int max;
                    if (!preferences.getBoolean("temperature",true)){
                        max=212;
                    }else
                    {
                        max=100;
                    }
                    // The cast applies to temp before the division, so the sum is cut to an int
                    // and then divided as integers: temp 42.9 with used 2 gives 42 / 2 = 21.
                    int avg=(int)temp/used;
                    // An average above the normal full scale raises the maximum to the average
                    // itself, so the bar shows full: avg 150 against max 100 gives max 150 and
                    // progress 150.
                    if (avg<=max)
                    {
                        progressBar.setMax(max);
                        progressBar.setProgress(avg);
                    }
                    else
                    {
                        progressBar.setMax(avg);
                        progressBar.setProgress(avg);
                    }
                    // The suffix follows the same flag as the conversion, so the unit in the text
                    // matches the values.
                    if (!preferences.getBoolean("temperature",true)){
                        avgText.setText(avg+"°F");
                    }
                    else{
                        avgText.setText(avg+"℃");
                    }
                }
                // Labels and values go to the line chart helper with the series name and colour;
                // the chart description uses the same string resource.
                mLineChartAdapter.setData(xValues, Values, getString(R.string.temperature), Color.RED);
                this.mLineChartAdapter.setChartDescription(getString(R.string.temperature));
            }
            if (sensorType.equals("sd")){
                mChart.setVisibility(View.GONE);
                mLineChart.setVisibility(View.VISIBLE);
                float temp=0;
                int used=0;
                for (int i=0;i<Values.size();i++)
                {
                    if (Values.get(i)>0.0f){
                        used++;
                        temp+=Values.get(i);
                    }
                }
                if (used>0)
                {
                    // Moisture and EC use the plain zero cut-off, no unit change and a full scale
                    // of 100.
                    int max=100;
                    int avg=(int)temp/used;
                    if (avg<=max)
                    {
                        progressBar.setMax(max);
                        progressBar.setProgress(avg);
                    }
                    else
                    {
                        progressBar.setMax(avg);
                        progressBar.setProgress(avg);
                    }
                    avgText.setText(avg+"%");
                }
                mLineChartAdapter.setData(xValues, Values, getString(R.string.soil_moisture), Color.BLUE);
                this.mLineChartAdapter.setChartDescription(getString(R.string.soil_moisture));
            }
            if (sensorType.equals("ec"))
            {
                // EC swaps the charts: the bar chart is shown and the line chart is hidden.
                mChart.setVisibility(View.VISIBLE);
                mLineChart.setVisibility(View.GONE);
                float temp=0;
                int used=0;
                for (int i=0;i<Values.size();i++)
                {
                    if (Values.get(i)>0.0f){
                        used++;
                        temp+=Values.get(i);
                    }
                }
                if (used>0)
                {
                    int max=100;
                    int avg=(int)temp/used;
                    if (avg<=max)
                    {
                        progressBar.setMax(max);
                        progressBar.setProgress(avg);
                    }
                    else
                    {
                        progressBar.setMax(avg);
                        progressBar.setProgress(avg);
                    }
                    avgText.setText(avg+"uS/cm");
                }
                mChartAdapter.setData(xValues, Values, "EC", Color.argb(255, 255, 0, 255));
            }
            if (sensorType.equals("gm"))
            {
                mChart.setVisibility(View.VISIBLE);
                mLineChart.setVisibility(View.GONE);
                float temp=0;
                int used=0;
                for (int i=0;i<Values.size();i++)
                {
                    if (Values.get(i)>0.0f){
                        used++;
                        temp+=Values.get(i);
                    }
                }
                if (used>0)
                {
                    int max;
                    // The bar scale follows only the "light" flag: 7 when values were converted,
                    // 65535 for raw readings. The correction flag does not change it, so corrected
                    // values above the scale raise the maximum through the branch below.
                    if (preferences.getBoolean("light",false))
                    {
                        max=7;
                    }
                    else
                    {
                        max=65535;
                    }
                    int avg=(int)temp/used;
                    if (avg<=max)
                    {
                        progressBar.setMax(max);
                        progressBar.setProgress(avg);
                    }
                    else
                    {
                        progressBar.setMax(avg);
                        progressBar.setProgress(avg);
                    }
                    // The suffix also depends only on the "light" flag, not on the correction.
                    if (preferences.getBoolean("light",false))
                    {
                        avgText.setText(avg+"klus");
                    }
                    else
                    {
                        avgText.setText(avg+"lus");
                    }
                }
                // The bar colour is opaque orange, built from its ARGB parts.
                mChartAdapter.setData(xValues, Values, getString(R.string.light_intensity), Color.argb(255, 237, 109, 0));
            }
            mChart.a(500);

        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent and takes the context from the inflated view; refreshChart
        // reads preferences through this context.
        rootView=inflater.inflate(R.layout.sensor_chart,null);
        context=rootView.getContext();
        initViews();
        return rootView;

    }
}
