package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's legend, under the short setter names its callers use: a row of
 * marks in the data sets' colours with their labels, below the chart on the left.
 */
public class Legend {
    public enum LegendForm {
        SQUARE, LINE
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    private LegendForm form = LegendForm.SQUARE;
    private float textSize = 10f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public float getTextSize() {
        return textSize;
    }

    /** Text size in dp. */
    public void f(float size) {
        textSize = size;
    }

    /** Whether the legend is drawn inside the chart area; ignored, like the placement setters below. */
    public void a(boolean inside) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDirection(LegendDirection direction) {
    }
}
