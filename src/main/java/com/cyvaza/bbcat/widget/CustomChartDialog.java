/*
 * Shows a recorded heart-rate history as a line chart in a full-width dialog, with the recording
 * length and creation time above it. The HeartHistoryVo constructor stores the record before
 * calling initView. initView inflates the layout, fills the two labels and calls initChart, which
 * feeds every sample into the TaixinChartManager. The other constructors leave the record null, so
 * the labels and chart stay empty. Only the cancel button is wired, and it dismisses the dialog.
 */
package com.cyvaza.bbcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.taixinyi.Method.TaixinChartManager;
import com.cyvaza.bbcat.taixinyi.bean.HeartHistoryVo;

import java.text.DecimalFormat;
import java.util.List;

public class CustomChartDialog extends Dialog {

    private Context mContext;
    private Window dialogWindow;

    private LinearLayout root;
    private List<Integer> dataset;
    private String massage;

    private int position;

    private TaixinChartManager taixinChartManager;
    private HeartHistoryVo heartHistoryVo;

    public OnDeleteClickListener getOnDeleteClickListener() {
        return onDeleteClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    private OnDeleteClickListener onDeleteClickListener;

    /**
     * Only the cancel button id has a case; a click from any other view routed here is ignored.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    dismiss();
                    break;
            }
        }
    };

    public interface OnDeleteClickListener {
        void delete(int position);
    }

    /**
     * The record must be assigned before initView runs, because initView reads it at once to fill
     * the labels and the chart.
     */
    public CustomChartDialog(@NonNull Context context,HeartHistoryVo heartHistoryVo) {
        super(context, R.style.my_dialog);
        mContext = context;
        this.heartHistoryVo = heartHistoryVo;
        initView();
    }


    public CustomChartDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomChartDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //获取自定义布局文件的视图
        root = (LinearLayout) inflater.inflate(R.layout.layout_dialog_chart_custom, null);

        root.findViewById(R.id.btn_cancel).setOnClickListener(btnlistener);

        LineChart heart_chart = (LineChart) root.findViewById(R.id.heart_chart);
        taixinChartManager = new TaixinChartManager(heart_chart, "heart", R.color.white);

        TextView time_txt = (TextView) root.findViewById(R.id.time_txt);
        TextView test_date = (TextView) root.findViewById(R.id.test_date);

        // Duration is parsed and treated as seconds, then shown as mm:ss with any hours dropped.
        // Example: 3725 gives 3725%3600=125, 125/60=2 and 3725%60=5, so the label reads 02:05. A
        // non-numeric duration makes parseInt throw NumberFormatException.
        if (heartHistoryVo != null) {
            int duration = Integer.parseInt(heartHistoryVo.getData().getDuration());
            time_txt.setText("记录时长:"+ new DecimalFormat("00").format(duration%3600/60) + ":"+new DecimalFormat("00").format(duration%60));
            test_date.setText(heartHistoryVo.getCreate_time());
        }
        initChart();

        //定义Dialog布局和参数
        setContentView(root);
        // The root was inflated without a parent, so it only has layout params after
        // setContentView attaches it; reading them earlier would give null. The width is then
        // forced to the full screen width in pixels.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(layoutParams);

        //获取Window中相关数据
        dialogWindow = this.getWindow();

        setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Runs only when the record and its sample list are both non-null; otherwise the chart is left
     * untouched. The x axis and data set are sized to the sample count before any entry is added.
     * Fixed y-axis settings and limit lines at 160 and 110 follow. Each sample then becomes one
     * point whose x value is its list index, so a list of 300 samples fills x values 0 to 299.
     */
    public void initChart() {
        if (heartHistoryVo!=null&&heartHistoryVo.getData().getLineChartDataSet()!=null){
            dataset = heartHistoryVo.getData().getLineChartDataSet();
            taixinChartManager.initXLineChart(dataset.size());
            taixinChartManager.initXLineDataSet("",dataset.size());
            taixinChartManager.setYAxis(200, 60, 8, 10);
            taixinChartManager.setDescription("");
            taixinChartManager.setHightLimitLine(160,"",mContext.getResources().getColor(R.color.limit_line_color),1);
            taixinChartManager.setLowLimitLine(110,"",mContext.getResources().getColor(R.color.limit_line_color),1);
            for (int i = 0 ; i < dataset.size();i++) {
                taixinChartManager.addXEntry(i,dataset.get(i));
            }
        }
    }

    /**
     * Records the position, then shows the dialog.
     */
    public void Show(int position){
        this.position = position;
        show();
    }
}
