/*
 * Shows a small drop-down popup with two text options and dims the host Activity's window while
 * the popup is open. Either constructor stores the option texts, applies the base window settings
 * and then calls setContentView(null). That call inflates the layout, hides any option that
 * StringUtils.isNotEmpty rejects, and wires both clicks to the listener followed by dismiss().
 * showAsDropDown(View) animates the Activity window alpha from 1.0 down to mShowAlpha, and
 * dismiss() animates it back to 1.0. The context must be an Activity, because both the inflation
 * and the dimming cast it to one.
 */
package com.cyvaza.bbcat.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.utils.StringUtils;

public class AudioPlayModePopupWindow extends PopupWindow {

    /**
     * This is the Activity that is cast both for its layout inflater and for the window whose
     * alpha is animated.
     */
    public Context context;
    private TextView new_txt;
    private TextView hot_txt;
    private OnItemClickLinstener onItemClickLinstener;
    private String txt1;
    private String txt2;

    public AudioPlayModePopupWindow(Context context) {
        super(context);
        this.context = context;
        initBasePopupWindow();
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        // This constructor never sets txt1 or txt2, so both options are built from null text.
        setContentView(null);
    }

    public AudioPlayModePopupWindow(Context context, String txt1, String txt2) {
        super(context);
        // The texts must be assigned before setContentView(null) below, because that inflation
        // reads them; assigning them later would leave both options built from null.
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.context = context;
        initBasePopupWindow();
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setContentView(null);
    }

    /**
     * 控制背景透明度变化
     */
    private float mShowAlpha = 0.88f;

    public OnItemClickLinstener getOnItemClickLinstener() {
        return onItemClickLinstener;
    }

    public void setOnItemClickLinstener(OnItemClickLinstener onItemClickLinstener) {
        this.onItemClickLinstener = onItemClickLinstener;
    }

    @Override
    public void setContentView(View contentView) {
        // Only a null argument builds the two-option layout; a non-null view goes straight to
        // PopupWindow with no listeners attached.
        if (contentView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            contentView = inflater.inflate(R.layout.layout_popupwindpw, null);
            new_txt = (TextView) contentView.findViewById(R.id.new_txt);
            // The option is hidden but its text is still set, so making it visible later would
            // show txt1 as given.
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
                public void onClick(View view) {
                    if (onItemClickLinstener != null) {
                        onItemClickLinstener.onclickNew();
                    }
                    // The popup closes after every click, whether or not a listener is set, and
                    // that also starts the fade back to full opacity.
                    dismiss();
                }
            });
            hot_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickLinstener != null) {
                        onItemClickLinstener.OnclickHot();
                    }
                    dismiss();
                }
            });
        }
        super.setContentView(contentView);
    }

    /**
     * 初始化PopupWindow
     */
    private void initBasePopupWindow() {
        setAnimationStyle(android.R.style.Animation_Dialog);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let a tap outside the popup or the back key close it through
        // the overridden dismiss(), which restores the alpha.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Only this one-argument overload starts the dimming; other PopupWindow show methods leave
        // the window at full opacity.
        super.showAsDropDown(anchor);
        showAnimator().start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The fade runs after the popup is gone, brightening the Activity from mShowAlpha back to
        // 1.0 over 320 ms.
        dismissAnimator().start();
    }

    /**
     * 隐藏动画
     */
    private ValueAnimator dismissAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mShowAlpha, 1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        valueAnimator.setDuration(320);
        return valueAnimator;
    }

    /**
     * 显示动画
     */
    private ValueAnimator showAnimator() {
        // Animates from 1.0 down to mShowAlpha over 360 ms, writing each interpolated value to the
        // Activity window.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, mShowAlpha);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setWindowBackgroundAlpha(alpha);
            }
        });
        valueAnimator.setDuration(360);
        return valueAnimator;
    }

    /**
     * 设置添加黑色半透明背景
     */
    private void setWindowBackgroundAlpha(float alpha) {
        // Changes the alpha of the whole Activity window rather than the popup, so everything
        // behind the popup fades together.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alpha;
        window.setAttributes(layoutParams);
    }

    /**
     * Callback for the two options: onclickNew fires for the first text view and OnclickHot for
     * the second.
     */
    public interface OnItemClickLinstener {
        void onclickNew();

        void OnclickHot();
    }
}
