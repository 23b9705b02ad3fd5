/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): a line data set as the chart reads it. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    int getEntryCount();

    boolean addEntry(Entry e);
}
