package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Stand-in for MPAndroidChart's bar chart: one bar per entry, from zero up to its value. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether each slot shows a grey bar of the full height behind its bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, where it makes a touch highlight the whole
     * stacked bar.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        float half = slotWidth() * 0.85f / 2;
        float zero = yPx(Math.max(min, Math.min(0, max)));
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xPx(e.getX());
                if (drawBarShadow) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawRect(x - half, content.top, x + half, content.bottom, paint);
                }
                paint.setColor(set.getColor());
                canvas.drawRect(x - half, Math.min(zero, yPx(e.getY())), x + half, Math.max(zero, yPx(e.getY())), paint);
            }
        }
    }
}
