/*
 * Shows a modal two-button prompt. Each constructor inflates the layout and wires both buttons to
 * one shared click handler, then a ShowMessage call sets the text and shows the dialog. Presses
 * are forwarded to the listener the caller registers, and without one the buttons do nothing, not
 * even close the dialog.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.widget;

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

import com.cyvaza.bbcat.R;

public class CustomOKCancelTipDialog extends Dialog {
    private LinearLayout root;
    private Window dialogWindow;
    private CustomOKCancelTipDialog customTimesTipDialog;
    private Context mContext;
    private String massage;
    private TextView tv_dialog_context,btn_confirm,btn_off;
    private OnClickListener onClickListener;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public CustomOKCancelTipDialog(@NonNull Context context) {
        super(context, R.style.my_dialog);
        this.mContext=context;
        initView();
    }

    public CustomOKCancelTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext=context;
        initView();
    }

    protected CustomOKCancelTipDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext=context;
        initView();
    }

    /**
     * Called by every constructor, so the views exist as soon as the dialog is constructed.
     */
    public void initView(){
        root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.costom_ok_cancel_tip_dialog, null);
        tv_dialog_context=(TextView)root.findViewById(R.id.tv_dialog_context);
        btn_confirm = (TextView)root.findViewById(R.id.btn_confirm);
        btn_off = (TextView)root.findViewById(R.id.btn_off);
        btn_confirm.setOnClickListener(btnlistener);
        btn_off.setOnClickListener(btnlistener);
        setContentView(root);
        // Read only after setContentView, because the view inflated with a null parent gets its
        // layout params when it is added as content.
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        // Stretches the content to the full display width in pixels, for example 1080 on a display
        // 1080 pixels wide.
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(lp);
        dialogWindow=this.getWindow();
        setCanceledOnTouchOutside(false);
    }



    /**
     * The left label goes to btn_off and the right label to btn_confirm.
     */
    public void ShowMessage(String string,String leftbtnName,String rightbtnName){
        tv_dialog_context.setText(string);
        btn_off.setText(leftbtnName);
        btn_confirm.setText(rightbtnName);
        show();
    }

    /**
     * Keeps whatever button labels the layout or an earlier three-argument call set.
     */
    public void ShowMessage(String string){
        tv_dialog_context.setText(string);
        show();
    }

    private View.OnClickListener btnlistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this handler, so it branches on the view id.
            switch (v.getId()){
                case R.id.btn_confirm:
                    if (onClickListener!=null){
                        // The confirm button reports through cancal, and the dialog is dismissed
                        // only after the callback returns.
                        onClickListener.cancal();
                        dismiss();
                    }
                    break;
                case R.id.btn_off:
                    if (onClickListener!=null){
                        // The off button reports through commitclick.
                        onClickListener.commitclick();
                        dismiss();
                    }
                    break;

            }
        }
    };

    /**
     * Callbacks for the two buttons, with one called for each press.
     */
    public interface OnClickListener{
        void commitclick();
        void cancal();
    }


}
