/*
 * Intercepts horizontal drags that start on a row and scrolls that row's content left by up to the
 * width of its last child. Otherwise the list keeps its normal vertical scrolling.
 * onInterceptTouchEvent picks the row on ACTION_DOWN and decides on a move whether the gesture is
 * a slide. After that, onTouchEvent follows the finger and, on release, snaps the row fully open
 * or shut. open remembers the row left open, and a touch on another row closes it first.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list whose rows slide left to show their menu, the last child of the row (the delete
 * button). One row is open at a time; closeMenu() slides it back.
 */
public class SlideRecyclerView extends RecyclerView {
    /**
     * The distance, from the platform's view configuration, that a drag must exceed before it
     * counts as a slide.
     */
    private final int touchSlop;
    private View touched, open;
    private float downX, downY, lastX;
    private boolean sliding;

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void closeMenu() {
        if (open != null) {
            open.scrollTo(0, 0);
            open = null;
        }
    }

    /**
     * Returns zero when the row has fewer than two children, so such a row can only scroll to 0.
     */
    private int menuWidth(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1).getWidth();
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = e.getY();
                sliding = false;
                touched = findChildViewUnder(e.getX(), e.getY());
                // Touching the open row again leaves its menu open, so the user can tap the menu
                // button.
                if (open != null && open != touched) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                // Claims the gesture only once it passes the touch slop and is more horizontal
                // than vertical. From then on, onTouchEvent handles the events.
                if (touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                    sliding = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sliding || touched == null) {
            return super.onTouchEvent(e);
        }
        int max = menuWidth(touched);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Scroll grows as the finger moves left and is clamped to 0..max. For example, a
                // 200-px menu at scroll 150 with an 80-px move left ends at 200.
                int x = (int) (touched.getScrollX() + lastX - e.getX());
                touched.scrollTo(Math.max(0, Math.min(max, x)), 0);
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps at the halfway point. With a 200-px menu, a release at 101 opens and a
                // release at 100 closes.
                boolean opened = touched.getScrollX() > max / 2;
                touched.scrollTo(opened ? max : 0, 0);
                open = opened ? touched : null;
                sliding = false;
                break;
        }
        return true;
    }
}
