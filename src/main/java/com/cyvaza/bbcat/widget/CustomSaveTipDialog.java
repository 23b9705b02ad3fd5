/*
 * Shows a message in a full-width dialog with two buttons that report the user's choice to an
 * OnSaveClickListener. Callers register the listener and then open the dialog with ShowMessage.
 * The confirm button calls nosaveClick and the off button calls saveClick, and each button then
 * dismisses the dialog. Touching outside does not close the dialog.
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

public class CustomSaveTipDialog extends Dialog {

    private Context mContext;
    private Window dialogWindow;

    private LinearLayout root;
    private String massage;

    private TextView tv_dialog_context;

    public OnSaveClickListener getOnSaveClickListener() {
        return onSaveClickListener;
    }

    public void setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }

    private OnSaveClickListener onSaveClickListener;

    /**
     * The mapping goes by view id: btn_confirm triggers nosaveClick and btn_off triggers
     * saveClick. Dismissal happens only inside the null checks, so without a listener neither
     * button does anything and the dialog stays open.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    if (onSaveClickListener != null) {
                        onSaveClickListener.nosaveClick();
                        CustomSaveTipDialog.this.dismiss();
                    }
                    break;
                case R.id.btn_off:
                    if (onSaveClickListener != null) {
                        onSaveClickListener.saveClick();
                        CustomSaveTipDialog.this.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Exactly one of these methods is called per button press, just before the dialog dismisses
     * itself.
     */
    public interface OnSaveClickListener {
        void saveClick();

        void nosaveClick();
    }

    public CustomSaveTipDialog(@NonNull Context context) {
        super(context, R.style.my_dialog);
        mContext = context;
        initView();
    }


    public CustomSaveTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomSaveTipDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //获取自定义布局文件的视图
        root = (LinearLayout) inflater.inflate(R.layout.costom_save_tip_dialog, null);

        // The message view is kept in a field because ShowMessage sets its text after
        // construction.
        tv_dialog_context = (TextView) root.findViewById(R.id.tv_dialog_context);

        TextView btn_confirm = (TextView) root.findViewById(R.id.btn_confirm);
        TextView btn_off = (TextView) root.findViewById(R.id.btn_off);
        btn_confirm.setOnClickListener(btnlistener);
        btn_off.setOnClickListener(btnlistener);


        //定义Dialog布局和参数
        setContentView(root);
        // The root gets layout params only once setContentView has attached it, so the full-screen
        // width can only be applied after that call.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(layoutParams);

        //获取Window中相关数据
        dialogWindow = this.getWindow();

        // Outside touches do not close the dialog, so the two buttons are the on-screen way to
        // close it.
        setCanceledOnTouchOutside(false);
    }


    /**
     * Sets the prompt text, then shows the dialog. Call setOnSaveClickListener first, or neither
     * button will respond.
     */
    public void ShowMessage(String mMassage) {
        tv_dialog_context.setText(mMassage);
        show();
    }
}
