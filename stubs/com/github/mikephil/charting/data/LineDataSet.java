/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): a line with its look. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> values = new ArrayList<>();
    private final String label;
    public int color = Color.BLACK, circleColor = Color.BLACK, fillColor = Color.BLACK, fillAlpha = 85;
    public float lineWidth = 1f, circleRadius = 4f;
    public boolean drawCircles = true, drawCircleHole = true, drawFilled, drawValues = true;
    public IFillFormatter fillFormatter;
    private YAxis.AxisDependency dependency = YAxis.AxisDependency.LEFT;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) {
        if (values != null) {
            this.values.addAll(values);
        }
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public boolean addEntry(Entry e) {
        return values.add(e);
    }

    public String getLabel() {
        return label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.dependency = dependency;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        fillFormatter = formatter;
    }

    /**
     * Highlighting is not kept by this stub. The library uses this color for the lines marking a
     * tapped value.
     */
    public void setHighLightColor(int color) {
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /**
     * The stored mode is never read. The stub chart draws straight segments, where the library
     * draws steps or curves for those modes.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
