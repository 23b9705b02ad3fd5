/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): a vertical axis. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean draw) {
        drawZeroLine = draw;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
