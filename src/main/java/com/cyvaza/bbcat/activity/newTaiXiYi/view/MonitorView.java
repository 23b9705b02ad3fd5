/*
 * Keeps a rolling window of at most MAX samples and draws it as two traces that share the x axis.
 * The sampling thread calls addBeat. addBeat stamps any pending hand mark or toco reset onto the
 * incoming sample, appends it, trims the oldest samples and requests a redraw. onDraw runs on the
 * UI thread and walks the same list under the same lock, so the list object is the state shared by
 * the two threads. addSelfBeat and addTocoReset only raise flags, and the next addBeat consumes
 * them.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvaza.bbcat.activity.newTaiXiYi.util.Listener;

import java.util.LinkedList;

/**
 * The live trace of the monitor: heart rate (50 to 210) in the upper two thirds, toco (0 to 100)
 * below, one sample per 250 ms, newest on the right. Hand-marked fetal movements show as dots and
 * toco resets as lines. Samples are added from the sampling thread.
 */
public class MonitorView extends View {
    /** Four minutes of samples. */
    private static final int MAX = 960;
    /**
     * addBeat, clear and onDraw all lock on this list. A list passed to setDataList becomes both
     * the data and the lock.
     */
    private LinkedList<Listener.TimeData> dataList = new LinkedList<>();
    private boolean selfBeat, tocoReset;
    private final Paint fhrPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tocoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fhrPaint.setColor(Color.RED);
        fhrPaint.setStrokeWidth(3);
        tocoPaint.setColor(Color.BLUE);
        tocoPaint.setStrokeWidth(3);
        markPaint.setColor(Color.rgb(0, 150, 0));
        markPaint.setStrokeWidth(2);
    }

    public void setDataList(LinkedList<Listener.TimeData> dataList) {
        this.dataList = dataList;
    }

    /**
     * Each flag is cleared once it is applied, so several taps before one sample still mark only
     * that sample. Trimming in a loop brings the size down to MAX even if a longer list was
     * installed through setDataList.
     */
    public void addBeat(Listener.TimeData data) {
        synchronized (dataList) {
            if (selfBeat) {
                data.beatZd = 1;
                selfBeat = false;
            }
            if (tocoReset) {
                data.status1 |= 0x10;
                tocoReset = false;
            }
            dataList.add(data);
            while (dataList.size() > MAX) {
                dataList.removeFirst();
            }
        }
        // This uses postInvalidate rather than invalidate because it is called from the sampling
        // thread.
        postInvalidate();
    }

    /** Marks the next sample as a fetal movement tapped by hand. */
    public void addSelfBeat() {
        selfBeat = true;
    }

    /** Marks the next sample as a toco reset. */
    public void addTocoReset() {
        tocoReset = true;
    }

    public void clear() {
        synchronized (dataList) {
            dataList.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The height is split at two thirds: heart rate is drawn above fhrH and toco between fhrH
        // and the bottom. step fits MAX samples across the width, so a 960-px view gives 1 px per
        // sample.
        float w = getWidth(), h = getHeight(), fhrH = h * 2 / 3;
        float step = w / MAX;
        synchronized (dataList) {
            // The start is chosen so the newest sample ends up at the right edge. For example, 240
            // samples on a 960-px view start at x = 720 and are drawn at 720 through 959.
            float x = w - dataList.size() * step;
            Listener.TimeData last = null;
            for (Listener.TimeData d : dataList) {
                if (last != null) {
                    // A segment is drawn only when both ends are in 50..210, so an out-of-range
                    // value leaves a gap in the trace.
                    if (validFhr(last.heartRate) && validFhr(d.heartRate)) {
                        canvas.drawLine(x - step, fhrY(last.heartRate, fhrH), x, fhrY(d.heartRate, fhrH), fhrPaint);
                    }
                    // Toco is always connected, because tocoY clamps every value into range.
                    canvas.drawLine(x - step, tocoY(last.tocoWave, fhrH, h), x, tocoY(d.tocoWave, fhrH, h), tocoPaint);
                }
                if (d.beatZd == 1) {
                    canvas.drawCircle(x, fhrH - 10, 6, markPaint);
                }
                if ((d.status1 & 0x10) != 0) {
                    canvas.drawLine(x, fhrH, x, h, markPaint);
                }
                last = d;
                x += step;
            }
        }
    }

    private static boolean validFhr(int fhr) {
        return fhr >= 50 && fhr <= 210;
    }

    private static float fhrY(int fhr, float height) {
        // Maps 50 to the bottom of the area and 210 to its top. For example, 130 on a 300-px area
        // gives 300 - 80 * 300 / 160 = 150, the middle.
        return height - (fhr - 50) * height / 160f;
    }

    private static float tocoY(int toco, float top, float bottom) {
        // Clamps toco to 0..100, then maps 0 to bottom and 100 to top. For example, top 200,
        // bottom 300 and toco 40 give 300 - 40 * 100 / 100 = 260.
        return bottom - Math.max(0, Math.min(100, toco)) * (bottom - top) / 100f;
    }
}
