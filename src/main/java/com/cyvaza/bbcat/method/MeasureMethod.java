/*
 * Turns measurement lists into MPAndroidChart line datasets and installs them on the given chart.
 * Four series are plotted against their list position and drawn as opaque filled areas: the first
 * fills down to the left axis minimum and the other three fill up to its maximum, so stacking them
 * in list order leaves coloured bands between curves. A fifth series, red with circles, is added
 * only when the dotted-line list has points, and it keeps each point's own x. Each y, and the
 * fifth series' x, is parsed from a string, so a non-numeric or null value throws before the chart
 * is touched.
 */
package com.cyvaza.bbcat.method;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cyvaza.bbcat.bean.BodyVo;
import com.cyvaza.bbcat.bean.MeasureVo;

import java.util.ArrayList;
import java.util.List;

public class MeasureMethod {


    public static void setData(List<MeasureVo> line1, List<MeasureVo> line2,List<MeasureVo> line3, List<MeasureVo> line4, List<MeasureVo> dottedLine,
                               final LineChart chart, BodyVo bodyVo, String cReferenceLine) {
        // The x of each point is its index in line1, so the four band lists line up by position;
        // the first element sits at x = 0 and the fifth at x = 4.
        ArrayList<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < line1.size(); i++) {
            values.add(new Entry(i, Float.parseFloat(line1.get(i).getY())));
        }
        ArrayList<Entry> values2 = new ArrayList<Entry>();
        for (int i = 0; i < line2.size(); i++) {
            values2.add(new Entry(i, Float.parseFloat(line2.get(i).getY())));
        }

        ArrayList<Entry> values5 = new ArrayList<Entry>();
        for (int i = 0; i < line3.size(); i++) {
            values5.add(new Entry(i, Float.parseFloat(line3.get(i).getY())));
        }
        ArrayList<Entry> values6 = new ArrayList<Entry>();
        for (int i = 0; i < line4.size(); i++) {
            values6.add(new Entry(i, Float.parseFloat(line4.get(i).getY())));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(values, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.WHITE);
        set1.setDrawCircles(false);
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        // Alpha 255 makes the fill fully opaque, so a set drawn later over this area hides it
        // instead of blending with it.
        set1.setFillAlpha(255);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.WHITE);
        set1.setHighLightColor(Color.rgb(252, 224, 232));
        set1.setDrawHighlightIndicators(false);//当点在图上绘制的时候关闭同位线
        set1.setDrawCircleHole(false);

        // Evaluated when the chart draws, not here, so the fill follows the left axis minimum even
        // if the axis range changes after setData; the area between the white curve and the bottom
        // edge is filled.
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMinimum();
            }
        });

        // create a dataset and give it a type
        LineDataSet set2 = new LineDataSet(values2, "DataSet 2");
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setColor(Color.rgb(252, 187, 207));
        set2.setDrawCircles(false);
        set2.setLineWidth(1f);
        set2.setCircleRadius(3f);
        set2.setFillAlpha(255);
        set2.setDrawFilled(true);
        set2.setFillColor(Color.rgb(252, 187, 207));
        set2.setDrawCircleHole(false);
        set2.setHighLightColor(Color.rgb(252, 224, 232));
        set2.setDrawHighlightIndicators(false);
        // Filling toward the axis maximum paints the region above the curve: with a left axis of 0
        // to 100 and a point at y = 60, the fill covers 60 to 100 at that x.
        set2.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMaximum();
            }
        });

        // create a dataset and give it a type
        LineDataSet set3 = new LineDataSet(values5, "DataSet 2");
        set3.setAxisDependency(YAxis.AxisDependency.LEFT);
        set3.setColor(Color.rgb(252, 224, 232));
        set3.setDrawCircles(false);
        set3.setLineWidth(1f);
        set3.setCircleRadius(3f);
        set3.setFillAlpha(255);
        set3.setDrawFilled(true);
        set3.setFillColor(Color.rgb(252, 224, 232));
        set3.setDrawCircleHole(false);
        set3.setHighLightColor(Color.RED);
        set3.setDrawHighlightIndicators(false);
        set3.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMaximum();
            }
        });

        // create a dataset and give it a type
        LineDataSet set4 = new LineDataSet(values6, "DataSet 2");
        set4.setAxisDependency(YAxis.AxisDependency.LEFT);
        // White like set1, and drawn after set2 and set3, so it covers whatever lies above its
        // curve and closes the coloured region from above.
        set4.setColor(Color.WHITE);
        set4.setDrawCircles(false);
        set4.setLineWidth(1f);
        set4.setCircleRadius(3f);
        set4.setFillAlpha(255);
        set4.setDrawFilled(true);
        set4.setFillColor(Color.WHITE);
        set4.setDrawCircleHole(false);
        set4.setHighLightColor(Color.RED);
        set4.setDrawHighlightIndicators(false);
        set4.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return chart.getAxisLeft().getAxisMaximum();
            }
        });

        // The order here is the drawing order: set1 is painted first and set4 last, so each later
        // fill covers earlier ones where they overlap.
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);

        // points plotted at their own x and y values
        ArrayList<Entry> listE = new ArrayList<>();
        for (int i = 0; i < dottedLine.size(); i++) {
            listE.add(new Entry(Float.parseFloat(dottedLine.get(i).getX()),
                    Float.parseFloat(dottedLine.get(i).getY())));
        }

        // An empty dotted-line list adds no fifth set, leaving exactly four datasets in the chart.
        if (listE.size() != 0) {
            LineDataSet set5 = new LineDataSet(listE, "DataSet 2");
            set5.setAxisDependency(YAxis.AxisDependency.LEFT);
            set5.setColor(Color.RED);
            set5.setDrawCircles(true);
            set5.setLineWidth(1f);
            set5.setCircleRadius(3f);
            set5.setFillAlpha(255);
            set5.setDrawFilled(false);
            set5.setFillColor(Color.WHITE);
            set5.setDrawCircleHole(false);
            set5.setHighLightColor(Color.RED);
            set5.setDrawHighlightIndicators(false);
            set5.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMaximum();
                }
            });

            dataSets.add(set5);
        }


        // create a data object with the datasets
        LineData data = new LineData(dataSets);
        // Turns off the numeric labels at every point of every set in this data object.
        data.setDrawValues(false);

        // set data
        chart.setData(data);


    }
}
