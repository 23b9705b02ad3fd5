/*
 * Builds a bottom-anchored, full-width choice dialog with two options and a cancel control,
 * inflated from layout_sex_dialog_custom. Every constructor calls initView, so the view tree,
 * click wiring and window setup exist before a caller attaches a listener and calls Show. Taps on
 * the two options go to the caller's OnClickListener as 1 or 2 and leave the dialog open, while
 * cancel or a touch outside closes it.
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

public class CustomSexDialogFromBottom extends Dialog {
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
     * Uses R.style.my_dialog as the default theme; the two-argument constructor lets a caller pass
     * another one.
     */
    public CustomSexDialogFromBottom(@NonNull Context context) {
        super(context, R.style.my_dialog);
        mContext = context;
        initView();

    }

    public CustomSexDialogFromBottom(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomSexDialogFromBottom(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    /**
     * setContentView must come before getLayoutParams because the root is inflated with no parent
     * and only gets layout params once the window adds it as content view. Its width is then
     * forced to the screen's pixel width, e.g. 1080 on a 1080-pixel-wide display. Gravity.BOTTOM
     * pins the window to the lower edge of the screen.
     */
    public void initView() {
        root = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_sex_dialog_custom, null);
        TextView button1 = root.findViewById(R.id.button1);
        TextView button2 = root.findViewById(R.id.button2);
        button1.setOnClickListener(btnlistener);
        button2.setOnClickListener(btnlistener);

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
     * One listener serves all three controls and routes by view id; until setOnClickListener is
     * called, option taps do nothing.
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
                case R.id.btn_cancel:
                    CustomSexDialogFromBottom.this.dismiss();
                    break;
            }
        }
    };

    public interface OnClickListener {
        void onClick(int position);
    }

    /**
     * Records the given position, then shows the dialog.
     */
    public void Show(int position) {
        this.position = position;
        show();
    }
}
