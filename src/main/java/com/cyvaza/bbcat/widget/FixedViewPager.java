/*
 * A ViewPager whose touch handling can be switched off by a flag.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (setScrollable(false)); tabs still change pages.
 */
public class FixedViewPager extends ViewPager {

    /**
     * The flag is read on every touch, so a change applies from the next gesture.
     */
    private boolean scrollable = true;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag false, neither method passes the event on to ViewPager, so the pager never
        // takes or consumes a drag. setCurrentItem is unaffected, which is how tabs still change
        // pages.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
