/*
 * Draws a whole recording as a horizontal strip, STEP pixels per sample, with the sample at index
 * pinned under a vertical cursor at the centre. A horizontal drag turns finger travel into whole
 * samples, clamps index to the array and reports index * 250 ms to the listener. setTime goes the
 * other way, turning ms into an index. setDatas resets the position to the first sample. Both
 * drawing and touch handling read index, so it is the one piece of position state.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvaza.bbcat.activity.newTaiXiYi.util.Listener;

/**
 * The trace of a recording with a cursor in the middle at the current position. Dragging moves
 * the recording under the cursor and reports the new position in ms (250 ms per sample).
 */
public class PlaydemoView extends View {

    public interface notifyScrolledListener {
        void notifyScrolled(int time);
    }

    /**
     * Pixels per sample. It is used both for drawing and for turning drag distance into a sample
     * count.
     */
    private static final float STEP = 2f;
    private Listener.TimeData[] datas = new Listener.TimeData[0];
    /**
     * The sample under the cursor.
     */
    private int index;
    private float lastX;
    private notifyScrolledListener listener;
    private final Paint fhrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tocoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint();

    public PlaydemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fhrPaint.setColor(Color.RED);
        fhrPaint.setStrokeWidth(3);
        tocoPaint.setColor(Color.BLUE);
        tocoPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.DKGRAY);
    }

    public void setNotifycrolledListener(notifyScrolledListener listener) {
        this.listener = listener;
    }

    public void setDatas(Listener.TimeData[] datas) {
        this.datas = datas == null ? new Listener.TimeData[0] : datas;
        index = 0;
        invalidate();
    }

    /** Moves the cursor to {@code time} ms. */
    public void setTime(int time) {
        // Integer division drops the remainder, so 1999 ms gives index 7.
        index = time / 250;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag to the left gives a positive count and moves forward in the recording.
                // For example, 9 px left with STEP 2 gives 4 samples. lastX advances only when at
                // least one whole sample is consumed, so slow drags build up until they cross a
                // step.
                int frames = (int) ((lastX - event.getX()) / STEP);
                if (frames != 0 && datas.length > 0) {
                    lastX = event.getX();
                    // Clamps index to 0..length-1, so dragging past either end stops at the first
                    // or last sample.
                    index = Math.max(0, Math.min(datas.length - 1, index + frames));
                    invalidate();
                    if (listener != null) {
                        listener.notifyScrolled(index * 250);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), fhrH = h * 2 / 3, mid = w / 2;
        for (int i = 1; i < datas.length; i++) {
            // Sample i sits (i - index) steps from the centre, which puts index on mid. A segment
            // is skipped when it lies wholly off screen or when either of its samples is null.
            float x = mid + (i - index) * STEP;
            if (x < 0 || x - STEP > w || datas[i] == null || datas[i - 1] == null) {
                continue;
            }
            int a = datas[i - 1].heartRate, b = datas[i].heartRate;
            // Heart rate uses the same 50..210 range and mapping as the live trace. A segment with
            // an out-of-range end is left out.
            if (a >= 50 && a <= 210 && b >= 50 && b <= 210) {
                canvas.drawLine(x - STEP, fhrH - (a - 50) * fhrH / 160f, x, fhrH - (b - 50) * fhrH / 160f, fhrPaint);
            }
            // Toco is scaled so that 0 lands at the bottom and 100 at fhrH.
            canvas.drawLine(x - STEP, h - datas[i - 1].tocoWave * (h - fhrH) / 100f, x, h - datas[i].tocoWave * (h - fhrH) / 100f, tocoPaint);
        }
        canvas.drawLine(mid, 0, mid, h, cursorPaint);
    }
}
