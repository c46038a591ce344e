// Stand-in for MPAndroidChart's line data under its shrunken name (com.github.mikephil.charting.d.j):
// the list of data sets one chart shows. data.LineData extends it.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class j {
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public j() {
    }

    /** getDataSetByIndex: null when there is no set at that index. */
    public ILineDataSet a(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    /** addDataSet. */
    public void a(ILineDataSet dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    /** addEntry: appends the entry to the set at dataSetIndex (ignored if there is none). */
    public void a(i entry, int dataSetIndex) {
        ILineDataSet set = a(dataSetIndex);
        if (entry == null || !(set instanceof k)) {
            return;
        }
        // A point made under the shrunken name is kept as an Entry so that readers get Entry back.
        ((k) set).add(entry instanceof Entry ? (Entry) entry : new Entry(entry.x, entry.y));
    }

    /** removeEntry: removes that very entry from the set at dataSetIndex. */
    public boolean b(i entry, int dataSetIndex) {
        ILineDataSet set = a(dataSetIndex);
        return set instanceof k && ((k) set).remove(entry);
    }

    /** notifyDataChanged: nothing is cached, so nothing to recompute. */
    public void b() {
    }

    /** getEntryCount: entries over all data sets. */
    public int j() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
