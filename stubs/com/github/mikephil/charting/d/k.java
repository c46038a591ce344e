// Stand-in for MPAndroidChart's line data set under its shrunken name (com.github.mikephil.charting.d.k):
// keeps one line's entries; its style is not kept. data.LineDataSet extends it.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class k implements ILineDataSet {
    private final List<Entry> entries = new ArrayList<>();

    public k(List<Entry> entries, String label) {
        if (entries != null) {
            this.entries.addAll(entries);
        }
    }

    /** setLineWidth. */
    public void b(float width) {
    }

    /** setColor. */
    public void b(int color) {
    }

    /** setDrawCircles. */
    public void b(boolean enabled) {
    }

    /** setDrawValues. */
    public void a(boolean enabled) {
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
