/*
 * Builds a bottom-anchored, full-width choice dialog with three options and a cancel control,
 * inflated from layout_state_dialog_custom. Each constructor runs initView, so the views, click
 * wiring, window gravity and animation are ready before a caller sets a listener and calls Show.
 * Option taps reach the OnClickListener as 1, 2 or 3 without closing the dialog; the cancel
 * control or an outside touch dismisses it.
 */
package com.cyvaza.bbcat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CustomStateDialogFromBottom extends Dialog {
    private LinearLayout root;
    private Context mContext;
    private Window dialogWindow;
    private OnClickListener onClickListener;
    private int position;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Defaults to R.style.my_dialog; the cancelable constructor instead leaves theming to the
     * platform's default dialog theme.
     */
    public CustomStateDialogFromBottom(@NonNull Context context) {
        super(context, R.style.my_dialog);
        mContext = context;
        initView();
    }

    public CustomStateDialogFromBottom(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomStateDialogFromBottom(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    /**
     * The content view is set first because the parentless inflated root has no layout params
     * until the window attaches it; after that its width is stretched to the display width in
     * pixels. Gravity.BOTTOM anchors the window to the bottom edge, and dialogstyle supplies its
     * enter and exit animations.
     */
    public void initView() {
        root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_state_dialog_custom, null);
        TextView button1 = root.findViewById(R.id.button1);
        TextView button2 = root.findViewById(R.id.button2);
        TextView button3 = root.findViewById(R.id.button3);
        button1.setOnClickListener(btnlistener);
        button2.setOnClickListener(btnlistener);
        button3.setOnClickListener(btnlistener);
        root.findViewById(R.id.btn_cancel).setOnClickListener(btnlistener);
        setContentView(root);

        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(params);
        dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * Maps each button id to its 1-based option number; the null checks mean option taps are
     * ignored until setOnClickListener has been called.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button1:
                    if (onClickListener != null) {
                        onClickListener.onClick(1);
                    }
                    break;
                case R.id.button2:
                    if (onClickListener != null) {
                        onClickListener.onClick(2);
                    }
                    break;
                case R.id.button3:
                    if (onClickListener != null) {
                        onClickListener.onClick(3);
                    }
                    break;
                case R.id.btn_cancel:
                    CustomStateDialogFromBottom.this.dismiss();
                    break;
            }
        }
    };

    /**
     * Receives the tapped option number, from 1 to 3, not a list index.
     */
    public interface OnClickListener {
        void onClick(int position);
    }

    public void Show(int position) {
        this.position = position;
        show();
    }
}
