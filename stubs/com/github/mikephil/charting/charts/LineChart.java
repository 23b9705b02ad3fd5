/*
 * Stand-in of the chart library (MPAndroidChart 3.0.x, JitPack only, not served here): a line
 * chart view that holds the data sets and axes it is given and draws them (fills, lines, dots,
 * limit lines, axis labels through the formatters), showing a window of the x range that can be
 * dragged. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View implements LineDataProvider {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawGridBackground = true, drawBorders, touchEnabled = true, dragEnabled = true;
    private float visibleMin = -1, visibleMax = -1, zoomX = 1f, viewX = Float.NaN, lastTouchX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    @Override
    public LineData getLineData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setDrawBorders(boolean draw) {
        drawBorders = draw;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Scale, pinch-zoom and drag-offset setters keep nothing in this stub, so the chart never
     * zooms by touch. The library's chart scales on pinch and double tap.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragOffsetX(float offset) {
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleMin = range;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleMax = range;
    }

    /** Zooms the x range by {@code scaleX} (the y scale is kept). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        if (scaleX > 0) {
            zoomX *= scaleX;
        }
        invalidate();
    }

    /** Shows the window starting at {@code x}. */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Removes every data set, keeping the data object. */
    public void clearValues() {
        if (data != null) {
            data.getDataSets().clear();
        }
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** The lowest x, highest x, lowest y and highest y of all points; null without points. */
    public float[] getDataBounds() {
        float[] b = null;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : set.getValues()) {
                    if (b == null) {
                        b = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                    }
                    b[0] = Math.min(b[0], e.getX());
                    b[1] = Math.max(b[1], e.getX());
                    b[2] = Math.min(b[2], e.getY());
                    b[3] = Math.max(b[3], e.getY());
                }
            }
        }
        return b;
    }

    /** The width of the shown x window: the whole range over the zoom, within the visible limits. */
    public float getVisibleXRange() {
        float range = (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) / zoomX;
        if (visibleMax > 0) {
            range = Math.min(range, visibleMax);
        }
        if (visibleMin > 0) {
            range = Math.max(range, visibleMin);
        }
        return range;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getWidth() > 0) {
            viewX -= (event.getX() - lastTouchX) * getVisibleXRange() / getWidth();
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] b = getDataBounds();
        xAxis.calculate(b == null ? 0 : b[0], b == null ? 1 : b[1]);
        axisLeft.calculate(b == null ? 0 : b[2], b == null ? 1 : b[3]);
        // Offsets are fixed pixel sizes here and leave no room for the right axis. The library
        // measures them from the axis labels.
        float left = axisLeft.isEnabled() ? 60 : 10, top = 20, right = getWidth() - 10, bottom = getHeight() - 40;
        if (right <= left || bottom <= top) {
            return;
        }
        float range = getVisibleXRange();
        if (Float.isNaN(viewX)) {
            viewX = xAxis.getAxisMinimum();
        }
        viewX = Math.max(xAxis.getAxisMinimum(), Math.min(viewX, xAxis.getAxisMaximum() - range));
        float sx = (right - left) / range, sy = (bottom - top) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum());
        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (data != null) {
            for (ILineDataSet s : data.getDataSets()) {
                if (!(s instanceof LineDataSet) || s.getEntryCount() == 0) {
                    continue;
                }
                LineDataSet set = (LineDataSet) s;
                Path line = new Path();
                for (Entry e : set.getValues()) {
                    // Every set is plotted against the left axis whatever its axis dependency, and
                    // points are joined by straight lines whatever its mode.
                    float px = left + (e.getX() - viewX) * sx, py = bottom - (e.getY() - axisLeft.getAxisMinimum()) * sy;
                    if (line.isEmpty()) {
                        line.moveTo(px, py);
                    } else {
                        line.lineTo(px, py);
                    }
                }
                if (set.drawFilled) {
                    float fill = set.fillFormatter != null ? set.fillFormatter.getFillLinePosition(set, this) : axisLeft.getAxisMinimum();
                    float fy = bottom - (fill - axisLeft.getAxisMinimum()) * sy;
                    Path area = new Path(line);
                    area.lineTo(left + (set.getValues().get(set.getEntryCount() - 1).getX() - viewX) * sx, fy);
                    area.lineTo(left + (set.getValues().get(0).getX() - viewX) * sx, fy);
                    area.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.fillColor);
                    paint.setAlpha(set.fillAlpha);
                    canvas.drawPath(area, paint);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.color);
                paint.setStrokeWidth(set.lineWidth);
                canvas.drawPath(line, paint);
                if (set.drawCircles) {
                    paint.setStyle(Paint.Style.FILL);
                    // A circle color left at black takes the line's color in this stub. The
                    // library draws the set's circle color as given.
                    paint.setColor(set.circleColor == Color.BLACK ? set.color : set.circleColor);
                    for (Entry e : set.getValues()) {
                        canvas.drawCircle(left + (e.getX() - viewX) * sx, bottom - (e.getY() - axisLeft.getAxisMinimum()) * sy, set.circleRadius, paint);
                    }
                }
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        // Limit lines are drawn without their labels, which the library also draws.
        for (LimitLine l : axisLeft.getLimitLines()) {
            paint.setColor(l.getLineColor());
            paint.setStrokeWidth(l.getLineWidth());
            float y = bottom - (l.getLimit() - axisLeft.getAxisMinimum()) * sy;
            canvas.drawLine(left, y, right, y, paint);
        }
        canvas.restore();
        if (drawBorders) {
            paint.setColor(Color.BLACK);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // Grid lines, value texts, the right axis and the legend are never drawn here, though the
        // library draws each of them by default.
        drawAxes(canvas, left, top, right, bottom, range);
    }

    private void drawAxes(Canvas canvas, float left, float top, float right, float bottom, float range) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        if (xAxis.isEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            paint.setColor(xAxis.getAxisLineColor());
            if (xAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(left, y, right, y, paint);
            }
            // Text sizes are doubled here rather than converted from dp to pixels by screen
            // density as in the library.
            paint.setTextSize(xAxis.getTextSize() * 2);
            paint.setColor(xAxis.getTextColor());
            int n = Math.max(1, xAxis.getLabelCount());
            for (int i = 0; xAxis.isDrawLabelsEnabled() && i <= n; i++) {
                float value = Math.round(viewX + range * i / n);
                float x = left + (value - viewX) * (right - left) / range;
                canvas.drawText(xAxis.getFormattedLabel(value), x, y == bottom ? bottom + 30 : top - 4, paint);
            }
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(axisLeft.getAxisLineWidth());
            if (axisLeft.isDrawAxisLineEnabled()) {
                canvas.drawLine(left, top, left, bottom, paint);
            }
            paint.setTextSize(axisLeft.getTextSize() * 2);
            paint.setColor(axisLeft.getTextColor());
            int n = Math.max(1, axisLeft.getLabelCount());
            float span = axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum();
            for (int i = 0; axisLeft.isDrawLabelsEnabled() && i <= n; i++) {
                float value = axisLeft.getAxisMinimum() + span * i / n;
                canvas.drawText(axisLeft.getFormattedLabel(value), 4, bottom - (bottom - top) * i / n, paint);
            }
        }
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            paint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), right - paint.measureText(description.getText()), bottom - 4, paint);
        }
    }
}
