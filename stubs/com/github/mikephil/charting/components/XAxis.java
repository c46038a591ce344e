// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis, with its position
// enum. Settings are not kept.
package com.github.mikephil.charting.components;

public class XAxis {
    /** Where the axis labels go. */
    public enum XAxisPosition {
        BOTTOM
    }

    public void setTextColor(int color) {
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    /** Smallest step between labels. */
    public void setGranularity(float granularity) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }

    /** The range follows the data again. */
    public void resetAxisMaximum() {
    }
}
