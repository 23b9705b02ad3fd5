/*
 * Shows a payment sheet anchored to the bottom of the screen, with a service name, a price and a
 * single pay button. Callers register an OnPayClickListener and open the sheet with Show(name,
 * price), which fills both labels before showing. Pressing the pay button calls pay() and leaves
 * closing the sheet to the caller.
 */
package com.cyvaza.bbcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

public class CustomPayDialogFromBottom extends Dialog {

    private Context mContext;
    private Window dialogWindow;

    private LinearLayout root;
    private String massage = "";

    private int position;

    private TextView service_name_txt;
    private TextView price_txt;

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }

    private OnPayClickListener onPayClickListener;

    /**
     * Only the ask button is wired to this listener, so the view id is not checked. With no
     * listener set, a press does nothing.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onPayClickListener!=null){
                onPayClickListener.pay();
            }
        }
    };

    public interface OnPayClickListener {
        void pay();
    }

    public CustomPayDialogFromBottom(@NonNull Context context) {
        super(context, R.style.my_dialog);
        mContext = context;
        initView();
    }


    public CustomPayDialogFromBottom(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    public CustomPayDialogFromBottom(@NonNull Context context, String massage) {
        super(context, R.style.my_dialog);
        mContext = context;
        this.massage = massage;
        initView();
    }

    protected CustomPayDialogFromBottom(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //获取自定义布局文件的视图
        root = (LinearLayout) inflater.inflate(R.layout.layout_dialog_pay_custom, null);

        service_name_txt = (TextView) root.findViewById(R.id.service_name_txt);
        price_txt = (TextView) root.findViewById(R.id.price_txt);

        root.findViewById(R.id.ask_btn).setOnClickListener(btnlistener);

        //定义Dialog布局和参数
        setContentView(root);
        // The root has layout params only after setContentView attaches it; the width is then set
        // to the screen width in pixels.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(layoutParams);

        //获取Window中相关数据
        dialogWindow = this.getWindow();
        // Bottom gravity keeps the sheet on the lower edge of the screen, and touching outside
        // closes it.
        dialogWindow.setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Records the position and shows the sheet without touching the labels, so they keep whatever
     * the last Show(name, price) call set.
     */
    public void Show(int position){
        this.position = position;
        show();
    }

    /**
     * The price is shown with a ¥ prefix, so "99" appears as ¥99. The labels keep their text
     * between showings, and a later call overwrites both.
     */
    public void Show(String service_name_txt,String price_txt){
        this.service_name_txt.setText(service_name_txt);
        this.price_txt.setText("¥"+price_txt);
        show();
    }
}
