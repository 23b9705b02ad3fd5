/*
 * Draws a horizontally scrollable chart with two bands. The upper band plots pressure samples on a
 * fixed 40 to 220 scale, together with arrow bitmaps, range lines and annotated event dots. The
 * lower band plots speed values as a 0 to 100 percentage, with annotated marker dots. Callers
 * supply data through setData and the string parsers setSegments, setEvents and setMarkers, each
 * of which replaces its list and calls invalidate. onDraw recomputes the layout from the measured
 * size, and drawChart maps each sample index to x through stepWidth, startIndex and scrollOffset,
 * skipping anything outside the plot; horizontal drags reach scrollBy through a GestureDetector.
 */
package com.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.maodu.R;
import com.evbebex.MyTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TrendChartView extends View {
	/**
	 * Set together by setData; once pressures is non-null, drawChart and scrollBy read all three
	 * arrays, so they must be supplied as a set. Pressures are read unsigned (0 to 255) and speed
	 * values as signed bytes.
	 */
	private byte[] pressures, markerTypes, speedValues;
	private float viewWidth, viewHeight, plotBottom, lowerHeight;
	private float touchX, prevTouchX;
	private float stepWidth;
	private GestureDetector gestureDetector;
	private float topMargin = 10;
	private int textSize = 20;
	private float gap = 0;

	private boolean touching = false, scrolling = false;
	private int strokeWidth = 1;
	/**
	 * Number of samples spanning plotWidth; onDraw divides the width into pointCount - 1 steps, so
	 * the default 601 gives 600 steps.
	 */
	private int pointCount = 601;
	private int speedOffset = 0;
	private String baseTime;
	/**
	 * Seconds field of the time passed to setData; every sample is shifted right by this many
	 * steps so the minute grid lines, which ignore it, line up with whole minutes.
	 */
	private int startIndex = 0;
	private Paint labelPaint = new Paint();
	private Paint curvePaint = new Paint();
	private Paint pressurePaint = new Paint();
	private Paint gridPaint = new Paint();
	private Paint timeLinePaint = new Paint();

	private Paint rangePaint = new Paint();
	private TextPaint textPaint = new TextPaint();
	private Paint dotPaint = new Paint();

	private class Segment {
		int startX;
		int value;
		int endX;
		int code;
		String text;
	}

	private class Marker {
		int type;
		int index;
		int value;
		String label;
	}

	private class Event {
		int kind;
		int x;
		int y;
		int code;
		String text;
	}

	private float leftMargin = 0;
	private float plotWidth = 0;
	/**
	 * Horizontal pan in pixels, kept by scrollBy between 0 and a negative limit; 0 shows the data
	 * from its start.
	 */
	private float scrollOffset = 0;
	private float baseOffset = 0;
	private int tickInterval = 10;

	private ArrayList<Segment> segments = new ArrayList<Segment>();
	private ArrayList<Event> events = new ArrayList<Event>();
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private ArrayList<Event> eventContents = new ArrayList<Event>();
	private ArrayList<Object> each = new ArrayList<Object>();
	/**
	 * Decoded during field initialisation, which runs after super(context), so getResources is
	 * already usable here.
	 */
	private Bitmap arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow);
	/**
	 * The manual arrow's width and height are used to place both arrow bitmaps.
	 */
	private int arrowHeight = arrowBitmap.getHeight();
	private int arrowWidth = arrowBitmap.getWidth();
	private Bitmap autoArrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_auto);

	private void initPaints() {
		pressurePaint.setColor(Color.BLUE);
		pressurePaint.setStrokeWidth(strokeWidth);
		pressurePaint.setAntiAlias(true);
		pressurePaint.setDither(true);
		pressurePaint.setStyle(Paint.Style.STROKE);

		curvePaint.setColor(Color.RED);
		curvePaint.setStrokeWidth(strokeWidth);
		curvePaint.setAntiAlias(true);
		curvePaint.setStyle(Paint.Style.STROKE);

		labelPaint.setColor(Color.BLUE);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(textSize);

		timeLinePaint.setStyle(Paint.Style.STROKE);
		timeLinePaint.setStrokeWidth(0.5f);
		timeLinePaint.setAntiAlias(true);
		timeLinePaint.setColor(Color.RED);

		rangePaint.setStrokeWidth(1.0f);
		rangePaint.setAntiAlias(true);
		rangePaint.setColor(Color.GREEN);

		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setStrokeWidth(1.0f);
		dotPaint.setColor(Color.BLACK);

		// Dash pattern of two pixels drawn, two skipped, used for the minor grid lines.
		DashPathEffect mEffects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setPathEffect(mEffects);
		gridPaint.setColor(Color.argb(100, 255, 0, 0));
	}

	/**
	 * Adds the finger movement from s to e to scrollOffset, then clamps it. The lower bound lets
	 * the last sample reach the right edge: with plotWidth 940, leftMargin 55, stepWidth about
	 * 1.567, 1000 samples and startIndex 0, it is 940 - 55 - 1567 = -682. The upper clamp runs
	 * second, so when the data is shorter than the plot the offset ends at 0.
	 */
	private void scrollBy(float s, float e) {
		scrollOffset += (e - s);
		if (scrollOffset <= plotWidth - leftMargin - (markerTypes.length + startIndex) * stepWidth) {
			scrollOffset = plotWidth - leftMargin - (markerTypes.length + startIndex) * stepWidth;
		}
		if (scrollOffset >= 0) {
			scrollOffset = 0;
		}
		invalidate();
	}

	// y=(out_max- out_min) *(x-x_min)/(x_max-x_min) + out_min
	@SuppressLint("SimpleDateFormat")
	private void drawChart(Canvas canvas) {
		// Items are drawn in this order: pressure curve, arrows, speed curve, grid and time
		// labels, range lines, events, then markers, so later items paint over earlier ones.
		Path pressurePath = new Path();
		Path speedPath = new Path();
		Path timePath = new Path();
		Path timePath2 = new Path();

		if (pressures == null)
			return;
		int arraySize = pressures.length;
		if (arraySize == 0)
			return;
		// stays at arraySize when no visible point is found, so the next loop is skipped
		int pIndex = arraySize;

		// Finds the first sample inside the plot to start the path; values above 220 are clamped
		// first, so only values under 40 are skipped.
		for (int i = 0; i < arraySize; i++) {
			float x = leftMargin + (startIndex + i) * stepWidth + scrollOffset - baseOffset;
			float pressure = pressures[i] & 0xff;
			if (pressure > 220)
				pressure = 220;
			if (x < leftMargin || x > leftMargin + plotWidth || pressure < 40 || pressure > 220)
				continue;
			// Maps 40 to plotBottom and 220 to topMargin linearly; with plotBottom 600 and
			// topMargin 10, a value of 130 gives (590*40 + 600*180 - 590*130) / 180 = 305, midway
			// between them.
			float y = (plotBottom - topMargin) * 40 + plotBottom * 180 - (plotBottom - topMargin) * pressure;
			y /= 180;
			pressurePath.moveTo(x, y);
			pIndex = i;
			break;
		}
		// A jump of 25 or more from the previous sample starts a new subpath instead of joining,
		// so 130 followed by 160 leaves a gap. The comparison always uses the immediately
		// preceding sample, even when that one was not drawn.
		for (int i = pIndex + 1; i < arraySize; i++) {
			float x = leftMargin + (startIndex + i) * stepWidth + scrollOffset - baseOffset;
			if (x < leftMargin || x > leftMargin + plotWidth)
				continue;

			float rawp = pressures[i] & 0xFF;
			float prep = pressures[i - 1] & 0xFF;
			if (rawp > 220)
				rawp = 220;
			if (prep > 220)
				prep = 220;
			if (rawp >= 40 && rawp <= 220) {
				float y = (plotBottom - topMargin) * 40 + plotBottom * 180 - (plotBottom - topMargin) * rawp;
				y /= 180;
				if (Math.abs(rawp - prep) < 25)
					pressurePath.lineTo(x, y);
				else
					pressurePath.moveTo(x, y);
			}
		}
		// The pressure curve is stroked with the red paint.
		canvas.drawPath(pressurePath, curvePaint);

		// Type 1 draws the arrow bitmap and type 2 the auto arrow, centred on the sample and
		// resting on plotBottom; other values draw nothing.
		for (int i = 0; i < markerTypes.length; i++) {
			if (markerTypes[i] == 1 || markerTypes[i] == 2) {
				float x = leftMargin + (startIndex + i) * stepWidth + scrollOffset - baseOffset;
				if (x < leftMargin || x > leftMargin + plotWidth)
					continue;
				Bitmap b = null;
				if (markerTypes[i] == 1)
					b = arrowBitmap;
				else if (markerTypes[i] == 2) {
					b = autoArrowBitmap;
				} else
					continue;

				canvas.drawBitmap(b, x - (float) (arrowWidth * 0.5), plotBottom - arrowHeight, curvePaint);
			}
		}

		// Finds the first visible speed sample. Values map linearly, so 0 sits at the bottom of
		// the lower band and 100 at its top, plotBottom + gap; if no sample is visible, pIndex
		// ends on the last index.
		for (int i = 0; i < speedValues.length; i++) {
			pIndex = i;
			float x = leftMargin + (startIndex + i) * stepWidth + scrollOffset - baseOffset;
			if (!(x >= leftMargin && x <= (leftMargin + plotWidth)))
				continue;
			speedPath.moveTo(x, (float) (plotBottom + gap + lowerHeight
					- speedValues[pIndex] * lowerHeight * 0.01));
			break;
		}
		// Starts at pIndex itself, so the first lineTo repeats the start point.
		for (int i = pIndex; i < speedValues.length; i++) {
			float x = leftMargin + (startIndex + i) * stepWidth + scrollOffset - baseOffset;
			if (x < leftMargin || x > leftMargin + plotWidth)
				continue;
			speedPath.lineTo(x, (float) (plotBottom + gap + lowerHeight
					- speedValues[speedOffset + i] * lowerHeight * 0.01));
		}
		// Speed is stroked with the blue paint.
		canvas.drawPath(speedPath, pressurePaint);

		// Grid lines fall every 20 steps from leftMargin, without the startIndex shift. Every
		// third one, that is every 60 steps, is solid in both bands and carries a time label; the
		// rest are dashed.
		int tick = (pressures.length + startIndex) / 20;
		for (int i = 0; i <= tick + 1; ++i) {
			float x = leftMargin + i * 20 * stepWidth + scrollOffset - baseOffset;
			if (x < leftMargin || x > leftMargin + plotWidth)
				continue;
			if (i % 3 == 0) {
				canvas.drawLine(x, topMargin, x, plotBottom, timeLinePaint);

				canvas.drawLine(x, plotBottom + gap, x, plotBottom + gap + lowerHeight, timeLinePaint);

				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				long time = 0;
				try {
					time = format.parse(baseTime).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Parsing with HH:mm reads only hours and minutes from baseTime, so "08:15:30"
				// gives 08:15; line i = 3 is then labelled 08:16 and i = 6 is labelled 08:17.
				String label = format.format(time + Math.floor(i / 3) * 60 * 1000);
				// Shifts the text left by five pixels per character to roughly centre it, so a
				// five-character label moves 25 pixels; it sits in the gap between the bands at
				// 70% of its height.
				float tx = x - label.length() * 5;
				canvas.drawText(label, tx, (float) (plotBottom + gap * 0.7), labelPaint);
			} else {
				timePath.reset();
				timePath2.reset();
				timePath.moveTo(x, topMargin);
				timePath.lineTo(x, plotBottom);
				timePath2.moveTo(x, plotBottom + gap);
				timePath2.lineTo(x, plotBottom + gap + lowerHeight);
				canvas.drawPath(timePath, gridPaint);
				canvas.drawPath(timePath2, gridPaint);
			}
		}

		int segmentCount = segments.size();
		if (segmentCount > 0) {
			for (int i = 0; i < segmentCount; ++i) {
				// Each segment is a horizontal line at its value on the upper band's 40 to 220
				// scale, with both ends clamped to the plot edges, drawn only when y lies strictly
				// inside the band.
				float startX = leftMargin + (segments.get(i).startX + startIndex) * stepWidth + scrollOffset - baseOffset;
				float endX = leftMargin + (segments.get(i).endX + startIndex) * stepWidth + scrollOffset - baseOffset;
				float y = (plotBottom - topMargin) * 40 + plotBottom * 180 - (plotBottom - topMargin)* segments.get(i).value;
				y /= 180;
				if (startX <= leftMargin)
					startX = leftMargin;
				if (startX >= leftMargin + plotWidth)
					startX = leftMargin + plotWidth;
				if (endX <= leftMargin)
					endX = leftMargin;
				if (endX >= leftMargin + plotWidth)
					endX = leftMargin + plotWidth;
				
				if (y < plotBottom && y > topMargin)
					canvas.drawLine(startX, y, endX, y, rangePaint);
			}
		}

		int eventCount = events.size();
		if (eventCount > 0) {
			for (int i = 0; i < eventCount; ++i) {
				float x = leftMargin + (events.get(i).x + startIndex) * stepWidth + scrollOffset
						- baseOffset;
				float y = (plotBottom - topMargin) * 40 + plotBottom * 180 - (plotBottom - topMargin)* events.get(i).y;
				y /= 180;
				// Events that fall outside the plot horizontally or outside the upper band
				// vertically are skipped; the dot radius is twice MyTool.getVolume().
				if (x < leftMargin || x > leftMargin + plotWidth || y > plotBottom || y < topMargin)
					continue;
				canvas.drawCircle(x, y, 2 * MyTool.getVolume(), dotPaint);

				// Removes " null" substrings, trims the text and rejoins its lines, dropping blank
				// middle lines because an empty line gets no newline; the result is laid out 300
				// pixels wide.
				String[] v = events.get(i).text.replace(" null", "").trim().split("\n");
				String vvv = "";
				if (v.length == 1)
					vvv = v[0];
				else if (v.length > 1) {
					for (int j = 0; j < v.length; ++j) {
						vvv += (j != v.length - 1 && !v[j].isEmpty()) ? v[j] + "\n" : v[j];
					}
				}
				StaticLayout layout = new StaticLayout(vvv, textPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
				canvas.save();
				// Text exactly "A" is raised 30 pixels above the dot; all other text is raised 80.
				canvas.translate(x, y - (vvv.equals("A") ? 30.f : 80.0f));
				layout.draw(canvas);
				canvas.restore();
			}
		}

		int markerCount = markers.size();
		if (markerCount > 0) {
			for (int i = 0; i < markerCount; ++i) {
				float x = leftMargin + (markers.get(i).index + startIndex) * stepWidth + scrollOffset
						- baseOffset;
				if (x < leftMargin || x > leftMargin + plotWidth)
					continue;
				// The marker value is a percentage of the lower band, the same scale as the speed
				// curve.
				float y = (float) (plotBottom + gap + lowerHeight - lowerHeight * (markers.get(i).value / 100.0));
				canvas.drawCircle(x, y, 2 * MyTool.getVolume(), dotPaint);

				String[] v = markers.get(i).label.replace(" null", "").trim().split("\n");
				String vvv = "";
				if (v.length == 1)
					vvv = v[0];
				else if (v.length > 1) {
					for (int j = 0; j < v.length; ++j) {
						vvv += (j != v.length - 1 && !v[j].isEmpty()) ? v[j] + "\n" : v[j];
					}
				}
				StaticLayout layout = new StaticLayout(vvv, textPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
				canvas.save();
				canvas.translate(x, y - 10.0f);
				layout.draw(canvas);
				canvas.restore();
			}
		}
	}

	public void setDuration(int minutes) {
		// For example, 10 minutes gives 601 points, or 600 steps across the plot width.
		pointCount = minutes * 60 + 1;
	}

	/**
	 * Entries are separated by ';' with fields text,startX,value,endX,code, and entries whose
	 * value is 40 or less are dropped. An entry with fewer than five fields, or with non-numeric
	 * values, throws and leaves the list partly filled.
	 */
	public void setSegments(String segmentsInfo) {
		segments.clear();
		String[] v = segmentsInfo.split(";");
		for (String vv : v) {
			String[] vvv = vv.split(",");
			Segment segment = new Segment();
			if (Integer.valueOf(vvv[2]).intValue() > 40) {
				segment.startX = Integer.valueOf(vvv[1]);
				segment.value = Integer.valueOf(vvv[2]);
				segment.endX = Integer.valueOf(vvv[3]);
				segment.code = Integer.valueOf(vvv[4]);
				segment.text = vvv[0];
				segments.add(segment);
			}
		}
		invalidate();
	}

	/**
	 * Keeps references to the arrays; scrollOffset is reset only when there are more samples than
	 * pointCount.
	 */
	public void setData(byte[] pressures, byte[] markerTypes, byte[] speed, String time) {
		this.markerTypes = markerTypes;
		this.pressures = pressures;
		this.speedValues = speed;
		if (this.pressures.length > pointCount)
			scrollOffset = 0;

		// Takes everything after the first space as the clock time and its last colon field as
		// startIndex, so "day 08:15:30" gives baseTime "08:15:30" and startIndex 30. Without a
		// space, the whole string is used.
		baseTime = time.substring(time.indexOf(" ") + 1);
		startIndex = Integer.valueOf(baseTime.substring(baseTime.lastIndexOf(":") + 1));
		invalidate();
	}

	/**
	 * The first field of each ';'-separated entry is ignored; index and value place the dot, and
	 * fields four to six form the label, skipping any equal to "null". The plain split drops
	 * trailing empty fields, so each entry needs six fields with a non-empty last one.
	 */
	public void setMarkers(String mm) {
		markers.clear();
		String[] v = mm.split(";");
		for (String vv : v) {
			String[] vvv = vv.split(",");
			Marker marker = new Marker();
			marker.index = Integer.valueOf(vvv[1]);
			marker.value = Integer.valueOf(vvv[2]);
			marker.label = vvv[3];
			if (!vvv[4].equals("null"))
				marker.label += ("\n" + vvv[4]);
			if (!vvv[5].equals("null"))
				marker.label += ("\n" + vvv[5]);
			// ========宫缩标注类型========
			if (vvv[3].contains("正常宫缩"))
				marker.type = 31;
			else if (vvv[3].contains("过强宫缩"))
				marker.type = 32;
			else if (vvv[3].contains("过弱宫缩"))
				marker.type = 33;
			markers.add(marker);
		}
		invalidate();
	}

	public void setEvents(String es) {
		// 先清空之前的数据
		events.clear();
		String[] v = es.split(";");
		for (String vv : v) {
			// The -1 limit keeps trailing empty fields, so the checks below find fields four and
			// five even when they are blank.
			String[] vvv = vv.split(",", -1);
			Event event = new Event();
			// Fractional coordinates are floored, so 12.7 becomes 12; x is a sample index and y a
			// value on the 40 to 220 scale.
			event.x = (int) Math.floor(Float.valueOf(vvv[1]));
			event.y = (int) Math.floor(Float.valueOf(vvv[2]));
			event.text = vvv[3];

			// kind and code come from exact matches of the label; any other label keeps 0 for
			// both.
			if (vvv[3].equals("周期加速")) {
				event.kind = 1;
				event.code = 11;
			} else if (vvv[3].equals("非周期加速")) {
				event.kind = 1;
				event.code = 12;
			} else if (vvv[3].equals("A")) {
				event.kind = 1;
				event.code = 13;
			} else if (vvv[3].equals("早发减速")) {
				event.kind = 2;
				event.code = 21;
			} else if (vvv[3].equals("迟发减速")) {
				event.kind = 2;
				event.code = 22;
			} else if (vvv[3].equals("延长减速")) {
				event.kind = 2;
				event.code = 23;
			} else if (vvv[3].equals("轻度变化减速")) {
				event.kind = 2;
				event.code = 24;
			} else if (vvv[3].equals("重度变化减速")) {
				event.kind = 2;
				event.code = 25;
			} else if (vvv[3].equals("早发减速+轻度变化减速")) {
				event.kind = 2;
				event.code = 26;
			} else if (vvv[3].equals("迟发减速+轻度变化减速")) {
				event.kind = 2;
				event.code = 27;
			}
			if (!vvv[4].isEmpty() && !vvv[4].equals("null"))
				event.text += ("\n" + vvv[4]);
			if (!vvv[5].isEmpty() && !vvv[5].equals("null"))
				event.text += ("\n" + vvv[5]);
			events.add(event);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The layout is recomputed on each draw from the measured size: with width 1000,
		// leftMargin is 55 and plotWidth is 940, and the height splits into 60% upper band, 6% gap
		// and 32% lower band.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		leftMargin = (float) (viewWidth * 0.055);
		plotWidth = (float) (viewWidth * 0.94);
		plotBottom = (float) (viewHeight * 0.6);
		lowerHeight = (int) (viewHeight * 0.32);
		gap = (float) (viewHeight * 0.06);

		// With 940 pixels and 601 points, each step is about 1.567 pixels.
		stepWidth = plotWidth / (pointCount - 1);
		drawChart(canvas);
	}

	public TrendChartView(Context context, Handler handler) {
		super(context);
		initPaints();
		// onDown returns true so that the detector keeps receiving the move events that produce
		// onScroll.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				touching = true;
				if (touching)
					prevTouchX = e.getX();
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Moves by the change in x since the previous event, so dragging right raises
				// scrollOffset toward 0 and reveals earlier samples.
				scrolling = true;
				if (touching && scrolling) {
					touchX = e2.getX();
					scrollBy(prevTouchX, touchX);
					prevTouchX = touchX;
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the detector, whose return value tells the view whether the event was
		// consumed.
		return gestureDetector.onTouchEvent(event);
	}
}
