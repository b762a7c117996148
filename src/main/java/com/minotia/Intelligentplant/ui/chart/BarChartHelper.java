/*
 * Gives an MPAndroidChart BarChart a fixed look and loads it with one labelled series. The
 * constructor caches the chart's axes, fills a four-color palette and styles the chart once.
 * setData builds a single BarDataSet from paired label and value lists and installs a
 * StringAxisFormatter, so each bar's index shows its label. Each setData call replaces the chart's
 * data rather than adding another series.
 */
package com.minotia.Intelligentplant.ui.chart;

import android.graphics.Color;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarChartHelper {

    private BarChart chart;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private XAxis xAxis;

    public BarChartHelper(BarChart barChart){
        this.chart = barChart;
        this.leftAxis = chart.getAxisLeft();
        this.rightAxis = chart.getAxisRight();
        this.xAxis = chart.getXAxis();
        // colors is declared further down, but Java runs field initializers before the constructor
        // body, so the list already exists here.
        this.colors.add(Color.GREEN);
        this.colors.add(Color.BLUE);
        this.colors.add(Color.RED);
        this.colors.add(Color.CYAN);
        styleChart();
    }

    /**
     * Called once from the constructor, so every chart built through this helper shares these
     * settings; setData changes only the data.
     */
    private void styleChart(){
        // 设置背景色
        this.chart.setBackgroundColor(Color.WHITE);
        // 设置网格背景颜色
        this.chart.setDrawGridBackground(false);
        // 设置绘制阴影
        this.chart.setDrawBarShadow(false);
        // 设置是否显示完整的条形图
        this.chart.setHighlightFullBarEnabled(false);
        // 设置绘制边框
        this.chart.setDrawBorders(false);
        //设置x，y轴动画
        this.chart.b(1000, Easing.EasingOption.Linear);
        this.chart.a(1000, Easing.EasingOption.Linear);
        // 取消右下角的description文本
        Description description = this.chart.getDescription();
        description.setText("");

        // 显示不同的颜色对应的标签
        Legend legend = this.chart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.f(11f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.a(false);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

        // x轴
        this.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置x轴显示在底部
        this.xAxis.b(1f); // 设置x轴间隔1个柱形
        this.xAxis.a(false);
        // y轴
        this.leftAxis.a(true);
        this.leftAxis.a(6f, 3f, 0f);
        this.leftAxis.a(1f);
        this.leftAxis.b(true); // 绘制网格线
        this.leftAxis.a(0xACB3E5FC);
        this.rightAxis.b(false);
        // Y轴最小值为0
        this.leftAxis.c(0f);
        this.rightAxis.c(0f);

        this.chart.setDoubleTapToZoomEnabled(false);
    }

    // 准备颜色
    List<Integer> colors = new ArrayList<>();

    /**
     * strings and values are paired by index, and each bar's x is its index, so
     * StringAxisFormatter can map x back to a name. Labels past the last value get no bar; extra
     * values are ignored.
     */
    public void setData(List<String> strings, List<Float> values,String label,int color){
        // The formatter keeps a reference to strings, so later changes to that list change the
        // axis labels.
        this.chart.getXAxis().setValueFormatter(new StringAxisFormatter(strings));
        // 设置数据
        ArrayList<BarEntry> barData = new ArrayList<>();

        // bar
        for (int i = 0; i < strings.size() && i < values.size(); i++) {
            barData.add(new BarEntry(i, values.get(i)));
        }
        // One data set is built per call, and its color comes from the color argument rather than
        // from the palette.
        BarDataSet barDataSet = new BarDataSet(barData, label);

        barDataSet.b(color);

        barDataSet.a(9f);
        barDataSet.c(1f);
        barDataSet.b(15f);

        // 是否在柱状图上方显示数字
        barDataSet.a(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        // 生成数据
        BarData data = new BarData(dataSets);
        // Requests one label fewer than there are strings; for example, seven labels request six.
        this.xAxis.setLabelCount(strings.size()-1,false);

        this.chart.setData(data);
    }

}
