package com.github.mikephil.charting.interfaces.datasets;

/** Stand-in for MPAndroidChart's bar data set interface. */
public interface IBarDataSet extends IDataSet {
}
