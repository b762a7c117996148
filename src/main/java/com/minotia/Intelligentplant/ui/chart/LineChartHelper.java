/*
 * Gives an MPAndroidChart LineChart a fixed look and loads it with one labelled series. The
 * constructor caches the axes and styles the chart. setData turns paired label and value lists
 * into one LineDataSet, lets styleDataSet apply the shared settings for the set, and installs a
 * StringAxisFormatter that maps each point's index back to its label. setChartDescription replaces
 * the description text and redraws at once.
 */
package com.minotia.Intelligentplant.ui.chart;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChartHelper {

    private XAxis xAxis;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private LineChart chart;

    public LineChartHelper(LineChart lineChart){
        this.chart = lineChart;
        this.leftAxis = this.chart.getAxisLeft();
        this.rightAxis = this.chart.getAxisRight();
        this.xAxis = this.chart.getXAxis();
        styleChart();
    }

    /**
     * Called once from the constructor, so these settings hold across every later setData call.
     */
    private void styleChart(){
        // 设置网格背景颜色
        this.chart.setDrawGridBackground(false);

        // 设置绘制边框
        this.chart.setDrawBorders(false);

        //设置x，y轴动画
        this.chart.b(1000, Easing.EasingOption.Linear);
        this.chart.a(1000, Easing.EasingOption.Linear);

        // 显示不同的颜色对应的标签
        Legend legend = this.chart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.f(11f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.a(false);


        // x轴
        this.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置x轴显示在底部
        this.xAxis.c(0f);
        this.xAxis.b(1f); // 设置x轴间隔1个柱形

        // y轴
        // Y轴最小值为0
        this.leftAxis.c(0f);
        this.rightAxis.c(0f);

        this.rightAxis.b(false);
    }

    /**
     * Gets its color and color_enable from setData, which always passes false for color_enable.
     */
    private void styleDataSet(LineDataSet dataSet,int color,boolean color_enable){
        // line color
        dataSet.b(color);
        dataSet.f(color);

        dataSet.f(1f);
        dataSet.e(3f);
        dataSet.b(true);

        dataSet.a(9f);
        // 是否显示高亮
        dataSet.c(color_enable);
        dataSet.c(1f);
        dataSet.b(15f);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
    }

    /**
     * Builds a new Description instead of changing the chart's current one, and calls invalidate
     * so the text shows without waiting for another change.
     */
    public void setChartDescription(String text){
        Description description = new Description();
        description.setText(text);
        this.chart.setDescription(description);
        this.chart.invalidate();
    }

    /**
     * Points are paired by index and x is the index, as in the bar helper. Labels past the last
     * value get no point, and extra values are ignored.
     */
    public void setData(List<String> strings, List<Float> values,String label,int color){
        // 设置Entry
        ArrayList<Entry> entries = new ArrayList<Entry>();
        this.xAxis.setValueFormatter(new StringAxisFormatter(strings));
        for (int i = 0; i < strings.size() && i < values.size(); i++) {
            entries.add(new Entry(i, values.get(i)));
        }

        LineDataSet lineDataSet = new LineDataSet(entries, label);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER); // 设置线条样式贝赛尔曲线
        lineDataSet.e(3f); // 初始化圆心的半径

        lineDataSet.b(false); // 值不显示在每个点上
        lineDataSet.a(false); // 是否允许显示收拾

        // Runs after the settings made on the set above, so where both set the same property, the
        // value from styleDataSet is the one that stays.
        styleDataSet(lineDataSet,color,false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        LineData data = new LineData(dataSets);

        // 生成数据
        this.xAxis.b(strings.size());

        // Replaces any earlier data, so only the latest series is drawn.
        this.chart.setData(data);
    }

}
