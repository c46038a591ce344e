// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet:
// read access to one line's entries, under the real and the shrunken member names.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** Shrunken getEntryCount. */
    int u();

    /** Shrunken getEntryForIndex. */
    Entry d(int index);
}
