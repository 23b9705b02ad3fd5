/*
 * Wraps an MPAndroidChart LineChart to plot a live white trace whose accepted values lie between
 * 60 and 200, with x labels left blank. A caller first styles the chart with initLineChart or
 * initXLineChart, then creates a starting data set with initLineDataSet or initXLineDataSet, then
 * appends points with addEntry or addXEntry. The call with x = 0 is what attaches the starting set
 * to the shared lineData. Out-of-range values become 0, and each switch between zeros and readings
 * starts a new LineDataSet, so zero runs and reading runs are separate lines. setYAxis, the
 * limit-line setters and setDescription adjust the chart afterwards.
 */
package com.cyvaza.bbcat.taixinyi.Method;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.cyvaza.bbcat.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaixinChartManager {
    private LineChart lineChart;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private XAxis xAxis;
    /**
     * A single LineData holds every set; it is created once and reused by later init calls, so
     * earlier sets stay in it.
     */
    private LineData lineData;
    private LineDataSet lineDataSet;
    private List<ILineDataSet> lineDataSets = new ArrayList<>();
    /**
     * The set that currently receives points; it is replaced whenever a new segment starts.
     */
    private LineDataSet mCurlineDataSet;
    private SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
    /**
     * True once a zero has been added, meaning the current set holds a zero run; the next valid
     * value then opens a new set. No init method resets it.
     */
    private boolean createnewLine;
    /**
     * The index in lineData of the set that receives entries; it goes up by one for each new
     * segment set.
     */
    private int lineNum = 0;
    /**
     * Computed by initXLineDataSet and reused for every segment set that addXEntry creates.
     */
    private double linewidth;
    /**
     * 获取chart的坐标轴
     */
    public TaixinChartManager(LineChart lineChart, String description, int gridColor) {
        // Only the chart and its three axes are stored here; styling waits for initLineChart or
        // initXLineChart.
        this.lineChart = lineChart;
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
    }

    public void initLineChart() {
        lineChart.setDrawGridBackground(false);//表格颜色
        lineChart.setDrawBorders(false);  //表格边框
        lineChart.setTouchEnabled(false);//设置是否可以触摸
        lineChart.setDragEnabled(false);//是否可以拖拽
        lineChart.setScaleEnabled(false);// 是否可以缩放 x和y轴, 默认是true
        // Fixes the visible window at 120 x units, matching the 120 zero points that
        // initLineDataSet pre-fills.
        lineChart.setVisibleXRangeMinimum(120f);
        lineChart.setVisibleXRangeMaximum(120f);
        //图例，默认在左下角
        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//图例所在位置
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);
        //x轴前置
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setSpaceMin(lineChart.getX()/6);
        xAxis.setSpaceMax(lineChart.getX()/6);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setLabelCount(6);
        xAxis.enableGridDashedLine(10, 10, 0);//表格虚线
        xAxis.setEnabled(true);//是否启用X轴
        xAxis.setDrawAxisLine(true);//是否绘制轴线
        xAxis.setDrawGridLines(true);//设置x轴上每个点对应的线
        // Every x value is formatted as an empty string, so grid lines are drawn without labels.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });
        //Y轴
        leftAxis.setAxisMinimum(60f);
        leftAxis.setAxisMaximum(200f);
        rightAxis.setAxisMinimum(60f);
        rightAxis.setAxisMaximum(200f);
    }

    /**
     * Sets a fixed x range from 0 to maxiumValue instead of a scrolling window; addXEntry never
     * moves the view.
     */
    public void initXLineChart(int maxiumValue) {
        lineChart.setDrawGridBackground(false);//表格颜色
        lineChart.setDrawBorders(false);//表格边框
        lineChart.setTouchEnabled(false);  //设置是否可以触摸
        lineChart.setDragEnabled(false);//是否可以拖拽
        lineChart.setScaleEnabled(false);// 是否可以缩放 x和y轴, 默认是true
        lineChart.setDragOffsetX(5);
        //图例，默认在左下角
        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//图例所在位置
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);
        //x轴前置
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setAxisMaximum(maxiumValue);
        xAxis.setAxisMinimum(0f);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setLabelCount(3);
        xAxis.enableGridDashedLine(10, 10, 0);//表格虚线
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(true);//是否启用X轴
        xAxis.setDrawAxisLine(true);//是否绘制轴线
        xAxis.setDrawGridLines(true);//设置x轴上每个点对应的线
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return "";
            }
        });
        //Y轴
        leftAxis.setAxisMinimum(60f);
        leftAxis.setAxisMaximum(200f);
        rightAxis.setAxisMinimum(60f);
        rightAxis.setAxisMaximum(200f);
    }

    /**
     * 初始化LineDataSet
     */
    public void initLineDataSet(String name, int lineColor){
        //折线图例 标签 设置
        lineDataSet = new LineDataSet(null, name);
        lineDataSet.setLineWidth(1f);//线宽
        lineDataSet.setCircleRadius(1.5f);//显示的圆形大小
        lineDataSet.setCircleColor(Color.WHITE);//圆形的颜色
        lineDataSet.setDrawCircles(false); // 不绘制点，这样线会平滑一点，否则线后不连续
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setHighLightColor(Color.WHITE);
        lineDataSet.setDrawFilled(false);//是否填充颜色
        lineDataSet.setDrawCircleHole(false);//是否绘制空心圆
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        // The existing LineData is reused when present, so this new set is added alongside any
        // earlier ones.
        if (lineData == null) {
            lineData = new LineData();
        }
        lineChart.setData(lineData);
        lineChart.invalidate();
        mCurlineDataSet = lineDataSet;
        // lineNum must be 0 here because the pre-fill below puts its zeros into index 0.
        lineNum = 0;
        // 先填充120个值为0的点
        for(int i=0;i<120;i++)
        {
            // The x = 0 call appends lineDataSet to lineData. Because the set is still empty, the
            // first zero takes the plain branch and sets createnewLine, so all 120 zeros land in
            // this same set.
            addEntry(i, 0);
        }
    }
    public void initXLineDataSet(String name, int xnow){
        // Width shrinks linearly as xnow grows: xnow 0 gives (0.5 + 1.5) / 2 = 1.0, xnow 600 gives
        // 0.625, and xnow 1200 gives 0.25. The double cast keeps the division from truncating to
        // an integer.
        linewidth = ((.5+1.5*(((double) (1200-xnow)/1200))))/2;
        lineDataSet = new LineDataSet(null, name);
        // The double is converted to float by way of its string form.
        lineDataSet.setLineWidth(Float.parseFloat(""+linewidth));//线宽
        lineDataSet.setCircleRadius(1.5f);//显示的圆形大小
        lineDataSet.setCircleColor(Color.WHITE);//圆形的颜色
        lineDataSet.setDrawCircles(false); // 不绘制点，这样线会平滑一点，否则线后不连续
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setHighLightColor(Color.WHITE);
        lineDataSet.setDrawFilled(false);//是否填充颜色
        lineDataSet.setDrawCircleHole(false);//是否绘制空心圆
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        if (lineData == null) {
            lineData = new LineData();
        }
        lineChart.setData(lineData);
        lineChart.invalidate();
        mCurlineDataSet = lineDataSet;
        // This is the index the set will get when addXEntry(0, …) appends it, so the caller's
        // first addXEntry for this set must pass x = 0.
        lineNum = lineData.getDataSetCount();
    }
    /**
     * 动态添加Entry，移动到相应的Entry位置
     *
     * @param x 在lineDataSet中的位置
     */
    public void addEntry(int x, int y) {
        //超出范围的值记为0
        if (y < 60||y>200) {
            y=0;
        }
        // Only the x = 0 call attaches the set made by the latest initLineDataSet.
        if (x == 0)lineData.addDataSet(lineDataSet);
        lineChart.setData(lineData);

        if (y == 0){
            // A change from readings to zero: since the current set already has points, a zero set
            // is opened. For example, after (120,140) a value of 250 at x 121 becomes 0 and starts
            // a new set holding (121,0).
            if (!createnewLine&&mCurlineDataSet.getEntryCount()!=0){
                createnewLine = true;
                LineDataSet setOriginal = new LineDataSet(null, "");
                setOriginal.setLineWidth(1f);
                setOriginal.setDrawCircles(false);
                setOriginal.setDrawCircleHole(false);
                setOriginal.setDrawValues(false);
                setOriginal.setColor(Color.WHITE);
                setOriginal.setCircleColor(Color.WHITE);
                setOriginal.setHighLightColor(Color.WHITE);
                setOriginal.setMode(LineDataSet.Mode.LINEAR);
                lineData.addDataSet(setOriginal);
                lineChart.setData(lineData);
                lineNum++;
                mCurlineDataSet = setOriginal;
                Entry entry = new Entry(x, y);
                lineData.addEntry(entry, lineNum);
            }else {
                createnewLine = true;
                Entry entry = new Entry(x, y);
                lineData.addEntry(entry,lineNum);
            }
        }else {
            // The first valid value after zeros opens a new set, so no segment joins it to the
            // preceding zero; for example, (122,130) after (121,0) starts another set.
            if (createnewLine){
                createnewLine = false;
                LineDataSet setOriginal = new LineDataSet(null, "");
                setOriginal.setLineWidth(1f);
                setOriginal.setDrawCircles(false);
                setOriginal.setDrawCircleHole(false);
                setOriginal.setDrawValues(false);
                setOriginal.setColor(Color.WHITE);
                setOriginal.setCircleColor(Color.WHITE);
                setOriginal.setHighLightColor(Color.WHITE);
                setOriginal.setMode(LineDataSet.Mode.LINEAR);
                lineData.addDataSet(setOriginal);
                lineChart.setData(lineData);
                lineNum++;
                mCurlineDataSet = setOriginal;
            }
            Entry entry = new Entry(x, y);
            lineData.addEntry(entry, lineNum);
        }

        lineData.notifyDataChanged();//通知LineData刷新数据
        // 刷新chart
        lineChart.notifyDataSetChanged();
        //设置在曲线图中显示的最大数量
        lineChart.setVisibleXRangeMaximum(120f);
        //移到某个位置
        lineChart.moveViewToX(x-5);
    }
    /**
     * Applies the same segmentation as addEntry, but new sets take linewidth and the view is
     * neither limited nor scrolled. At x = 0 it attaches mCurlineDataSet, the set made by
     * initXLineDataSet.
     */
    public void addXEntry(int x, int y) {
        //超出范围的值记为0
        if (y < 60||y>200) {
            y=0;
        }
        if (x == 0){
            lineData.addDataSet(mCurlineDataSet);
        }
        lineChart.setData(lineData);

        if (y == 0){
            if (!createnewLine&&mCurlineDataSet.getEntryCount()!=0){
                createnewLine = true;
                LineDataSet setOriginal = new LineDataSet(null, "");
                setOriginal.setLineWidth(Float.parseFloat(""+linewidth));
                setOriginal.setDrawCircles(false);
                setOriginal.setDrawCircleHole(false);
                setOriginal.setDrawValues(false);
                setOriginal.setColor(Color.WHITE);
                setOriginal.setCircleColor(Color.WHITE);
                setOriginal.setCircleColor(Color.WHITE);
                setOriginal.setHighLightColor(Color.WHITE);
                setOriginal.setMode(LineDataSet.Mode.LINEAR);
                lineData.addDataSet(setOriginal);
                lineChart.setData(lineData);
                lineNum++;
                mCurlineDataSet = setOriginal;
                Entry entry = new Entry(x, y);
                lineData.addEntry(entry, lineNum);
            }else {
                createnewLine = true;
                Entry entry = new Entry(x, y);
                lineData.addEntry(entry,lineNum);
            }
        }else {
            if (createnewLine){
                createnewLine = false;
                LineDataSet setOriginal = new LineDataSet(null, "");
                setOriginal.setLineWidth(Float.parseFloat(""+linewidth));
                setOriginal.setDrawCircles(false);
                setOriginal.setDrawCircleHole(false);
                setOriginal.setDrawValues(false);
                setOriginal.setColor(Color.WHITE);
                setOriginal.setCircleColor(Color.WHITE);
                setOriginal.setCircleColor(Color.WHITE);
                setOriginal.setHighLightColor(Color.WHITE);
                setOriginal.setMode(LineDataSet.Mode.LINEAR);
                lineData.addDataSet(setOriginal);
                lineChart.setData(lineData);
                lineNum++;
                mCurlineDataSet = setOriginal;
            }
            Entry entry = new Entry(x, y);
            lineData.addEntry(entry, lineNum);
        }

        lineData.notifyDataChanged();//通知LineData刷新数据
        // 刷新chart
        lineChart.notifyDataSetChanged();
    }

    /**
     * 设置Y轴
     *
     * @param max       最大值
     * @param min       最小值
     * @param labelCount 显示的Y轴总标签数
     */
    public void setYAxis(float max, float min, int labelCount, float size) {
        // A range with max below min is ignored with no change; max equal to min passes.
        if (max < min) {
            return;
        }
        leftAxis.setDrawAxisLine(false);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(size);
        leftAxis.setAxisLineWidth(10.0f);
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        // Passing false lets the library adjust the label count to fit the range.
        leftAxis.setLabelCount(labelCount, false);
        // The right axis is hidden, but its range is still kept equal to the left axis.
        rightAxis.setEnabled(false);
        rightAxis.setAxisMaximum(max);
        rightAxis.setAxisMinimum(min);
        rightAxis.setLabelCount(labelCount, false);
        lineChart.invalidate();
    }

    /**
     * 设置高限制线
     */
    public void setHightLimitLine(float high, String name, int color, float lineWidth) {
        // A null name gets a default label. Each call adds another line, and earlier lines remain
        // on the left axis.
        if (name == null) {
            name = "高限制线";
        }
        LimitLine hightLimit = new LimitLine(high, name);
        hightLimit.setLineWidth(lineWidth);
        hightLimit.setTextSize(10f);
        hightLimit.setLineColor(color);
        hightLimit.setTextColor(color);
        leftAxis.addLimitLine(hightLimit);
        lineChart.invalidate();
    }

    /**
     * 设置低限制线
     */
    public void setLowLimitLine(int low, String name,int color,float lineWidth) {
        if (name == null) {
            name = "低限制线";
        }
        // Unlike the high line, this line keeps LimitLine's default text size.
        LimitLine hightLimit = new LimitLine(low, name);
        hightLimit.setLineWidth(lineWidth);
        hightLimit.setLineColor(color);
        hightLimit.setTextColor(color);
        leftAxis.addLimitLine(hightLimit);
        lineChart.invalidate();
    }

    /**
     * 设置描述信息
     */
    public void setDescription(String str) {
        // Each call replaces the previous description text.
        Description description = new Description();
        description.setText(str);
        lineChart.setDescription(description);
        lineChart.invalidate();
    }

}
