package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's axis (com.github.mikephil.charting), under the short setter names
 * its callers use: its line, grid lines, labels and lowest value.
 */
public class AxisBase {
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private float gridLineWidth = 1f;
    private int gridColor = Color.GRAY;
    private float[] gridDash;
    private float granularity = 1f;
    private int labelCount = 6;
    private boolean hasMinimum;
    private float minimum;
    private IAxisValueFormatter valueFormatter;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** How many labels at most; force is not kept: labels always fall on whole steps. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    /** How many labels at most. */
    public void b(int count) {
        setLabelCount(count, false);
    }

    /** The smallest step between two labels. */
    public void b(float step) {
        granularity = step;
    }

    /** Whether the axis line is drawn. */
    public void a(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** Whether grid lines are drawn at the labels. */
    public void b(boolean enabled) {
        drawGridLines = enabled;
    }

    /** Width in dp of the grid lines. */
    public void a(float width) {
        gridLineWidth = width;
    }

    public void a(int color) {
        gridColor = color;
    }

    /** Dashed grid lines: dash and gap lengths in dp, and the phase. */
    public void a(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** The value at the start of the axis. */
    public void c(float min) {
        hasMinimum = true;
        minimum = min;
    }

    /** The label of a value: the formatter's, else the value with at most one decimal. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        return new DecimalFormat("0.#").format(value);
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** Dash and gap lengths in dp and the phase, or null for solid grid lines. */
    public float[] getGridDash() {
        return gridDash;
    }

    public float getGranularity() {
        return granularity;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean hasMinimum() {
        return hasMinimum;
    }

    public float getAxisMinimum() {
        return minimum;
    }
}
