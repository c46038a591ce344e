// Stand-in for MPAndroidChart's x axis under its shrunken name (com.github.mikephil.charting.c.h),
// with its position enum as the nested h.a. components.XAxis extends it. Settings are only kept.
package com.github.mikephil.charting.c;

public class h {
    /** Where the axis labels go (XAxisPosition). */
    public enum a {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    protected int textColor = 0xFF000000;
    protected a position = a.TOP;
    protected boolean drawGridLines = true;
    protected float granularity = 1f;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected float axisMinimum = Float.NaN;
    protected float axisMaximum = Float.NaN;

    /** setTextColor. */
    public void c(int color) {
        textColor = color;
    }

    /** setPosition. */
    public void a(a position) {
        this.position = position;
    }

    /** setDrawGridLines. */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setGranularity: smallest step between labels. */
    public void a(float granularity) {
        this.granularity = granularity;
    }

    /** setLabelCount(count, force). */
    public void a(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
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

    /** Not called by the app (used by LineChart's drawing): the set minimum, NaN when not set. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** Not called by the app (used by LineChart's drawing): the set maximum, NaN when not set. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
