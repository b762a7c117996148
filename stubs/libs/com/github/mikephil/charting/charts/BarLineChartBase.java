package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Stand-in for MPAndroidChart's chart with axes (com.github.mikephil.charting), under the short
 * names its callers use. It draws plainly in onDraw: left axis labels and grid, one x slot per
 * entry index with the x axis formatter's labels, the data (by the subclass), the values, the
 * description and the legend. Animations are not played: the chart is drawn as it ends.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends View {
    static final String NO_DATA = "No chart data available.";

    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    protected float density;
    protected float min;
    protected float max;
    private int slots;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Clears the chart's data. */
    public void u() {
        data = null;
        invalidate();
    }

    /** Animates the y values in ms: drawn at once. */
    public void a(int ms) {
        invalidate();
    }

    /** Animates the y values in ms with an easing: drawn at once. */
    public void a(int ms, Easing.EasingOption easing) {
        invalidate();
    }

    /** Animates the x values in ms with an easing: drawn at once. */
    public void b(int ms, Easing.EasingOption easing) {
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis can be set up, but this stub never draws it, unlike MPAndroidChart, which
     * draws a labelled right axis by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Touch is not handled: ignored. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Pixel x of the middle of an entry's slot. */
    protected float xPx(float x) {
        // Places x in slots counted from zero up to the largest whole x, unlike MPAndroidChart,
        // which scales x between the data's smallest and largest x.
        return content.left + content.width() * (x + 0.5f) / slots;
    }

    protected float yPx(float y) {
        return content.bottom - content.height() * (y - min) / (max - min);
    }

    protected float slotWidth() {
        return content.width() / slots;
    }

    /** Draws the data sets in content, with xPx and yPx. */
    protected abstract void drawData(Canvas canvas, T data);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(legend.getTextSize() * density);
        float text = paint.getTextSize();
        slots = 0;
        // The y range is the data's exact lowest and highest value, unlike MPAndroidChart, which
        // by default adds ten percent of the range above and below.
        min = axisLeft.hasMinimum() ? axisLeft.getAxisMinimum() : Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
        if (data != null) {
            for (IDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    slots = Math.max(slots, (int) e.getX() + 1);
                    max = Math.max(max, e.getY());
                    min = Math.min(min, e.getY());
                }
            }
        }
        if (slots == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText(NO_DATA, (getWidth() - paint.measureText(NO_DATA)) / 2, getHeight() / 2f, paint);
            return;
        }
        if (max <= min) max = min + 1;
        content.set(text * 4, text, getWidth() - text, getHeight() - text * 3.5f);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawAxes(canvas, text);
        drawData(canvas, data);
        for (IDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(set.getValueTextSize() * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Values are written with the left axis's label format, unlike MPAndroidChart,
                // which formats them with each data set's own value formatter.
                String v = axisLeft.getFormattedLabel(e.getY());
                canvas.drawText(v, xPx(e.getX()) - paint.measureText(v) / 2, yPx(e.getY()) - 4 * density, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(text);
        String d = description.getText();
        if (d != null && !d.isEmpty()) canvas.drawText(d, getWidth() - text - paint.measureText(d), getHeight() - text * 0.5f, paint);
        float left = content.left;
        for (IDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            float mark = set.getFormSize() * density;
            if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(left, getHeight() - text * 0.9f, left + mark, getHeight() - text * 0.9f + 2 * density, paint);
            } else {
                canvas.drawRect(left, getHeight() - text * 0.5f - mark, left + mark, getHeight() - text * 0.5f, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), left + mark * 1.5f, getHeight() - text * 0.5f, paint);
            left += mark * 3 + paint.measureText(set.getLabel());
        }
    }

    private void drawAxes(Canvas canvas, float text) {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(axisLeft.getGridColor());
        line.setStrokeWidth(axisLeft.getGridLineWidth() * density);
        float[] dash = axisLeft.getGridDash();
        if (dash != null) line.setPathEffect(new DashPathEffect(new float[]{dash[0] * density, dash[1] * density}, dash[2]));
        paint.setColor(Color.DKGRAY);
        int labels = Math.max(2, axisLeft.getLabelCount());
        for (int k = 0; k < labels; k++) {
            float v = min + (max - min) * k / (labels - 1);
            if (axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(content.left, yPx(v), content.right, yPx(v), line);
            String label = axisLeft.getFormattedLabel(v);
            canvas.drawText(label, content.left - text * 0.5f - paint.measureText(label), yPx(v) + text / 3, paint);
        }
        int step = Math.max(1, (int) Math.ceil(xAxis.getGranularity()));
        if (xAxis.getLabelCount() > 0) step = Math.max(step, (int) Math.ceil((double) slots / xAxis.getLabelCount()));
        line.setPathEffect(null);
        line.setColor(xAxis.getGridColor());
        for (int i = 0; i < slots; i += step) {
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(xPx(i), content.top, xPx(i), content.bottom, line);
            String label = xAxis.getFormattedLabel(i);
            canvas.drawText(label, xPx(i) - paint.measureText(label) / 2, content.bottom + text * 1.2f, paint);
        }
        line.setColor(Color.DKGRAY);
        if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, line);
        if (axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(content.left, content.top, content.left, content.bottom, line);
        if (drawBorders) canvas.drawRect(content, line);
    }
}
