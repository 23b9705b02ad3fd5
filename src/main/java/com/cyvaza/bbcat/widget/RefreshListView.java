/*
 * A ListView that loads more data when the user drags upward at the end of the list, using a
 * footer that negative top padding keeps hidden. onTouchEvent records the drag distance, onScroll
 * tracks whether the last data row is fully visible, and onScrollStateChanged combines both once
 * scrolling stops to reveal the footer and call onLoadingMore. isLoadingMore blocks repeat
 * requests until the caller ends the load through changeComplatefooterViewState or hideFooterView.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

/**
 *自定义上拉刷新lIstvIew
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private View footerView;
    private int footerViewHeight;// footerview的高度
    private boolean isLoadingMore = false;// 是否正在加载更多
    private int firstVisibleItemPosition;
    private OnRefreshListener mOnRefershListener;
    private OnpullListener mOnpullListener;
    private ProgressBar pull_to_load_footer_progressbar;
    private TextView pull_to_load_footer_hint_textview;
    private boolean isScrollToBottom;
    /**
     * Drag distance in raw screen pixels from the ACTION_DOWN point; a negative value means the
     * finger moved up.
     */
    int deltaY;
    private boolean isPullEnable=true;//默认开启上拉加载更多功能
    private int mLastMotionY;

    private View headerView;
    private OnMineScrollListener mOnMineScrollListner;
    /**
     * While true, the list asks its parent not to intercept touches, so the list keeps the
     * gesture.
     */
    private boolean bottomFlag;

    public void setOnMineScrollListner(OnMineScrollListener onMineScrollListner) {
        mOnMineScrollListner = onMineScrollListner;
    }

    public RefreshListView(Context context) {
        super(context);
        initFooterView();
        setOnScrollListener(this);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooterView();
        setOnScrollListener(this);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

    }
    private void initFooterView() {
        footerView = View.inflate(getContext(), R.layout.pull_to_load_footer, null);
        pull_to_load_footer_progressbar = (ProgressBar) footerView.findViewById(R.id.pull_to_load_footer_progressbar);
        pull_to_load_footer_hint_textview = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        // measure(0, 0) passes UNSPECIFIED specs, so the footer reports its natural height; a top
        // padding of minus that height collapses it out of sight.
        footerView.measure(0, 0);// 先通知系统去测量
        footerViewHeight = footerView.getMeasuredHeight();// 然后获取测量后的高度
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        addFooterView(footerView, null, false);
    }

    private void initHeaderView() {
        headerView = View.inflate(getContext(), R.layout.pull_to_load_footer, null);
        headerView.measure(0, 0);// 先通知系统去测量
        footerViewHeight = headerView.getMeasuredHeight();// 然后获取测量后的高度
        headerView.setPadding(0, -footerViewHeight, 0, 0);
        addHeaderView(headerView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (bottomFlag) {
            // This is sent again on every intercept pass because a disallow request lasts only for
            // the current gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mLastMotionY changes only here, so deltaY covers the whole drag; e.g. down at
                // 800 and now at 650 gives -150.
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                 deltaY = y - mLastMotionY;
                if (deltaY > 0) {
                    View childAt = getChildAt(0);
                    // Pulling down while the first row sits at the top clears bottomFlag, so later
                    // intercept passes stop asking the parent to stay out.
                    if (childAt != null && getFirstVisiblePosition() == 0) {
                        if (childAt.getTop() >= 0) {
                            bottomFlag = false;
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setBottomFlag(boolean bottomFlag) {
        this.bottomFlag = bottomFlag;
        // Applies the request at once, besides the check made in onInterceptTouchEvent.
        getParent().requestDisallowInterceptTouchEvent(bottomFlag);
    }

    // ========================= AbsListView.OnScrollListener =========================
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 如果滚到最后一行,且当前不是正在加载中
        if (scrollState == SCROLL_STATE_IDLE && deltaY<0 && isScrollToBottom && !isLoadingMore && isPullEnable) {
            // Zero top padding reveals the footer, and setSelection(getCount()) scrolls to it
            // before the listener is asked to load; the deltaY < 0 test requires the last drag to
            // have been upward.
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            changeLoadingfooterViewState();
            setSelection(getCount());// 滚到足部
            if (mOnRefershListener != null) {
                mOnRefershListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll step, so isScrollToBottom is current when the state turns idle.
        this.firstVisibleItemPosition = firstVisibleItem;
        isScrollToBottom = isLastItemVisible();
        if (mOnMineScrollListner != null) {
            mOnMineScrollListner.onScroll(firstVisibleItem, deltaY);
        }
    }

    /**
     * 判断最后一个条目是否完全显示
     *
     * @return
     */
    private boolean isLastItemVisible() {
        // With no adapter, the list counts as being at its end.
        Adapter adapter = getAdapter();
        if (null == adapter) {
            return true;
        }

        int totalItemCount = adapter.getCount();
        int lastVisibleItemPosition = getLastVisiblePosition();
        // 由于footerview 也是一个条目，所以这里-1
        if (lastVisibleItemPosition >= totalItemCount - 1-1) {
            // Example: 10 data rows plus the footer give a count of 11, so positions 9 and up
            // qualify. The last visible child, clamped to the attached children, must end at or
            // above the list's bottom edge.
            final int childIndex = lastVisibleItemPosition - getFirstVisiblePosition();
            final View lastVisibleChild = getChildAt(Math.min(childIndex, getChildCount() - 1));
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= getBottom();
            }
        }
        return false;
    }

    /**
     * 设置上拉加载更多监听事件
     *
     * @param mOnRefershListener
     */
    public void setOnRefreshListener(OnRefreshListener mOnRefershListener) {
        this.mOnRefershListener = mOnRefershListener;
    }

    public void setmOnpullListener(OnpullListener onpullListener) {
        mOnpullListener = onpullListener;
    }

    public interface OnRefreshListener {
        public void onLoadingMore();// 上拉更多数据
    }

    public interface OnpullListener {
        public void onLoadingMore();// 下拉刷新
    }

    /**
     * 当加载玩成后切换状态
     */
    public void changeComplatefooterViewState() {
        // Leaves the footer expanded, so the no-more-content text stays visible, and clears
        // isLoadingMore; only setIsPullEnable(false) stops later pulls from loading again.
        pull_to_load_footer_progressbar.setVisibility(View.GONE);
        pull_to_load_footer_hint_textview.setText("没有更多内容啦");
        isLoadingMore = false;
    }

    public void changeLoadingfooterViewState() {
        pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
        pull_to_load_footer_hint_textview.setText("正在加载中");
        isLoadingMore = true;
    }

    public void hideFooterView() {
        // Collapses the footer with the same negative padding used at creation and allows the next
        // load.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore=false;
    }

    public void hideHeaderView() {
        headerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadingMore=false;
    }

    /****
     * 是否开启上拉加载更多
     * @param pullEnable
     */
    public void setIsPullEnable(boolean pullEnable) {
        // When false, onScrollStateChanged never starts a load; the footer itself is left
        // unchanged.
        isPullEnable = pullEnable;
    }

    public interface OnMineScrollListener {
        void onScroll(int firstVisibleItem, int delt);

        void onScroll(int firstVisibleItem);
    }
}
