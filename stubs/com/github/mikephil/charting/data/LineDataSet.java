// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet.
// Extends the shrunken d.k, which holds the entries and style.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends com.github.mikephil.charting.d.k {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }
}
