package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's easing options (com.github.mikephil.charting), with the one its
 * callers name.
 */
public class Easing {
    public enum EasingOption {
        Linear
    }
}
