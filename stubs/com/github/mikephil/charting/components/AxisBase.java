/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): an axis, its range, labels and lines. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    protected float min, max;
    protected boolean customMin, customMax;
    protected int labelCount = 6;
    protected boolean drawAxisLine = true, drawGridLines = true, drawLabels = true, dashedGrid;
    protected int gridColor = Color.GRAY, axisLineColor = Color.GRAY;
    protected float axisLineWidth = 1f, spaceMin, spaceMax;
    protected IAxisValueFormatter formatter;
    protected final List<LimitLine> limitLines = new ArrayList<>();

    public void setAxisMinimum(float min) {
        customMin = true;
        this.min = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        this.max = max;
    }

    public float getAxisMinimum() {
        return min;
    }

    public float getAxisMaximum() {
        return max;
    }

    /** Takes the data's range where no bound was set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) {
            min = dataMin - spaceMin;
        }
        if (!customMax) {
            max = dataMax + spaceMax;
        }
        if (max <= min) {
            max = min + 1;
        }
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    /**
     * The force flag is ignored. In the library it makes the axis show exactly count labels.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean draw) {
        drawLabels = draw;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /**
     * Lengths and phase are dropped, and the chart stub draws no grid lines at all.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        dashedGrid = true;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** The label of {@code value}: the formatter's, or the value itself. */
    public String getFormattedLabel(float value) {
        // Without a formatter, the label is the value rounded to a whole number. The library's
        // default formatter keeps decimals that suit the axis range.
        return formatter != null ? formatter.getFormattedValue(value, this) : String.valueOf(Math.round(value));
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
