// Stand-in for MPAndroidChart's line data set under its shrunken name (com.github.mikephil.charting.d.k):
// keeps one line's entries and style. data.LineDataSet extends it.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class k implements ILineDataSet {
    private final List<Entry> entries = new ArrayList<>();
    private final String label;
    private float lineWidth = 1f;
    private int color = 0xFF8CEAFF;
    private boolean drawCircles = true;
    private boolean drawValues = true;

    public k(List<Entry> entries, String label) {
        if (entries != null) {
            this.entries.addAll(entries);
        }
        this.label = label;
    }

    /** setLineWidth. */
    public void b(float width) {
        lineWidth = width;
    }

    /** setColor. */
    public void b(int color) {
        this.color = color;
    }

    /** setDrawCircles. */
    public void b(boolean enabled) {
        drawCircles = enabled;
    }

    /** setDrawValues. */
    public void a(boolean enabled) {
        drawValues = enabled;
    }

    /** Not called by the app; used by LineChart's placeholder drawing. */
    public int getColor() {
        return color;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int u() {
        return getEntryCount();
    }

    @Override
    public Entry d(int index) {
        return getEntryForIndex(index);
    }

    void add(Entry e) {
        entries.add(e);
    }

    boolean remove(i e) {
        return entries.remove(e);
    }
}
