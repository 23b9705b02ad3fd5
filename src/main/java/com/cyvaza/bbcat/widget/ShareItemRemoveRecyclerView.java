/*
 * A RecyclerView whose rows can be swiped left to uncover a delete button and then slide open or
 * shut. On ACTION_DOWN, onTouchEvent picks the touched row and records its item_layout, the delete
 * button's width and the adapter position. ACTION_MOVE then scrolls that layout within 0 and that
 * width. ACTION_UP either reports a tap or starts a 200 ms Scroller animation, and computeScroll
 * drives it frame by frame. mDeleteBtnState carries the row's state between these methods: 2 or 1
 * means opening or closing, and becomes 3 or 0 when the animation ends. trs and retrs switch an
 * edit mode in which rows do not slide.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

public class ShareItemRemoveRecyclerView extends RecyclerView {


    private Context mContext;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mLastX;
    private int mLastY;
    private LinearLayout mItemLayout;
    private TextView mDelete;
    /**
     * Width of the delete button, read at ACTION_DOWN; it is the largest scrollX the row may
     * reach. For example, a 180 px button allows offsets 0 to 180.
     */
    private int mMaxLength;

    /**
     * Adapter position of the row touched at ACTION_DOWN; both the row-click and the delete-click
     * callbacks receive it.
     */
    private int mPosition;
    private boolean isItemMoving;
    /**
     * Set when ACTION_UP starts an animation, so that computeScroll advances mDeleteBtnState once
     * after the animation finishes.
     */
    private boolean isStartScroll;


    /**
     * DownX and DownY hold the previous event's position; moveX and moveY add up the absolute
     * travel, which ACTION_UP uses to tell a tap from a drag.
     */
    private float DownX;
    private float DownY;
    private float moveX;
    private float moveY;
    private long currentMS;


    private OnItemClickListener mListener;

    private boolean isDragging;  //表示列表是否处于拖动状态
    private boolean isEditor;    //是否处于编辑状态


    // 0: 正常, 1: 右滑收回中, 2: 左滑展开中, 3: 左滑完全显示
    public int mDeleteBtnState;

    public int getmDeleteBtnState() {
        return mDeleteBtnState;
    }

    public void setmDeleteBtnState(int mDeleteBtnState) {
        this.mDeleteBtnState = mDeleteBtnState;
    }


    public ShareItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ShareItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // A linear interpolator makes the open and close animations run at constant speed.
        mScroller = new Scroller(context, new LinearInterpolator());
        mVelocityTracker = VelocityTracker.obtain();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Every event is fed to the tracker, so the velocity read at ACTION_UP covers the whole
        // gesture.
        mVelocityTracker.addMovement(e);
        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DownX = e.getX();
                DownY = e.getY();
                moveX = 0;
                moveY = 0;
                currentMS = System.currentTimeMillis();   //记录前一次时间
              /*
        如果Item完全划出或者完全收回，依然允许上下滑动
        在左右滑动的过程中不允许上下滚动
         */
                if (mDeleteBtnState == 0) {                                //Item处于正常状态
                    // A row is looked up only when none is open; a touch on empty space returns
                    // false, so the rest of that gesture is not handled here.
                    View childView = findChildViewUnder(x, y);                        //判断是否是点击的当前Item
                    if (childView == null) return false;
                    ViewHolder holder = getChildViewHolder(childView);               //获取当前ViewHolder
                    // Every row must hold an item_layout with an item_delete inside.
                    mItemLayout = (LinearLayout) holder.itemView.findViewById(R.id.item_layout);                //获得当前item中的LinearLayout
                    mPosition = holder.getAdapterPosition();     //获得当前Item位置
                    mDelete = (TextView) mItemLayout.findViewById(R.id.item_delete);
                    mMaxLength = mDelete.getWidth();            //获取删除按钮的宽度

                    //设置点击事件
                    mDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onDeleteClick(mPosition);
                            mItemLayout.scrollTo(0, 0);
                            mDeleteBtnState = 0;
                        }
                    });
                } else {                                        //如果Item已经处于左右滑动未完全收回的状态

                    if (mDeleteBtnState == 3) {   //已经处于左滑完全显示状态
                        //使Item自己实现关闭
                        mScroller.startScroll(mItemLayout.getScrollX(), 0, -mMaxLength, 0, 200);
                        invalidate();
                        mDeleteBtnState = 0;       //将其状态改变
                        /*
                          由于左滑关闭的Item可能不会因为scrollTo而处于RecyclerView的控制区域内
                          所以返回false
                         */
                        return false;
                    }
                    // While a row is still animating (state 1 or 2), a new down is swallowed as
                    // well.
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Travel is added step by step, so moving back and forth counts in full even when
                // the finger returns to where it started.
                moveX += Math.abs(e.getX() - DownX);
                moveY += Math.abs(e.getY() - DownY);
                DownX = e.getX();
                DownY = e.getY();

                // dis_x is positive when the finger moves left, and a positive scrollX shifts the
                // row content left.
                int dis_x = mLastX - x;
                int dis_y = mLastY - y;

                int scrollX = mItemLayout.getScrollX();    //如果移动超出范围，则固定位置，保证和Item的同步移动

                // Only mostly horizontal moves slide the row; vertical moves fall through to super
                // so the list can scroll.
                if (Math.abs(dis_x) > Math.abs(dis_y)) {
                    //当前滑动偏移量加上手指移动量，如果未超范围，则允许滑动
                    if (scrollX + dis_x <= 0) {
                        if (!isEditor) {
                            mItemLayout.scrollTo(0, 0);
                        }
                        mLastX = x;
                        mLastY = y;
                        return true;
                    } else if (scrollX + dis_x >= mMaxLength) {
                        if (!isEditor) {
                            mItemLayout.scrollTo(mMaxLength, 0);
                        }
                        mLastX = x;
                        mLastY = y;
                        return true;
                    }
                    // In edit mode the row stays still, but the event still reaches super.
                    if (!isEditor) {
                        mItemLayout.scrollBy(dis_x, 0);       //滑动Item
                    }
                }

                break;

            case MotionEvent.ACTION_UP:

                long moveTime = System.currentTimeMillis() - currentMS;

                // A gesture counts as a tap only if total travel stays at 10 px or less on both
                // axes.
                if (moveY > 10 || moveX > 10) {
                    isItemMoving = true;
                    if (isEditor) {
                        //编辑状态下拦截事件的转发，防止item_container执行滑动操作
                        return true;
                    }
                } else {
                    isItemMoving = false;
                }

                if (!isItemMoving && null != mListener) {
                    mListener.onItemClick(mItemLayout, mPosition);
                }

                // In edit mode a tap ends here: the row is not settled and super is not called.
                if (isEditor) {
                    return false;
                }

                // Velocity is measured in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);  //设置时间间隔为1000ms
                float xSpeed = mVelocityTracker.getXVelocity();
                float ySpeed = mVelocityTracker.getYVelocity();
                int scroll = mItemLayout.getScrollX();

                int dx;                //当前Item需要自动滑动的距离
                // A fling faster than 100 px/s that is mainly horizontal decides the outcome. A
                // leftward fling opens the row, for example dx = 180 - 60 = 120; a rightward fling
                // closes it with dx = -scroll.
                if (Math.abs(xSpeed) > 100 && Math.abs(xSpeed) > Math.abs(ySpeed)) {

                    if (xSpeed <= -100) {
                        dx = mMaxLength - scroll;
                        mDeleteBtnState = 2;             //将其状态改变
                    } else if (xSpeed > 100) {
                        dx = -scroll;
                        mDeleteBtnState = 1;               //将其状态改变
                    } else {
                        dx = 0;            //不移动
                    }
                } else {
                    // Without a fling, the row settles by position using integer half. With a max
                    // of 180, scroll 90 opens by 90 and scroll 89 closes by -89.
                    if (scroll >= mMaxLength / 2) {
                        dx = mMaxLength - scroll;
                        mDeleteBtnState = 2;
                    } else if (scroll >= mMaxLength / 2)
                        dx = 0;
                    else {
                        dx = -scroll;
                        mDeleteBtnState = 1;
                    }

                }
                // The animation starts from the current offset; computeScroll applies it.
                mScroller.startScroll(scroll, 0, dx, 0, 200);
                isStartScroll = true;

                invalidate();
                // Clearing the tracker starts the next gesture's velocity from scratch.
                mVelocityTracker.clear();

                break;
        }


        // This is the reference point for the next move's dis_x and dis_y.
        mLastX = x;
        mLastY = y;

        return super.onTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        // Called while the view is drawing; each call applies the scroller's current X to the row
        // and invalidates to request the next frame.
        if (mScroller.computeScrollOffset()) {

            mItemLayout.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

            invalidate();
        } else if (isStartScroll) {
            isStartScroll = false;

            if (mDeleteBtnState == 1) {
                mDeleteBtnState = 0;
            } else if (mDeleteBtnState == 2) {
                mDeleteBtnState = 3;
            }
        }

    }

    /**
     * 编辑状态
     */
    public void trs() {

        // Edit mode is only switched on when the list has children.
        if (0 == getChildCount()) {
            return;
        }

        isEditor = true;
    }

    /**
     * 非编辑状态
     */
    public void retrs() {
        int childCount = getChildCount();

        if (childCount == 0) {
            return;
        }

        isEditor = false;

        // Snaps every attached row shut immediately; rows not currently attached are not touched.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.findViewById(R.id.item_layout).scrollTo(0, 0);
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Obtains a new tracker after a detach recycled the old one, so onTouchEvent has a tracker
        // to use.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the tracker; it is obtained again when the view is attached.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            isDragging = true;
        } else {
            isDragging = false;
        }
    }


    /**
     * The listener receives both row taps and delete-button clicks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
