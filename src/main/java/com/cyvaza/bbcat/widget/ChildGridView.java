/*
 * A GridView for use inside a scrolling parent. With more than one child, it reports a touch as
 * handled only for a tap, meaning the up or cancel position exactly equals the down position. On
 * lift it also asks the parent not to intercept.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ChildGridView extends GridView {
    public ChildGridView(Context context) {
        super(context);
    }

    public ChildGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PointF curP = new PointF();
    PointF downP = new PointF();
    boolean istrue;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 1) return super.onTouchEvent(ev);
        curP.x = ev.getX();
        curP.y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = ev.getX();
            downP.y = ev.getY();
            istrue = true;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
            istrue = false;
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // The comparison uses exact float equality, so even a one-pixel drift counts as a move
            // and returns false.
            if (downP.x == curP.x && downP.y == curP.y) {
                istrue = true;
            } else {
                istrue = false;
            }
        }
        super.onTouchEvent(ev);
        return istrue;
    }
}
