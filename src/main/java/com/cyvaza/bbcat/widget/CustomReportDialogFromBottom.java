/*
 * Builds a bottom sheet with one tappable row per ReportVo, plus a cancel button and an optional
 * extra button. addReport turns the list into rows once, during construction. Show then records a
 * type and a position and toggles the extra button. A tapped row passes its ReportVo, together
 * with those two values, to the OnReportClickListener. Only the list constructor supplies rows;
 * the others leave the row area empty.
 */
package com.cyvaza.bbcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.ReportVo;

import java.util.List;

public class CustomReportDialogFromBottom extends Dialog {

    private Context mContext;
    private Window dialogWindow;

    private LinearLayout root;
    private LinearLayout report_layout;
    /**
     * Set only by the list constructor and read by addReport when the rows are built.
     */
    private List<ReportVo> reportVos;

    /**
     * Written by Show and read when a row is tapped, so a tap reports the values from the most
     * recent Show call.
     */
    private String type;
    private int position;

    private TextView button1;

    public OnReportClickListener getOnReportClickListener() {
        return onReportClickListener;
    }

    public void setOnReportClickListener(OnReportClickListener onReportClickListener) {
        this.onReportClickListener = onReportClickListener;
    }

    private OnReportClickListener onReportClickListener;

    /**
     * Only the cancel id has a case, and it dismisses the sheet.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_cancel:
                    CustomReportDialogFromBottom.this.dismiss();
                    break;
            }
        }
    };

    public interface OnReportClickListener {
        void report(ReportVo value,String type,int position);
    }

    /**
     * The list must be assigned before initView, since initView builds the rows from it right
     * away.
     */
    public CustomReportDialogFromBottom(@NonNull Context context, List<ReportVo> reportVos) {
        super(context, R.style.my_dialog);
        mContext = context;
        this.reportVos = reportVos;
        initView();
    }


    public CustomReportDialogFromBottom(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomReportDialogFromBottom(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //获取自定义布局文件的视图
        root = (LinearLayout) inflater.inflate(R.layout.layout_report_dialog_custom, null);

        // addReport adds its rows to report_layout, so the container has to be looked up before
        // addReport is called.
        report_layout = (LinearLayout) root.findViewById(R.id.report_layout);
        addReport();

        button1 = (TextView) root.findViewById(R.id.button1);

        root.findViewById(R.id.btn_cancel).setOnClickListener(btnlistener);

        //定义Dialog布局和参数
        setContentView(root);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(layoutParams);

        //获取Window中相关数据
        dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Clears the container first, so a repeated call replaces the rows instead of duplicating
     * them; a null list leaves the container as it was inflated. Each row is a centered white text
     * view whose padding and text size come from dimension resources in pixels. The 1-pixel bottom
     * margin leaves a thin gap between rows.
     */
    public void addReport() {
        if (reportVos!=null){
            report_layout.removeAllViews();
            for (final ReportVo reportVo:reportVos){
                TextView textView = new TextView(mContext);
                textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                textView.setTextColor(mContext.getResources().getColor(R.color.black));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0,(int) mContext.getResources().getDimension(R.dimen.dim16),0,(int) mContext.getResources().getDimension(R.dimen.dim16));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.txt12));
                textView.setText(reportVo.getValue());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 1);
                textView.setLayoutParams(layoutParams);
                report_layout.addView(textView);
                // The listener field is read at tap time, so it may be set after the rows are
                // built. Each row passes its own ReportVo through the final loop variable, with
                // type and position as they stand at the moment of the tap.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onReportClickListener!=null){
                            onReportClickListener.report(reportVo,type,position);
                        }
                    }
                });
            }
        }

    }

    /**
     * Only the exact string "1" shows button1; any other value, including null, hides it. Example:
     * Show("2", 5) hides the button, and later row taps report type "2" and position 5.
     */
    public void Show(String type,int postion){
        this.type = type;
        this.position = postion;
        if ("1".equals(type)){
            button1.setVisibility(View.VISIBLE);
        }else {
            button1.setVisibility(View.GONE);
        }
        show();
    }
}
