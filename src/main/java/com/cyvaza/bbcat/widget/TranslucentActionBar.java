package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.api.ActionBarClickListener;

/**
 * A title bar that can lie over the content with a clear background (a list fades it in while it
 * scrolls): a left button, the title and a right button.
 */
public class TranslucentActionBar extends LinearLayout {

    public TextView tvTitle;
    private final ImageView ivLeft;
    private final TextView tvLeft;
    private final ImageView ivRight;
    private final TextView tvRight;

    public TranslucentActionBar(Context context) {
        this(context, null);
    }

    public TranslucentActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        ivLeft = new ImageView(context);
        tvLeft = new TextView(context);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(18);
        tvRight = new TextView(context);
        ivRight = new ImageView(context);
        addView(ivLeft, new LayoutParams(height, height));
        addView(tvLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        addView(tvTitle, new LayoutParams(0, height, 1));
        addView(tvRight, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        addView(ivRight, new LayoutParams(height, height));
    }

    /** Sets the title and the two buttons (an icon 0 or a null text hides that part). */
    public void setData(String title, int leftIcon, String leftText, int rightIcon, String rightText, final ActionBarClickListener listener) {
        tvTitle.setText(title);
        show(ivLeft, leftIcon);
        show(ivRight, rightIcon);
        tvLeft.setText(leftText);
        tvLeft.setVisibility(leftText == null ? GONE : VISIBLE);
        tvRight.setText(rightText);
        tvRight.setVisibility(rightText == null ? GONE : VISIBLE);
        OnClickListener left = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        };
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        };
        ivLeft.setOnClickListener(left);
        tvLeft.setOnClickListener(left);
        ivRight.setOnClickListener(right);
        tvRight.setOnClickListener(right);
    }

    private static void show(ImageView view, int icon) {
        view.setVisibility(icon == 0 ? GONE : VISIBLE);
        if (icon != 0) {
            view.setImageResource(icon);
            view.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /** Clear background, the title hidden until the content scrolls under the bar. */
    public void setNeedTranslucent() {
        setBackgroundColor(Color.TRANSPARENT);
        tvTitle.setVisibility(GONE);
    }

    /** Leaves room for the status bar above the bar's content. */
    public void setStatusBarHeight(int height) {
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }
}
