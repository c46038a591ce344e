// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry: a point with x and y.
// Extends the shrunken d.i so callers of either name share one type.
package com.github.mikephil.charting.data;

public class Entry extends com.github.mikephil.charting.d.i {

    public Entry(float x, float y) {
        super(x, y);
    }

    public float getX() {
        return x;
    }

    /** Not called by the app; tests read the points back. */
    public float getY() {
        return y;
    }
}
