// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis.
// Extends the shrunken c.h; the real names below hand on to its members.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.c.h;

public class XAxis extends h {
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        a(h.a.valueOf(position.name()));
    }

    public void setLabelCount(int count, boolean force) {
        a(count, force);
    }
}
