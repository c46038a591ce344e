// Stand-in for MPAndroidChart's y axis under its shrunken name (com.github.mikephil.charting.c.i).
// components.YAxis extends it. Settings are not kept.
package com.github.mikephil.charting.c;

public class i {

    /** setTextColor. */
    public void c(int color) {
    }

    /** setDrawAxisLine. */
    public void c(boolean enabled) {
    }

    /** setDrawGridLines. */
    public void a(boolean enabled) {
    }

    /** setEnabled. */
    public void b(boolean enabled) {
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

    /** resetAxisMinimum: the range follows the data again. */
    public void t() {
    }
}
