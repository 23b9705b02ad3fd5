/*
 * setUrlList rebuilds all children from a copy of the URL list on every call. A single URL gets
 * one picture that the subclass sizes; more URLs go into horizontal rows of three square cells
 * stacked vertically. Subclasses supply the picture loading and the reaction to taps. Every
 * picture made in one call shares one list of views, which is handed to onClickImage together with
 * the tapped index.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures in rows of three. One picture is left to {@link #displayOneImage} to size; unless
 * {@link #setIsShowAll(boolean)} is true at most nine are shown, the ninth with a "+N" text that
 * calls the {@link onClickTextListener}. A tapped picture goes to {@link #onClickImage}.
 */
public abstract class NineGridLayout extends LinearLayout {

    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;
    /**
     * Pixels between cells, both across a row and between rows.
     */
    private static final int SPACING = 6;

    protected Context mContext;
    private boolean mIsShowAll;
    private List<String> mUrlList = new ArrayList<>();
    private onClickTextListener mTextListener;

    public interface onClickTextListener {
        void onClickText();
    }

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
    }

    public void setIsShowAll(boolean isShowAll) {
        mIsShowAll = isShowAll;
    }

    public void setOnClickTextListener(onClickTextListener listener) {
        mTextListener = listener;
    }

    /** The list is copied: callers reuse one list for every row. */
    public void setUrlList(List<String> urlList) {
        // Old children are removed first, so an empty list leaves the layout empty.
        mUrlList = new ArrayList<>(urlList);
        removeAllViews();
        if (mUrlList.isEmpty()) {
            return;
        }
        // Before the first layout the width is 0, so the screen width stands in.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final List<ImageView> imageViews = new ArrayList<>();
        if (mUrlList.size() == 1) {
            RatioImageView imageView = createImageView(0, imageViews);
            addView(imageView);
            // Only when the subclass returns true does the picture get a square of width by width.
            if (displayOneImage(imageView, mUrlList.get(0), width)) {
                setOneImageLayoutParams(imageView, width, width);
            }
            return;
        }
        // For example, twelve URLs with show-all off give 9 cells, so more is 3 and the ninth cell
        // gets "+3".
        int count = mIsShowAll ? mUrlList.size() : Math.min(mUrlList.size(), MAX_COUNT);
        // The two gaps are taken out before dividing: a width of 720 gives cells of (720 - 12) / 3
        // = 236 px.
        int cell = (width - SPACING * (COLUMNS - 1)) / COLUMNS;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(mContext);
                // Each row is one cell tall, and every row after the first gets the spacing above
                // it.
                LayoutParams rowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell);
                rowParams.topMargin = i == 0 ? 0 : SPACING;
                addView(row, rowParams);
            }
            RatioImageView imageView = createImageView(i, imageViews);
            displayImage(imageView, mUrlList.get(i));
            LayoutParams params = new LayoutParams(cell, cell);
            // The first cell of a row has no left gap, so three cells and two gaps fill the width.
            params.leftMargin = i % COLUMNS == 0 ? 0 : SPACING;
            int more = mUrlList.size() - count;
            // more is above zero only when show-all is off and there are over nine URLs, so only
            // the last cell shown can get the overlay.
            if (i == count - 1 && more > 0) {
                FrameLayout frame = new FrameLayout(mContext);
                frame.addView(imageView);
                TextView text = new TextView(mContext);
                text.setText("+" + more);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(0x66000000);
                text.setGravity(Gravity.CENTER);
                // The text covers the whole cell and takes its taps, so that cell's picture click
                // does not fire.
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mTextListener != null) {
                            mTextListener.onClickText();
                        }
                    }
                });
                frame.addView(text, new FrameLayout.LayoutParams(cell, cell));
                row.addView(frame, params);
            } else {
                row.addView(imageView, params);
            }
        }
    }

    private RatioImageView createImageView(final int i, final List<ImageView> imageViews) {
        RatioImageView imageView = new RatioImageView(mContext);
        imageViews.add(imageView);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // i and the views list are captured when the view is made; the URL is read from
                // mUrlList at tap time.
                onClickImage(i, imageViews, mUrlList.get(i), mUrlList);
            }
        });
        return imageView;
    }

    /**
     * Subclasses can override this to size the single picture differently.
     */
    protected void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
        imageView.setLayoutParams(new LayoutParams(width, height));
    }

    /** Shows the only picture; true asks the layout to give it a square of the full width. */
    protected abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    protected abstract void displayImage(RatioImageView imageView, String url);

    protected abstract void onClickImage(int i, List<ImageView> imageList, String url, List<String> urlList);
}
