// Stand-in for MPAndroidChart's entry class under its shrunken name (com.github.mikephil.charting.d.i):
// one point of a line, an x and a y value. data.Entry extends it.
package com.github.mikephil.charting.d;

public class i {
    protected final float x;
    protected final float y;

    public i(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The x value (getX). */
    public float i() {
        return x;
    }
}
