// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis. Settings are not
// kept.
package com.github.mikephil.charting.components;

public class YAxis {

    public void setTextColor(int color) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }

    /** The range follows the data again. */
    public void resetAxisMaximum() {
    }

    /** The range follows the data again. */
    public void resetAxisMinimum() {
    }
}
