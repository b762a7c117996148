package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's line data set, under the short setter names its callers use. The
 * points are joined with straight lines whatever the mode.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setMode(Mode mode) {
    }

    /** Width in dp of the line. */
    public void f(float width) {
        lineWidth = width;
    }

    /** Colour of the point circles. */
    public void f(int color) {
        circleColor = color;
    }

    /** Radius in dp of the point circles. */
    public void e(float radius) {
        circleRadius = radius;
    }

    /** Whether each point gets a circle. */
    public void b(boolean enabled) {
        drawCircles = enabled;
    }

    /** Whether a touched point may be highlighted. */
    public void c(boolean enabled) {
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
}
