/*
 * Slides a full-width action sheet up from the bottom of the screen, with one action button and a
 * cancel button. The caller builds it with the action label, registers an OnDeleteClickListener
 * and opens it through Show(position). A press on the action button hands that stored position
 * back to the listener, while cancel dismisses the sheet.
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

public class CustomDialogFromBottom extends Dialog {

    private Context mContext;
    private Window dialogWindow;

    private LinearLayout root;
    private String massage;

    private int position;

    public OnDeleteClickListener getOnDeleteClickListener() {
        return onDeleteClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    private OnDeleteClickListener onDeleteClickListener;

    /**
     * The action button does not dismiss the sheet, so the listener decides whether to close it. A
     * press with no listener set does nothing.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_cancel:
                    CustomDialogFromBottom.this.dismiss();
                    break;
                case R.id.button1:
                    if (onDeleteClickListener!=null){
                        onDeleteClickListener.delete(position);
                    }
                    break;
            }
        }
    };

    public interface OnDeleteClickListener {
        void delete(int position);
    }

    /**
     * The label must be stored before initView, which copies it onto the action button; the other
     * constructors never assign it.
     */
    public CustomDialogFromBottom(@NonNull Context context,String massage) {
        super(context, R.style.my_dialog);
        mContext = context;
        this.massage = massage;
        initView();
    }


    public CustomDialogFromBottom(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected CustomDialogFromBottom(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    public void initView(){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        //获取自定义布局文件的视图
        root = (LinearLayout) inflater.inflate(R.layout.layout_dialog_custom, null);

        TextView  deleteBtn = (TextView) root.findViewById(R.id.button1);
        deleteBtn.setText(massage);
        deleteBtn.setOnClickListener(btnlistener);

        root.findViewById(R.id.btn_cancel).setOnClickListener(btnlistener);

        //定义Dialog布局和参数
        setContentView(root);
        // The root has layout params only after setContentView attaches it, so the width is forced
        // to the screen width at this point.
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(layoutParams);

        //获取Window中相关数据
        dialogWindow = this.getWindow();
        // Bottom gravity pins the window to the lower edge of the screen, and touching outside it
        // closes it.
        dialogWindow.setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);
    }

    /**
     * The position stays until the next Show call, and it is the value the delete callback
     * receives.
     */
    public void Show(int position){
        this.position = position;
        show();
    }
}
