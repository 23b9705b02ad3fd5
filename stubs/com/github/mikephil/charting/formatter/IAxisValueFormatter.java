/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): the axis label formatter. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
