/*
 * Wraps the title bar's views, found by id under a root, and exposes chained setters that each
 * show and wire one part. The XML constructor inflates the bar layout into itself and uses itself
 * as root. The Activity constructor looks up a bar already in the activity's content, so
 * setContentView must have run first with a layout that contains that bar.
 */
package com.cyvaza.bbcat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

/**
 * The title bar of a screen (layout {@code layout_title_bar}). Either placed in a layout as this
 * view, or built with {@link #TitleBar(Activity)} over the bar that the activity's layout includes.
 */
public class TitleBar extends RelativeLayout {

    private Activity activity;
    private View bar;
    private ImageView back;
    private TextView title;
    private TextView right;
    private ImageView share;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        // activity stays null when the context is not an Activity, and the no-argument back()
        // relies on it, so pass a listener in that case.
        bind(this, context instanceof Activity ? (Activity) context : null);
    }

    public TitleBar(Activity activity) {
        super(activity);
        // The bar that is found serves as root, so the setters change views in the activity's
        // layout, not in this unattached one.
        bind(activity.findViewById(R.id.title_bar_layout), activity);
    }

    private void bind(View root, Activity activity) {
        this.activity = activity;
        bar = root;
        back = (ImageView) root.findViewById(R.id.title_bar_back);
        title = (TextView) root.findViewById(R.id.title_bar_title);
        right = (TextView) root.findViewById(R.id.title_bar_right);
        share = (ImageView) root.findViewById(R.id.title_bar_share);
    }

    public TitleBar setTitle(String text) {
        title.setText(text);
        return this;
    }

    public String getTitle() {
        return title.getText().toString();
    }


    /** Shows the back arrow, which closes the screen. */
    public TitleBar back() {
        return back(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public TitleBar back(OnClickListener listener) {
        back.setVisibility(VISIBLE);
        back.setOnClickListener(listener);
        return this;
    }

    public TitleBar addBackButton(OnClickListener listener) {
        return back(listener);
    }

    public TitleBar showShare(int drawable, OnClickListener listener) {
        share.setImageResource(drawable);
        share.setVisibility(VISIBLE);
        share.setOnClickListener(listener);
        return this;
    }

    public TitleBar showRight(String text, OnClickListener listener) {
        right.setText(text);
        right.setVisibility(VISIBLE);
        right.setOnClickListener(listener);
        return this;
    }

    /**
     * Changes only the text; unlike showRight it neither shows the view nor sets a click handler.
     */
    public TitleBar setReight(String text) {
        right.setText(text);
        return this;
    }

    public TitleBar setBg(String color) {
        // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it cannot parse.
        bar.setBackgroundColor(Color.parseColor(color));
        return this;
    }
}
