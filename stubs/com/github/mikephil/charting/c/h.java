// Stand-in for MPAndroidChart's x axis under its shrunken name (com.github.mikephil.charting.c.h),
// with its position enum as the nested h.a. components.XAxis extends it. Settings are not kept.
package com.github.mikephil.charting.c;

public class h {
    /** Where the axis labels go (XAxisPosition). */
    public enum a {
        BOTTOM
    }

    /** setTextColor. */
    public void c(int color) {
    }

    /** setPosition. */
    public void a(a position) {
    }

    /** setDrawGridLines. */
    public void a(boolean enabled) {
    }

    /** setGranularity: smallest step between labels. */
    public void a(float granularity) {
    }

    /** setLabelCount(count, force). */
    public void a(int count, boolean force) {
    }

    /** setAxisMinimum. */
    public void b(float min) {
    }

    /** setAxisMaximum. */
    public void c(float max) {
    }

    /** resetAxisMaximum: the range follows the data again. */
    public void s() {
    }
}
