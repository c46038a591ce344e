// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis.
// Extends the shrunken c.i; the real name below hands on to its member.
package com.github.mikephil.charting.components;

public class YAxis extends com.github.mikephil.charting.c.i {

    public void setEnabled(boolean enabled) {
        b(enabled);
    }
}
