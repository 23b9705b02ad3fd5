/*
 * A drop-down popup that offers two text options and dims the host activity window while it is
 * open. Both constructors call setContentView(null), which inflates the layout, hides any option
 * whose label is empty and routes its clicks to the listener before dismissing. showAsDropDown
 * fades the activity window alpha from 1.0 to mShowAlpha, and dismiss animates it back to 1.0. The
 * context must be an Activity, because inflation and dimming both cast it.
 */
package com.cyvaza.bbcat.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.utils.StringUtils;

public class SortPopupWindow extends PopupWindow {
    private TextView new_txt, hot_txt;
    public Context context;
    private OnItemClickLinstener onItemClickLinstener;
    private String txt1;
    private String txt2;
    /**
     * Activity window alpha while the popup is showing: showAnimator animates 1.0 down to 0.88,
     * and dismissAnimator animates 0.88 back up to 1.0.
     */
    private float mShowAlpha = 0.88f;

    public SortPopupWindow(Context context) {
        super(context);
        this.context = context;
        initBasePopupWindow();
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setContentView(null);
    }

    public SortPopupWindow(Context context, String txt1, String txt2) {
        super(context);
        // The labels must be stored before setContentView(null) runs below, since that call reads
        // them to decide which options stay visible.
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.context = context;
        initBasePopupWindow();
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setContentView(null);
    }

    public interface OnItemClickLinstener {
        void onclickNew();

        void OnclickHot();
    }

    public OnItemClickLinstener getOnItemClickLinstener() {
        return onItemClickLinstener;
    }

    public void setOnItemClickLinstener(OnItemClickLinstener onItemClickLinstener) {
        this.onItemClickLinstener = onItemClickLinstener;
    }

    @Override
    public void setContentView(View contentView) {
        // Only a null view gets the default layout and click wiring; a caller-supplied view goes
        // straight to the superclass, so the listener is never invoked for it.
        if (contentView == null) {
            contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_popupwindpw, null);

            new_txt = (TextView) contentView.findViewById(R.id.new_txt);
            // An empty label hides its option with GONE, but the text is still assigned on the
            // following line.
            if (!StringUtils.isNotEmpty(txt1)) {
                new_txt.setVisibility(View.GONE);
            }
            new_txt.setText(txt1);
            hot_txt = (TextView) contentView.findViewById(R.id.hot_txt);
            if (!StringUtils.isNotEmpty(txt2)) {
                hot_txt.setVisibility(View.GONE);
            }
            hot_txt.setText(txt2);


            new_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickLinstener != null) {
                        onItemClickLinstener.onclickNew();
                    }
                    // The popup closes after the callback, and this overridden dismiss also starts
                    // the alpha restore.
                    dismiss();

                }
            });

            hot_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onItemClickLinstener != null) {
                        onItemClickLinstener.OnclickHot();
                    }
                    dismiss();

                }
            });
        }
        super.setContentView(contentView);

    }


    private void initBasePopupWindow() {
        setAnimationStyle(android.R.style.Animation_Dialog);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Both flags are set, so a tap outside the popup can close it.
        setFocusable(true);
    }


    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The fade starts only after the popup is shown and lasts 360 ms.
        showAnimator().start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The popup disappears at once, while the activity window returns to full opacity over the
        // next 320 ms.
        dismissAnimator().start();
    }

    private ValueAnimator dismissAnimator() {
        ValueAnimator anim = ValueAnimator.ofFloat(mShowAlpha, 1.0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        anim.setDuration(320);

        return anim;
    }

    private ValueAnimator showAnimator() {
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, mShowAlpha);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        anim.setDuration(360);

        return anim;
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    private void setWindowBackgroundAlpha(float alpha) {
        // This changes the alpha of the whole activity window, not the popup, by reading its
        // attributes, editing them and writing them back.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

}
