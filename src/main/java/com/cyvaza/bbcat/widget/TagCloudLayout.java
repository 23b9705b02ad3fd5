/*
 * Children come from the adapter: fill discards all views and asks the adapter for a new view per
 * position, each with a click handler that reports that position, and it runs again whenever the
 * adapter reports a data change. onMeasure and onLayout walk the children with the same wrapping
 * rule: a child starts a new row when it would pass the right edge, unless it is the first in its
 * row, so a tag wider than the row still gets a row of its own.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays out the adapter's tags in rows, wrapping to a new row when one is full; a tap on a tag
 * reports its position.
 */
public class TagCloudLayout extends ViewGroup {

    public interface TagItemClickListener {
        void itemClick(int position);
    }

    private final int spacing;
    private BaseAdapter adapter;
    private TagItemClickListener listener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, used both between tags and between rows; e.g. density 2 gives 16px.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unregistered first so that its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setItemClickListener(TagItemClickListener listener) {
        this.listener = listener;
    }

    private void fill() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No convertView is passed, so every refill builds new views.
            View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemClick(position);
                    }
                }
            });
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int max = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // x includes the gap after each placed tag, so a tag fits when its own right edge
            // stays within max; e.g. max 300, x 220 and width 90 give 310, which wraps.
            if (x > 0 && x + child.getMeasuredWidth() > max) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Width is always the spec's size; height is the rows, the gaps between them and the
        // padding, limited by resolveSize to what the parent allows.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Here max is the right content edge in this view's coordinates and x starts at the left
        // padding, so the fit test matches onMeasure's, shifted by that padding.
        int max = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > max) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
