// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: only its text.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    /** Shrunken setText. */
    public void a(String text) {
        setText(text);
    }
}
