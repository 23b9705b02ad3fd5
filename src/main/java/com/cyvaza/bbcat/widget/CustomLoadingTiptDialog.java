/*
 * Shows a full-width message dialog with a cancel button and a reconnect button. Callers can set
 * the text with setMyMessage, or set it and open the dialog in one step with ShowMessage.
 * showReconnect and showCancel hide or reveal the two buttons independently. Touching outside does
 * not close it.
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

import com.cyvaza.bbcat.R;

public class CustomLoadingTiptDialog extends Dialog {

    private Context mContext;
    private Window dialogWindow;

    private LinearLayout root;
    private String massage;

    private TextView btn_cancel;
    private TextView btn_reconnect;

    private TextView tv_dialog_context;

    public OnDeleteClickListener getOnDeleteClickListener() {
        return onDeleteClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    private OnDeleteClickListener onDeleteClickListener;

    /**
     * Pressing the cancel button dismisses the dialog.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_cancel:
                    CustomLoadingTiptDialog.this.dismiss();
                    break;
            }
        }
    };

    public interface OnDeleteClickListener {
        void delete(int position);
    }

    public CustomLoadingTiptDialog(@NonNull Context context) {
        super(context, R.style.my_dialog);
        mContext = context;
        initView();
    }


    public CustomLoadingTiptDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomLoadingTiptDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //获取自定义布局文件的视图
        root = (LinearLayout) inflater.inflate(R.layout.costom_loading_tip_dialog, null);

        // The buttons and the message view are kept in fields because the visibility and message
        // methods change them after construction.
        btn_cancel = (TextView) root.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(btnlistener);

        tv_dialog_context = (TextView) root.findViewById(R.id.tv_dialog_context);

        btn_reconnect = (TextView) root.findViewById(R.id.btn_reconnect);
        btn_reconnect.setOnClickListener(btnlistener);


        //定义Dialog布局和参数
        setContentView(root);
        // The root has layout params only once setContentView has attached it, so reading them
        // earlier would return null. The width is then stretched to the full screen width.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(layoutParams);

        //获取Window中相关数据
        dialogWindow = this.getWindow();

        // Outside touches are ignored, so the message stays on screen until the dialog is
        // dismissed.
        setCanceledOnTouchOutside(false);
    }

    /**
     * True makes the reconnect button visible. False sets it to GONE, so it also gives up its
     * space in the layout instead of leaving a blank slot.
     */
    public void showReconnect(Boolean ischow){
        if (ischow){
            btn_reconnect.setVisibility(View.VISIBLE);
        }else {
            btn_reconnect.setVisibility(View.GONE);
        }
    }
    /**
     * Works like showReconnect, but for the cancel button.
     */
    public void showCancel(Boolean ischow){
        if (ischow){
            btn_cancel.setVisibility(View.VISIBLE);
        }else {
            btn_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the text only; the dialog's visibility is left as it is.
     */
    public void setMyMessage(String mMassage){
        tv_dialog_context.setText(mMassage);
    }

    /**
     * Replaces the message text, then shows the dialog.
     */
    public void ShowMessage(String mMassage){
        tv_dialog_context.setText(mMassage);
        show();
    }
}
