// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData.
// Extends the shrunken d.j; the real names below hand on to its members.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends com.github.mikephil.charting.d.j {

    public LineData() {
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return a(index);
    }

    public void addDataSet(ILineDataSet dataSet) {
        a(dataSet);
    }

    public void addEntry(Entry entry, int dataSetIndex) {
        a(entry, dataSetIndex);
    }

    public boolean removeEntry(Entry entry, int dataSetIndex) {
        return b(entry, dataSetIndex);
    }

    public void notifyDataChanged() {
        b();
    }
}
