/*
 * Shows a full-width message dialog with a single close control, inflated from costom_tip_dialog.
 * Every constructor builds the view through initView, after which ShowMessage sets the text and
 * shows the dialog; the close control or an outside touch dismisses it.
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

public class CustomTiptDialog extends Dialog {
    private LinearLayout root;
    private Context mContext;
    private Window dialogWindow;
    private TextView tv_dialog_context;
    private OnDeleteClickListener onDeleteClickListener;
    private String massage;

    public OnDeleteClickListener getOnDeleteClickListener() {
        return onDeleteClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Defaults to the R.style.my_dialog theme; the other constructors take a theme id or fall back
     * to the platform default.
     */
    public CustomTiptDialog(@NonNull Context context) {
        super(context, R.style.my_dialog);
        mContext = context;
        initView();


    }

    public CustomTiptDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomTiptDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    /**
     * The message view is kept in a field for ShowMessage. The root gets layout params only when
     * setContentView attaches it, so its width is set to the screen's pixel width afterwards.
     */
    public void initView() {
        root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.costom_tip_dialog, null);
        root.findViewById(R.id.btn_cancel).setOnClickListener(btnlistener);
       tv_dialog_context =root.findViewById(R.id.tv_dialog_context);
        setContentView(root);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(params);
        dialogWindow = getWindow();
        setCanceledOnTouchOutside(true);
    }

    /**
     * btn_cancel is the only control wired to this listener, and it just dismisses the dialog.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_cancel:
                    CustomTiptDialog.this.dismiss();
                    break;
            }
        }
    };

    public interface OnDeleteClickListener {
         void delete(int position);
    }
    /**
     * Replaces the message text on each call, so one instance can be reused for different
     * messages.
     */
    public void ShowMessage(String title) {
        tv_dialog_context.setText(title);
        show();
    }

}
