/*
 * value is the single piece of state: drags, setDefaultValue and the layout attributes all set it,
 * clamped to minValue..maxValue. Every change goes through report to the listener and is followed
 * by a redraw. Touch input converts the pixels dragged into steps of TICK_SPACE pixels and carries
 * the leftover pixels from one event to the next. onDraw renders only the ticks within half a
 * width of the centre around the current value, with the centre marker drawn on top.
 */
package com.cyvaza.bbcat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvaza.bbcat.R;

/**
 * A horizontal ruler read at its centre line, in tenths of a unit: one tick per tenth, a longer
 * labelled tick per whole unit. Dragging it moves the value within rulerMin..rulerMax (layout
 * attributes, in tenths) and reports each new value to the {@link onScrollListener}.
 */
public class HorizontalRulerView extends View {

    public interface onScrollListener {
        void onScroll(int value);
    }

    /**
     * Pixels between neighbouring ticks; one tick is one tenth of a unit.
     */
    private static final int TICK_SPACE = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int minValue, maxValue, value;
    private int viewWidth;
    private float lastX, dragRest;
    private onScrollListener listener;

    public HorizontalRulerView(Context context) {
        this(context, null);
    }

    public HorizontalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalRulerView);
        minValue = a.getInt(R.styleable.HorizontalRulerView_rulerMin, 0);
        // Without layout attributes the range defaults to 0..2000 tenths, that is 0 to 200 units.
        maxValue = a.getInt(R.styleable.HorizontalRulerView_rulerMax, 2000);
        value = a.getInt(R.styleable.HorizontalRulerView_rulerStart, minValue);
        a.recycle();
        paint.setTextSize(24);
    }

    public void setOnScrollListener(onScrollListener listener) {
        this.listener = listener;
    }

    /** Lays the ruler out for {@code widthPx} and reports the value it shows. */
    public void initView(int widthPx) {
        // A non-zero width given here overrides the view's own width when drawing.
        viewWidth = widthPx;
        report();
        invalidate();
    }

    /** Moves the ruler to {@code tenths} (kept within its range). */
    public void setDefaultValue(int tenths) {
        value = Math.max(minValue, Math.min(maxValue, tenths));
        report();
        invalidate();
    }

    public int getValue() {
        return value;
    }

    private void report() {
        if (listener != null) {
            listener.onScroll(value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragRest = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            // Dragging left shows larger values.
            dragRest += lastX - event.getX();
            lastX = event.getX();
            // The cast truncates toward zero, so leftovers keep their sign. Dragging 30 px left
            // gives 2 steps with 6 px carried; 30 px right gives -2 steps with -6 carried.
            int steps = (int) (dragRest / TICK_SPACE);
            if (steps != 0) {
                dragRest -= steps * TICK_SPACE;
                // The result is clamped, so at either end further dragging changes nothing and
                // reports nothing.
                int next = Math.max(minValue, Math.min(maxValue, value + steps));
                if (next != value) {
                    value = next;
                    report();
                    invalidate();
                }
            }
        }
        // Consumes every event so that the rest of the drag keeps arriving after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = viewWidth > 0 ? viewWidth : getWidth();
        int centre = width / 2, height = getHeight();
        paint.setColor(Color.GRAY);
        // Only ticks that can land on screen are drawn. With a 720 px width the centre is 360, so
        // 31 ticks are drawn on each side of value, trimmed to the range.
        for (int v = Math.max(minValue, value - centre / TICK_SPACE - 1); v <= Math.min(maxValue, value + centre / TICK_SPACE + 1); v++) {
            float x = centre + (v - value) * TICK_SPACE;
            boolean whole = v % 10 == 0;
            // Tick heights are half the view for whole units, 0.35 of it for halves and 0.25
            // otherwise.
            canvas.drawLine(x, 0, x, height * (whole ? 0.5f : v % 5 == 0 ? 0.35f : 0.25f), paint);
            if (whole) {
                String label = String.valueOf(v / 10);
                canvas.drawText(label, x - paint.measureText(label) / 2, height * 0.5f + 28, paint);
            }
        }
        paint.setColor(Color.rgb(0xF6, 0x5E, 0x8D));
        // The marker is drawn last so it sits above the ticks on the centre line.
        canvas.drawRect(centre - 2, 0, centre + 2, height * 0.6f, paint);
    }
}
