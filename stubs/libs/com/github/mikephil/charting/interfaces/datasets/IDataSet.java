package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's data set interface: what a chart reads to draw one series. */
public interface IDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    int getColor();

    boolean isDrawValuesEnabled();

    /** In dp. */
    float getValueTextSize();

    /** Size in dp of the mark in the legend. */
    float getFormSize();
}
