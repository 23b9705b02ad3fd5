/*
 * Acts as its own scroll listener and turns each scroll into a distance y: the hidden part of the
 * first row while row 0 is on top, and an estimate beyond it after that. y sets the alpha of
 * transColor painted on transView and is passed to the listener.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that fades a view (a title bar over it) from clear to a colour as its first row scrolls
 * away, and reports how far it has scrolled.
 */
public class TranslucentListView extends ListView implements AbsListView.OnScrollListener {

    public interface TranslucentChangedListener {
        void onTranslucentChanged(int y);
    }

    private TranslucentChangedListener listener;
    private View transView;
    private int transColor = Color.WHITE;

    public TranslucentListView(Context context) {
        this(context, null);
    }

    public TranslucentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setTranslucentChangedListener(TranslucentChangedListener listener) {
        this.listener = listener;
    }

    public void setTransView(View view) {
        transView = view;
    }

    public void setTransColor(int color) {
        transColor = color;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        // Past the first row the bar is fully coloured.
        int y = firstVisibleItem > 0 ? Math.max(first.getHeight(), 1) * (firstVisibleItem + 1) : -first.getTop();
        if (transView != null) {
            // The fade runs over the row height less the bar's height, e.g. a 300px row and a
            // 100px bar give 200, so y 100 gives alpha 127; while the bar has no height yet, any y
            // of 1 or more is fully opaque.
            int fade = transView.getHeight() > 0 ? Math.max(first.getHeight() - transView.getHeight(), 1) : 1;
            int alpha = Math.min(255, y * 255 / fade);
            transView.setBackgroundColor(Color.argb(alpha, Color.red(transColor), Color.green(transColor), Color.blue(transColor)));
        }
        if (listener != null) {
            listener.onTranslucentChanged(y);
        }
    }
}
