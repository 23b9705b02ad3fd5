/*
 * Swiping is gated by one flag that both touch hooks check before the pager's own handling runs.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can be kept from swiping (setNoScroll(true)); tabs still change pages.
 */
public class NoScrollViewPage extends ViewPager {

    /**
     * Defaults to false, so a new pager swipes normally until setNoScroll(true) is called.
     */
    private boolean noScroll;

    public NoScrollViewPage(Context context) {
        super(context);
    }

    public NoScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set this returns false without calling super, so the pager never takes
        // touches from its children and the event is left unconsumed for the parent.
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
