/*
 * Draws a live two-pane strip chart on a transparent SurfaceView from the sample lists held in
 * MyTool. When the surface is created, a DrawThread lays out the panes and paints and schedules a
 * Timer task that redraws about once a second, but only after startDrawing clears the paused flag.
 * The upper pane plots firstList values from 40 to 220, with arrow markers for thirdList entries
 * of 1. The lower pane plots secondList as a percentage, and minute grid lines carry clock labels.
 * stopDrawing cancels the timer, and any later surfaceChanged paints one still frame.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.maodu.R;
import com.evbebex.MyTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ShowView extends SurfaceView implements SurfaceHolder.Callback {
	private String tag = "ShowView";
	private DrawThread drawThread;
	private float plotTop = 0f;
	private float lowerPaneHeight = 0f;
	private float paneGap = 0f;
	private int measuredHeight = 0;
	private int measuredWidth = 0;
	private float stepX = 0f;
	/**
	 * Number of newest samples shown per series; plotWidth is split into pointCount - 1 = 600
	 * steps, so the newest sample lands one stepX left of the right edge.
	 */
	private int pointCount = 601;
	public long startTime = 0;
	private int textSize = (int) (MyTool.getVolume() * 10);
	private Paint seriesPaint1 = new Paint();
	private Bitmap arrow;
	private Paint arrowPaint = new Paint();
	private Paint seriesPaint2 = new Paint();
	private Paint labelPaint = new Paint();
	private Paint gridPaint = new Paint();
	private Paint accentPaint = new Paint();
	private Paint borderPaint = new Paint();
	private Paint dashPaint = new Paint();
	private Paint gradientPaint = new Paint();
	private int arrowWidth, arrowHeight;
	private int strokeWidth = (int) (MyTool.getVolume() * 1);
	private int arrowStrokeWidth = (int) (MyTool.getVolume() * 5);
	private int labelTextSize = (int) (MyTool.getVolume() * 10);
	private float leftMargin = 0f;
	private float plotWidth = 0f;
	/**
	 * Top y of the upper pane; a firstList value of 220 maps here, while 40 maps to plotTop.
	 */
	private float gridEndY = (int) (MyTool.getVolume() * 10);
	private boolean started = false;
	private boolean stopped = false;
	private SurfaceHolder holder = null;
	private Canvas canvas;
	/**
	 * Starts true so the timer skips drawing until startDrawing; stopDrawing sets it back.
	 */
	private boolean paused = true;
	private boolean refreshData = false;

	@SuppressLint("NewApi")
	public ShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Puts the surface above the window and makes it translucent, so cleared pixels show the
		// views behind.
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
	}

	@SuppressLint("SimpleDateFormat")
	private void drawChart(Canvas c) {
		// The surface keeps the last frame, so each pass first clears every pixel to transparent;
		// an empty first list leaves the whole chart blank, lower pane included.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		Path fetalPath = new Path();
		Path contractionPath = new Path();
		if (MyTool.firstList.size() == 0) {
			return;
		}
		int fetalSize = MyTool.firstList.size();
		// Index of the oldest sample kept: 700 samples give 700 - 601 = 99.
		int drawStart = 0;
		if (fetalSize <= pointCount) {
			drawStart = 0;
		} else {
			drawStart = fetalSize - pointCount;
		}
		int contractSize = MyTool.secondList.size();
		int contractStart = 0;
		int contractEndIndex = 0;
		if (contractSize <= pointCount) {
			contractStart = 0;
			contractEndIndex = contractSize;
		} else {
			contractStart = contractSize - pointCount;
			contractEndIndex = pointCount;
		}
		int fetalMoveSize = MyTool.thirdList.size();
		int fetalMoveStart = 0;
		if (fetalMoveSize <= pointCount) {
			fetalMoveStart = 0;
		} else {
			fetalMoveStart = fetalMoveSize - pointCount;
		}
		boolean isFirstPoint = true;
		int lastIndex = 0;
		for (int i = drawStart; i < fetalSize; i++) {
			int heartRate = MyTool.firstList.get(i);
			// Values outside 40..220 are skipped, and they also break the line, because the next
			// valid point then sees an index gap greater than 1.
			if (heartRate < 40 || heartRate > 220) {
				// 数据无效
			} else {
				float value = heartRate & 0xff;
				if (value > 220) {
					value = 220;
				}
				float pointY = 0;
				// Linear map from 40..220 onto plotTop..gridEndY: with gridEndY 10 and plotTop
				// 190, a value of 130 gives 10 + 180 / 180 * 90 = 100, the middle.
				pointY = (float) (gridEndY + (double) (plotTop - gridEndY)
						/ (220 - 40) * (220 - value));
				// Right-aligned by age: sample i sits (fetalSize - i) steps left of the right
				// edge.
				float pointX = leftMargin + plotWidth
						- (fetalSize - i) * stepX;
				if (pointX < leftMargin || pointX > (leftMargin + plotWidth)) {
					// 该点不在绘图区域内，则绘制下一点
				} else {
					if (isFirstPoint) {
						// 第一个有效点作为起点
						fetalPath.moveTo(pointX, pointY);
						lastIndex = i;
						isFirstPoint = false;
					}
					int interval = i - lastIndex;
					// Only adjacent valid samples are joined, and only when they differ by less
					// than 25; a jump such as 120 to 150 starts a new subpath instead of drawing a
					// spike. The first point has interval 0 and adds nothing.
					if (interval == 1) {
						if (Math
								.abs((MyTool.firstList.get(i).intValue() & 0xff)
										- (MyTool.firstList.get(lastIndex)
												.intValue() & 0xff)) < 25) {
							fetalPath.lineTo(pointX, pointY);
						} else {
							fetalPath.moveTo(pointX, pointY);
						}
					} else if (interval > 1) {
						fetalPath.moveTo(pointX, pointY);
					}
					lastIndex = i;
				}
			}
		}
		c.drawPath(fetalPath, seriesPaint1);
		for (int i = fetalMoveStart; i < fetalMoveSize; i++) {
			int po = MyTool.thirdList.get(i);
			// Markers use the same right-aligned x rule as the line, with the bitmap centred on x
			// and its bottom edge on plotTop.
			if (po == 1) {
				float tempX = leftMargin + plotWidth
						- (fetalMoveSize - i) * stepX;
				if (tempX < leftMargin || tempX > (leftMargin + plotWidth)) {
					// 该点不在绘图区域内，则绘制下一点
				} else {
					c.drawBitmap(arrow, tempX - ((float) (arrowWidth * 0.5)),
							plotTop - arrowHeight, arrowPaint);
				}
			}
		}
		// Equals the x the loop computes for contractStart, since contractSize - contractStart is
		// contractEndIndex, so the path starts at the first lineTo point.
		float startX = leftMargin + plotWidth - contractEndIndex * stepX;
		if (contractSize > 0) {
			contractionPath.moveTo(
					startX,
					(float) (plotTop + paneGap
							+ lowerPaneHeight
							- lowerPaneHeight
							* (MyTool.secondList.get(contractStart).intValue() * 0.01)));
		}
		for (int i = contractStart; i < contractSize; i++) {
			float x = leftMargin + plotWidth - (contractSize - i) * stepX;
			// Values are read as a percent of the lower pane: 0 sits at its bottom and 100 at its
			// top, plotTop + paneGap.
			contractionPath
					.lineTo(x,
							(float) (plotTop
									+ paneGap
									+ lowerPaneHeight
									- lowerPaneHeight
									* (MyTool.secondList.get(i).intValue() * 0.01)));
		}
		c.drawPath(contractionPath, seriesPaint2);
		// 绘制横坐标
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Path path = new Path();
		// Minutes and leftover seconds of the first list's length; 725 samples give minute 12 and
		// second 5.
		int minute = fetalSize / 60;
		int second = fetalSize % 60;
		int startMin = 0;
		if (minute <= 10) {
			startMin = 0;
		} else {
			// 只显示最新的10分钟数据
			startMin = minute - 10;
		}
		// 在方格条上绘出时间
		for (int i = startMin; i <= minute; i++) {
			// Line i sits at sample index i * 60 of the first list. For 725 samples, i = 12 is 5
			// steps left of the edge, while i = 2 is 605 steps left, beyond leftMargin, and is
			// skipped.
			float tempX = leftMargin + plotWidth
					- ((minute - i) * 60 + second) * stepX;
			if (tempX < leftMargin) {
				// 该点不在绘图区域内，则绘制下一点
			} else {
				// 绘制上方区域的竖线
				path.moveTo(tempX, plotTop);
				path.lineTo(tempX, gridEndY);
				c.drawPath(path, gridPaint);
				// 绘制下方区域的竖线
				path.moveTo(tempX, plotTop + paneGap + lowerPaneHeight);
				path.lineTo(tempX, plotTop + paneGap);
				c.drawPath(path, gridPaint);
				// 绘制方格上画出时间
				long fetalMoveTime = MyTool.startTime + i * 60 * 1000;
				Date date = new Date(fetalMoveTime);
				String time = dateFormat.format(date);
				// The label, MyTool.startTime plus i minutes, is shifted left 5 px per character
				// and placed inside the gap between the panes.
				c.drawText(time, tempX - 5 * time.length(),
						plotTop + (float) 0.8 * paneGap, labelPaint);
			}
		}
	}

	private void initLayout() {
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
		// The upper pane ends at 60% of the height, followed by a 6% gap and a 32% lower pane. For
		// a width of 1000 px, leftMargin is 55, plotWidth is 940 and stepX is 940 / 600 ≈ 1.57.
		leftMargin = (float) (measuredWidth * 0.055);
		plotWidth = (float) (measuredWidth * 0.94);
		plotTop = (float) (measuredHeight * 0.6);
		lowerPaneHeight = (float) (measuredHeight * 0.32);
		paneGap = (float) (measuredHeight * 0.06);
		stepX = plotWidth / (pointCount - 1);
		// Must be decoded before any drawChart call, since the markers use the bitmap and its
		// size.
		arrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		arrowHeight = arrow.getHeight();
		arrowWidth = arrow.getWidth();
		startTime = System.currentTimeMillis();
		{
			seriesPaint1.setColor(Color.RED);
			seriesPaint1.setStrokeWidth(strokeWidth);
			seriesPaint1.setAntiAlias(true);
			seriesPaint1.setDither(true);
			seriesPaint1.setStyle(Paint.Style.STROKE);
		}
		{
			seriesPaint2.setColor(Color.BLUE);
			seriesPaint2.setStrokeWidth(strokeWidth);
			seriesPaint2.setAntiAlias(true);
			seriesPaint2.setDither(true);
			seriesPaint2.setStyle(Paint.Style.STROKE);
		}
		// 设置其他画笔
		accentPaint.setColor(Color.CYAN);
		labelPaint.setColor(Color.BLUE);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(textSize);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);
		gridPaint.setColor(Color.RED);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setColor(Color.BLACK);
		arrowPaint.setAntiAlias(true);
		arrowPaint.setStrokeWidth(arrowStrokeWidth);
		arrowPaint.setTextSize(labelTextSize);
		arrowPaint.setTextAlign(Paint.Align.RIGHT);
		DashPathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 },
				1);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setPathEffect(effects);
		dashPaint.setColor(Color.RED);
		gradientPaint.setColor(getResources().getColor(R.color.gradientcolor));
		// 设置透明度
		gradientPaint.setAlpha(80);
	}

	public void startDrawing() {
		this.started = true;
		this.paused = false;
	}

	/**
	 * Setting paused stops pending timer runs from drawing; join returns quickly because
	 * DrawThread.run only schedules the timer. stopped stays set, so later surfaceChanged calls
	 * paint a still frame.
	 */
	public void stopDrawing() {
		this.stopped = true;
		this.paused = true;
		try {
			if (drawThread != null) {
				drawThread.cancelTimers();
				drawThread.join();
				drawThread = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Repeats the geometry part of initLayout for the new size; the paints and arrow bitmap
		// are kept.
		this.measuredWidth = this.getMeasuredWidth();
		this.measuredHeight = this.getMeasuredHeight();
		this.leftMargin = (float) (this.measuredWidth * 0.055);
		this.plotWidth = (float) (this.measuredWidth * 0.94);
		this.plotTop = (float) (this.measuredHeight * 0.6);
		this.lowerPaneHeight = (float) (this.measuredHeight * 0.32);
		this.paneGap = (float) (this.measuredHeight * 0.06);
		this.stepX = this.plotWidth / (pointCount - 1);
		if (this.holder != null) {
			synchronized (this.holder) {
				// Only after stopDrawing, when no timer draws, is the chart drawn here directly,
				// so a resized surface still shows the data.
				if (stopped && paused) {
					canvas = this.holder.lockCanvas();
					drawChart(canvas);
					this.holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// After surfaceDestroyed or stopDrawing clears the thread, a new surface gets a fresh
		// thread and timer, which stay paused until startDrawing.
		if (drawThread == null) {
			drawThread = new DrawThread(holder);
			drawThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (drawThread != null) {
				drawThread.cancelTimers();
				drawThread.join();
				drawThread = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The constructor runs on the caller's thread and does layout and timer setup; run only hands
	 * the task to the Timer, whose own thread draws.
	 */
	class DrawThread extends Thread {

		private SurfaceHolder holder;
		private Timer timer;
		private TimerTask task;

		public DrawThread(SurfaceHolder holder) {
			this.holder = holder;
			initLayout();
			createTimer();
		}

		public void cancelTimers() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (task != null) {
				task.cancel();
				task = null;
			}
		}

		public void createTimer() {
			task = new TimerTask() {

				@Override
				public void run() {
					if (!ShowView.this.paused) {
						try {
							// Locking the holder keeps this frame from interleaving with the one
							// drawn in surfaceChanged; started is also checked, so nothing is
							// drawn before startDrawing.
							synchronized (holder) {
								canvas = null;
								canvas = holder.lockCanvas(null);
								if (started && canvas != null)
									drawChart(canvas);
							}
						} catch (Exception e) {
						} finally {
							// Posting in finally releases the surface even when drawChart throws;
							// the exception is swallowed, so the timer keeps running.
							if (canvas != null)
								holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			};
			timer = new Timer();
		}

		@Override
		public void run() {
			// First frame after 500 ms, then one every 1000 ms; a cancelled Timer cannot be
			// rescheduled, so each restart needs a new DrawThread.
			timer.schedule(task, 500, 1000);
		}
	}
}
