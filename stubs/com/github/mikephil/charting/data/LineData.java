// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData: the list of data sets
// one chart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public LineData() {
    }

    /** Null when there is no set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(ILineDataSet dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    /** Appends the entry to the set at dataSetIndex (ignored if there is none). */
    public void addEntry(Entry entry, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (entry != null && set instanceof LineDataSet) {
            ((LineDataSet) set).add(entry);
        }
    }

    /** Removes that very entry from the set at dataSetIndex. */
    public boolean removeEntry(Entry entry, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        return set instanceof LineDataSet && ((LineDataSet) set).remove(entry);
    }

    /** Nothing is cached, so nothing to recompute. */
    public void notifyDataChanged() {
    }

    /** Entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
