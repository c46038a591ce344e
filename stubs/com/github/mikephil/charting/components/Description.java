// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: its text is not kept.
package com.github.mikephil.charting.components;

public class Description {

    public void setText(String text) {
    }
}
