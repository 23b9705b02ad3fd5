/*
 * A TextView that shows emoticon text built by GifExpressionUtil and animates it from its own
 * thread. Each insertGif clears the drawables list, then lets GifExpressionUtil refill it with the
 * distinct drawables of the new text, reusing the view's cache across calls. While the view is
 * attached, run() steps every listed drawable one frame per tick and asks for a redraw.
 */
package com.cyvaza.bbcat.widget.giftext;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Text view whose gif emoticons are moved on by a background thread, which runs while the view is
 * attached to a window.
 */
public class GifTextView extends AppCompatTextView implements Runnable {

    /**
     * Static, so it is shared by every instance. destroy() on any view ends the loop of all
     * running threads, and threads of views attached later exit at once.
     */
    public static boolean mRunning = true;
    private Vector<GifDrawalbe> drawables;
    private Context context = null;
    private final int SPEED = 200;
    private Hashtable<String, GifDrawalbe> cache;
    /** The thread that animates this view while it is attached; null once it is detached. */
    private volatile Thread animator;

    public GifTextView(Context context) {
        super(context);

        this.context = context;
        this.drawables = new Vector<GifDrawalbe>();
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.drawables = new Vector<GifDrawalbe>();
        this.cache = new Hashtable<String, GifDrawalbe>();
    }

    /**
     * 插入圖片
     */
    public void insertGif(String text) {

        // Clearing first means run() only steps the emoticons of the current text; the cache still
        // keeps their decoded frames for reuse.
        if (drawables.size() > 0)
            drawables.clear();
        // Only this overload creates the cache when the one-argument constructor left it null.
        if (null == cache)
            cache = new Hashtable<String, GifDrawalbe>();
        setText(GifExpressionUtil.getExpressionString(context, text, cache, drawables));
    }

    public void insertGif(String text, int color, int end) {

        if (drawables.size() > 0)
            drawables.clear();
        setText(GifExpressionUtil.getExpressionString(context, text, cache, drawables, color, end));
    }

    public void insertGif(String text, int color, int start1, int end1, int start2, int end2) {
        if (drawables.size() > 0)
            drawables.clear();
        setText(GifExpressionUtil.getExpressionString(context, text, cache, drawables, color, start1, end1, start2, end2));
    }

    public void insertGif(String text, final int color, final int start, final int end) {
        // A negative start or end leaves the current text unchanged.
        if (start < 0 || end < 0) {
            return;
        }
        if (drawables.size() > 0)
            drawables.clear();
        setText(GifExpressionUtil.getExpressionString(context, text, cache, drawables, color, start, end, null));
    }

    public void insertGif(String text, final int color, final int start, final int end, final OnClickListener onClickListener) {
        if (start < 0 || end < 0) {
            return;
        }
        if (drawables.size() > 0)
            drawables.clear();
        setText(GifExpressionUtil.getExpressionString(context, text, cache, drawables, color, start, end, onClickListener));
        // Lets the ClickableSpan added over start..end receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach gets a new thread; replacing animator makes any older thread fail the check
        // in run() and stop.
        animator = new Thread(this);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing animator ends run()'s loop after its current sleep, since the thread no longer
        // matches it.
        animator = null;
    }

    @Override
    public void run() {
        while (mRunning && animator == Thread.currentThread()) {
            // Frames advance only while the window has focus; otherwise the thread just sleeps.
            if (super.hasWindowFocus()) {
                // Vector methods lock on the vector itself, so holding this lock keeps insertGif
                // from clearing it mid-loop. AnimationDrawable.run() moves each drawable to its
                // next frame, and postInvalidate requests the redraw from this non-UI thread.
                synchronized (drawables) {
                    for (int i = 0; i < drawables.size(); i++) {
                        GifDrawalbe drawable = drawables.get(i);
                        drawable.run();
                    }
                }
                postInvalidate();
            }
            sleep();
        }
    }

    /**
     * 睡眠
     */
    private void sleep() {
        try {
            // The 200 ms SPEED is the tick. Each emoticon moves one frame per tick regardless of
            // its gif delays, so a 10-frame gif loops in about 2 seconds.
            Thread.sleep(SPEED);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    //停止
    public void destroy() {
        mRunning = false;
        drawables.clear();
        drawables = null;
    }

    public interface OnClickListener {
        void OnClick();
    }

}
