// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet: keeps one line's
// entries; its style is not kept.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries = new ArrayList<>();

    /**
     * The label is ignored here, whereas MPAndroidChart keeps it as the set's label.
     */
    public LineDataSet(List<Entry> entries, String label) {
        if (entries != null) {
            this.entries.addAll(entries);
        }
    }

    public void setLineWidth(float width) {
    }

    public void setColor(int color) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    void add(Entry e) {
        entries.add(e);
    }

    boolean remove(Entry e) {
        return entries.remove(e);
    }
}
