/*
 * Stand-in for UltimateRecyclerView's pull-to-refresh form (old 0.3.x): the list inside the served
 * ultra-ptr PtrFrameLayout, which subclasses give a header and a handler.
 */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class CustomUltimateRecyclerview extends UltimateRecyclerView {

    public PtrFrameLayout mPtrFrameLayout;

    public CustomUltimateRecyclerview(Context context) {
        this(context, null);
    }

    public CustomUltimateRecyclerview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomUltimateRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addContent() {
        Frame frame = new Frame(getContext());
        frame.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frame.finishInflate();
        mPtrFrameLayout = frame;
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Pull-to-refresh through mPtrFrameLayout; it keeps the header shown while refreshing. */
    public void setCustomSwipeToRefresh() {
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!refreshing && mPtrFrameLayout.isRefreshing()) {
            mPtrFrameLayout.refreshComplete();
        }
    }

    /** The frame as if inflated with the list as its content. */
    private static class Frame extends PtrFrameLayout {
        Frame(Context context) {
            super(context);
        }

        void finishInflate() {
            onFinishInflate();
        }
    }
}
