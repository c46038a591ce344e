// Stand-in for MPAndroidChart's y axis under its shrunken name (com.github.mikephil.charting.c.i).
// components.YAxis extends it. Settings are only kept.
package com.github.mikephil.charting.c;

public class i {
    protected int textColor = 0xFF000000;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected boolean enabled = true;
    protected float axisMinimum = Float.NaN;
    protected float axisMaximum = Float.NaN;

    /** setTextColor. */
    public void c(int color) {
        textColor = color;
    }

    /** setDrawAxisLine. */
    public void c(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setDrawGridLines. */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setEnabled. */
    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    /** setAxisMinimum. */
    public void b(float min) {
        axisMinimum = min;
    }

    /** setAxisMaximum. */
    public void c(float max) {
        axisMaximum = max;
    }

    /** resetAxisMaximum: the range follows the data again. */
    public void s() {
        axisMaximum = Float.NaN;
    }

    /** resetAxisMinimum: the range follows the data again. */
    public void t() {
        axisMinimum = Float.NaN;
    }

    /** Not called by the app (used by LineChart's drawing): the set minimum, NaN when not set. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** Not called by the app (used by LineChart's drawing): the set maximum, NaN when not set. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
