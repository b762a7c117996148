package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's data set (com.github.mikephil.charting), under the short setter
 * names its callers use: a labelled series of entries and how it is drawn.
 */
public abstract class DataSet<T extends Entry> implements IDataSet {
    private final List<T> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float valueTextSize = 17f;
    private float formSize = 8f;
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** The colour of the series. */
    public void b(int color) {
        this.color = color;
    }

    /** Size in dp of the values written at the points. */
    public void a(float size) {
        valueTextSize = size;
    }

    /** Width in dp of the series' line in the legend: the mark is drawn at a fixed width. */
    public void c(float width) {
    }

    /** Size in dp of the series' mark in the legend. */
    public void b(float size) {
        formSize = size;
    }

    /** Whether each point's value is written at it. */
    public void a(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public float getFormSize() {
        return formSize;
    }
}
