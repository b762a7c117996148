/*
 * Turns an axis position into the label at that index, dropping the fraction. With labels ["Mon",
 * "Tue", "Wed"], 1.9 gives "Tue", while -0.5 and 2.5 fall outside 0 to 2 and give "". An empty
 * list gives "" for any value, and a null list also gives "" through the swallowed exception.
 */
package com.minotia.Intelligentplant.ui.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class StringAxisFormatter implements IAxisValueFormatter {

    private List<String> labels;

    public StringAxisFormatter(List<String> labels){
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String result = "";
        try{
            result = value < 0 || value > (this.labels.size()-1) ? "": this.labels.get((int)value);
        }catch (Exception e){
        }
        return result;
    }
}
