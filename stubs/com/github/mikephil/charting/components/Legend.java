// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: its flag is not kept.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
