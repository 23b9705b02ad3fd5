package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * The recipe step page's scroll view: a NestedScrollView, so the pager inside scrolls with it.
 */
public class CustomNestScrollView extends NestedScrollView {

    public CustomNestScrollView(Context context) {
        super(context);
    }

    public CustomNestScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
