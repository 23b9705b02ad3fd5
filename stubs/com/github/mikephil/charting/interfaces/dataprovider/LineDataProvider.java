/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): what a fill formatter may ask of the chart. */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();

    YAxis getAxisLeft();
}
