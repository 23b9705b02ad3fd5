/*
 * Stand-in for UltimateRecyclerView (the old 0.3.x form): a RecyclerView in a frame that asks its
 * OnLoadMoreListener for more rows when a scroll down brings the last row into view, once until
 * the rows grow.
 */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UltimateRecyclerView extends FrameLayout {

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public RecyclerView mRecyclerView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private int askedAt = -1;

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                RecyclerView.LayoutManager lm = view.getLayoutManager();
                RecyclerView.Adapter adapter = view.getAdapter();
                // A StaggeredGridLayoutManager never triggers load-more in this stub, while the
                // library's scroll listener also handles staggered grids.
                if (dy <= 0 || !loadMoreEnabled || onLoadMoreListener == null || adapter == null || !(lm instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                if (last >= adapter.getItemCount() - 1 && adapter.getItemCount() != askedAt) {
                    askedAt = adapter.getItemCount();
                    onLoadMoreListener.loadMore(adapter.getItemCount(), last);
                }
            }
        });
        addContent();
    }

    /** Puts the list into this frame; a subclass may wrap it first. */
    protected void addContent() {
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void enableLoadmore() {
        loadMoreEnabled = true;
    }

    /**
     * Does nothing here, while the library shows or hides its swipe-refresh spinner.
     */
    public void setRefreshing(boolean refreshing) {
    }
}
