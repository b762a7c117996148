package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's description: a text written in the chart's lower right corner. */
public class Description {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
