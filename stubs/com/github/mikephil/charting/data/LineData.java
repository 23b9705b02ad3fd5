/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): the data sets of a line chart. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();
    private boolean drawValues = true;

    public LineData() {
    }

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets.addAll(dataSets);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public void addDataSet(ILineDataSet set) {
        if (set != null && !dataSets.contains(set)) {
            dataSets.add(set);
        }
    }

    /** Adds {@code e} to the data set at {@code index}, if there is one. */
    public void addEntry(Entry e, int index) {
        if (index >= 0 && index < dataSets.size()) {
            dataSets.get(index).addEntry(e);
        }
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
        for (ILineDataSet set : dataSets) {
            if (set instanceof LineDataSet) {
                ((LineDataSet) set).setDrawValues(enabled);
            }
        }
    }

    public void notifyDataChanged() {
    }
}
