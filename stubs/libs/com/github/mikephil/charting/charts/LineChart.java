package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Stand-in for MPAndroidChart's line chart: each data set's points joined by straight lines. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        for (ILineDataSet set : data.getDataSets()) {
            paint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                paint.setColor(set.getColor());
                if (i > 0) {
                    Entry p = set.getEntryForIndex(i - 1);
                    canvas.drawLine(xPx(p.getX()), yPx(p.getY()), xPx(e.getX()), yPx(e.getY()), paint);
                }
            }
            paint.setColor(set.getCircleColor());
            paint.setStyle(Paint.Style.FILL);
            // Draws filled circles only, unlike MPAndroidChart, which by default leaves a white
            // hole in each circle.
            for (int i = 0; set.isDrawCirclesEnabled() && i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(xPx(e.getX()), yPx(e.getY()), set.getCircleRadius() * density, paint);
            }
        }
    }
}
