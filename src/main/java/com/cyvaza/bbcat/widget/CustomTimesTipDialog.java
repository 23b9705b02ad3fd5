/*
 * Shows a full-width two-button prompt with a message, inflated from costom_times_tip_dialog.
 * initView, run by every constructor, keeps the message and button views in fields so the
 * ShowMessage overloads can fill them in just before calling show. Button taps are passed on to
 * the caller's OnClickListener, and the buttons close the dialog only after such a hand-off;
 * touches outside never dismiss it.
 */
package com.cyvaza.bbcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CustomTimesTipDialog extends Dialog {
    private LinearLayout root;
    private Context mContext;
    private Window dialogWindow;
    private TextView tv_dialog_context;
    private TextView btn_off;
    private TextView btn_confirm;
    private OnClickListener onClickListener;
    private String massage;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public CustomTimesTipDialog(@NonNull Context context) {
        super(context, R.style.my_dialog);
        mContext = context;
        initView();


    }

    public CustomTimesTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomTimesTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    /**
     * The views are looked up and stored in fields because ShowMessage writes to them later. The
     * width is forced to the display width only after setContentView, since the window gives the
     * root its layout params at that point.
     */
    public void initView() {
        root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.costom_times_tip_dialog, null);
       tv_dialog_context =root.findViewById(R.id.tv_dialog_context);
        btn_confirm =root.findViewById(R.id.btn_confirm);
        btn_off =root.findViewById(R.id.btn_off);
        btn_confirm.setOnClickListener(btnlistener);
        btn_off.setOnClickListener(btnlistener);

        setContentView(root);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(params);
        dialogWindow = getWindow();
        setCanceledOnTouchOutside(false);
    }

    /**
     * btn_confirm reports through cancal() and btn_off through commitclick(). Both branches
     * dismiss inside the null check, so without a listener neither button closes the dialog.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switch (v.getId()){
              case R.id.btn_confirm:
                  if (onClickListener!=null){
                      onClickListener.cancal();
                      dismiss();
                  }
                  break;
              case R.id.btn_off:
                  if (onClickListener!=null){
                      onClickListener.commitclick();
                      dismiss();
                  }
                  break;
          }
        }
    };

    public interface OnClickListener {
         void commitclick();
         void cancal();
    }
    /**
     * Sets the message, the btn_off label and the btn_confirm label, then shows; e.g.
     * ShowMessage(text, "No", "Yes") labels btn_off No and btn_confirm Yes.
     */
    public void ShowMessage(String title,String btn_leftcontext,String btn_rightcontext) {
        tv_dialog_context.setText(title);
        btn_off.setText(btn_leftcontext);
        btn_confirm.setText(btn_rightcontext);
        show();
    }
    /**
     * Changes only the message, so the buttons keep the layout's labels or those set by an earlier
     * three-argument call.
     */
    public void ShowMessage(String title) {
        tv_dialog_context.setText(title);
        show();
    }

}
