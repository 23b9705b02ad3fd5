package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A sample fetal-heart curve of the help pages: one bpm value per second, drawn 40..220 across the
 * whole width with the normal band 110..160 marked. Touching or dragging over it sends message 3005
 * to the handler, obj the 1-based sample under the finger (0 at the left edge), arg1 the curve index.
 */
public class HelpLineView extends View {

	private List<Integer> values = new ArrayList<Integer>();
	private Handler handler;
	private int curveIndex;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint gridPaint = new Paint();

	public HelpLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(2);
		gridPaint.setColor(Color.LTGRAY);
	}

	public void setLineData(List<Integer> values, Handler handler, int curveIndex) {
		this.values = values;
		this.handler = handler;
		this.curveIndex = curveIndex;
		invalidate();
	}

	private float y(int bpm) {
		return getHeight() * (220 - bpm) / 180f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int bpm = 40; bpm <= 220; bpm += 30) {
			canvas.drawLine(0, y(bpm), getWidth(), y(bpm), gridPaint);
		}
		canvas.drawLine(0, y(110), getWidth(), y(110), linePaint);
		canvas.drawLine(0, y(160), getWidth(), y(160), linePaint);
		float step = values.size() > 1 ? getWidth() / (float) (values.size() - 1) : 0;
		for (int i = 1; i < values.size(); i++) {
			canvas.drawLine((i - 1) * step, y(values.get(i - 1)), i * step, y(values.get(i)), linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (handler == null || values.isEmpty() || getWidth() == 0) {
			return false;
		}
		int moment = Math.round(event.getX() / getWidth() * values.size());
		moment = Math.max(0, Math.min(values.size(), moment));
		handler.obtainMessage(3005, curveIndex, 0, moment).sendToTarget();
		return true;
	}
}
