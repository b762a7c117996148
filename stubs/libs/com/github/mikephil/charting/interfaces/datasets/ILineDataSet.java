package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart's line data set interface: a line's look. */
public interface ILineDataSet extends IDataSet {
    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCirclesEnabled();
}
