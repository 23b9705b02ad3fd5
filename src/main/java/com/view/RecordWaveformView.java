/*
 * Draws a scrollable chart of heart rate, event markers and a 0–100 volume trace for one monitor
 * record, and can replay it sample by sample with a beat sound. The constructor parses the start
 * time and requests the record; messageHandler receives three Base64 byte arrays and repaints.
 * onDraw sizes the layout once, paints the grid through drawGrid, then calls drawStatic, which is
 * dragged through scrollOffset, or drawPlayback, which scrolls with playIndex. startPlayback runs
 * a Timer that advances playIndex every second and starts PlaybackThread for the sound.
 * stopPlayback or the end of the data cancels the timer and thread and releases the sound objects.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.example.maodu.R;
import com.evbebex.MdCommands;
import com.evbebex.MyTool;
import com.evbebex.SoalSoundManager;
import com.evbebex.WebServiceClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sample n belongs to second startOffset + n after the start minute, so ticks every 20 samples
 * fall on 20-second boundaries and every third one on a whole minute.
 */
public class RecordWaveformView extends View {

	private int viewWidth;
	private int viewHeight;

	private float graphHeight;
	private float volumeHeight;

	private int touchStartX;
	private int touchCurrentX;
	/**
	 * Each byte is read as unsigned through & 0xff, giving 0–255; only 40–220 is drawn, matching
	 * the axis labels.
	 */
	private byte[] heartRateData;
	/**
	 * Per-sample markers: 1 draws arrowBitmap and 2 draws autoArrowBitmap at that sample's x.
	 */
	private byte[] markerData;
	/**
	 * Per-sample volume on a 0–100 scale; the y offset above the volume box bottom is volumeHeight
	 * * value / 100.
	 */
	private byte[] volumeData;

	/**
	 * Horizontal spacing of samples; onDraw sets it to chartWidth / (sampleCount - 1), so 601
	 * samples span the chart exactly, e.g. 920 px / 600 = about 1.53 px.
	 */
	private float pixelsPerSample;
	private float topPadding = 0;
	private float padding = (float) 5.0;

	private int bigTextSize = (int) (10 * MyTool.getVolume());
	private int smallTextSize = bigTextSize;
	private float volumeGap = 0;
	private boolean touchDown = false;
	private boolean touchMoved = false;

	private int timeTextOffset = (int) (10 * MyTool.getVolume());
	private int lineWidth = (int) (1 * MyTool.getVolume());
	/**
	 * Number of samples that fit across the chart; longer records turn on dragging.
	 */
	private int sampleCount = 601;

	/**
	 * Added to the index when drawStatic reads volume samples; it stays 0 in the shown code.
	 */
	private int dataOffset = 0;
	/**
	 * Seconds part of the start time, parsed in the constructor; it shifts every sample right by
	 * that many sample widths.
	 */
	private int startOffset = 0;

	/**
	 * Dragging is honoured only while this is true; it is set when data has more than sampleCount
	 * samples and cleared during playback.
	 */
	private boolean scrollable = false;
	private boolean sizeInitialized = false;

	private boolean playing = false;
	/**
	 * Count of samples revealed so far in playback; the sample at playIndex sits at the right edge
	 * of the chart.
	 */
	private int playIndex = 0;

	private Paint labelPaint = new Paint();
	private Paint subLabelPaint = new Paint();
	private Paint timeTextPaint = new Paint();
	private Paint gridPaint = new Paint();
	private Paint heartRatePaint = new Paint();
	private Paint volumeLinePaint = new Paint();
	private Paint borderPaint = new Paint();
	private Paint zonePaint = new Paint();
	private Paint timeGridPaint = new Paint();
	private boolean layoutReady = false;

	private float leftMargin = 0;
	private float chartWidth = 0;

	private Bitmap arrowBitmap;
	private Bitmap autoArrowBitmap;
	private int arrowHeight, arrowWidth;
	private static int TICK_MESSAGE_ID = 2001;
	/**
	 * Horizontal shift of the static chart in pixels, kept between a negative bound and 0 by
	 * dragScroll.
	 */
	private float scrollOffset = 0;
	
	private SoundPool soundPool;
	private SoalSoundManager soundManager;
	
	/**
	 * Volatile because the Timer thread and the UI thread clear it while PlaybackThread polls it
	 * in its loop.
	 */
	private volatile boolean threadRunning = false;
	private PlaybackThread playbackThread;
	
	private String monitorId;
	private String startTime;
	private String logTag = "RecordLineView";

	/**
	 * Runs on the thread that built the view, so TimerTask ticks are routed here before invalidate
	 * is called.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RecordWaveformView.TICK_MESSAGE_ID) {
				redraw();
			} else if (msg.what == MdCommands.protocolCode) {

				// The list holds Base64 strings in order: heart rate, markers, volume; entries
				// past the third are decoded but not kept.
				Object obj = msg.obj;
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) obj;
				if (list.size() > 1) {

					byte[] buffer;
					for (int i = 0; i < list.size(); i++) {
						buffer = Base64.decode(list.get(i), Base64.DEFAULT);
						if (i == 0) {
							heartRateData = buffer.clone();
						} else if (i == 1) {
							markerData = buffer.clone();
						} else if (i == 2) {
							volumeData = buffer.clone();
						}
					}
					// With more samples than fit across the chart, touch dragging is enabled.
					if (RecordWaveformView.this.heartRateData.length > sampleCount) {
						RecordWaveformView.this.scrollable = true;
					}
					invalidate();
				}
			}
		}
	};

	private void initPaints() {
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Style.STROKE);

		labelPaint.setColor(Color.BLACK);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(smallTextSize);
		labelPaint.setTextAlign(Align.RIGHT);
		subLabelPaint.setColor(Color.BLACK);
		subLabelPaint.setAntiAlias(true);
		subLabelPaint.setTextSize(smallTextSize);

		// Two-pixel dashes with two-pixel gaps, used for grid lines and for the ticks that are not
		// minute marks.
		PathEffect effects = new DashPathEffect(new float[] { 2, 2, 2, 2 }, 1);
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setPathEffect(effects);
		gridPaint.setColor(Color.argb(100, 255, 0, 0));
		gridPaint.setStrokeWidth(1);
		zonePaint.setColor(getResources().getColor(R.color.gradientcolor));
		zonePaint.setAlpha(80);

		volumeLinePaint.setColor(Color.BLUE);
		volumeLinePaint.setStrokeWidth(lineWidth);
		volumeLinePaint.setAntiAlias(true);
		volumeLinePaint.setDither(true);
		volumeLinePaint.setStyle(Style.STROKE);

		heartRatePaint.setColor(Color.RED);
		heartRatePaint.setStrokeWidth(lineWidth);
		heartRatePaint.setAntiAlias(true);
		heartRatePaint.setDither(true);
		heartRatePaint.setStyle(Style.STROKE);
		// The corner radius rounds the joins between heart-rate segments so the line looks smooth.
		final int heartRateSmoothRadius = 10;
		heartRatePaint.setPathEffect(new CornerPathEffect(heartRateSmoothRadius));

		timeTextPaint.setColor(Color.BLUE);
		timeTextPaint.setAntiAlias(true);
		timeTextPaint.setTextSize(bigTextSize);

		timeGridPaint.setStyle(Style.STROKE);
		timeGridPaint.setStrokeWidth(1);
		timeGridPaint.setColor(Color.RED);
	}

	/**
	 * messageHandler is given to the client; its protocolCode branch is what consumes the returned
	 * list of Base64 strings.
	 */
	private void requestData() {

		final String login = MyTool.getAddress();
		WebServiceClient client = new WebServiceClient();
		final ArrayList<String> paramterNameList = new ArrayList<String>();
		paramterNameList.add("UserID");
		paramterNameList.add("MonitorID");
		final ArrayList<String> paramterValueList = new ArrayList<String>();
		paramterValueList.add(login);
		paramterValueList.add(monitorId);
		client.configure(MdCommands.fhr, paramterNameList, paramterValueList, messageHandler);
		client.execute();
	}

	private void redraw() {
		invalidate();
	}

	/**
	 * Stops playback objects and frees sound objects; each field is nulled after use, so calling
	 * it again does nothing more.
	 */
	public void releaseResources() {
		if (playTask != null) {
			playTask.cancel();
			playTask = null;
		}
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		// The flag is cleared before interrupt so PlaybackThread, woken from sleep, sees it false
		// and leaves its loop.
		threadRunning = false;
		if (playbackThread != null) {
			playbackThread.interrupt();
			playbackThread = null;
		}
		// Same lock as PlaybackThread's play call, so soundPool cannot be released between its
		// null check and the play.
		synchronized (this) {
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
		}
		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}
	}

	/**
	 * Adds the finger's movement to scrollOffset and clamps it so the last sample can reach the
	 * right edge but the first never moves past the left. Example: 1200 samples, startOffset 45,
	 * 1.53 px per sample and a 920 px chart give a lower bound of about 920 - 1245 * 1.53 = -985.
	 */
	public void dragScroll(int startX, int currentX) {
		scrollOffset += currentX - startX;
		if (scrollOffset <= chartWidth - (heartRateData.length + startOffset) * pixelsPerSample) {
			scrollOffset = chartWidth - (heartRateData.length + startOffset) * pixelsPerSample;
		}
		// Checked second, so when the data is shorter than the chart and the first bound is
		// positive, the offset still ends at 0.
		if (scrollOffset >= 0) {
			scrollOffset = 0;
		}
		invalidate();
	}

	/**
	 * Begins replay from sample 0, three seconds after the call, then advances one sample per
	 * second; dragging is off until replay ends.
	 */
	public void startPlayback(Context context) {

		// Two streams at most, stream type 3 (AudioManager.STREAM_MUSIC); the loaded clip gets
		// sound ID 1, which PlaybackThread plays.
		soundPool = new SoundPool(2, 3, 100);
		soundPool.load(getContext(), R.raw.musictetet, 0);
		playing = true;
		playIndex = 0;
		scrollable = false;

		invalidate();

		if (playTask != null) {
			playTask.cancel();
			playTask = null;
		}
		if (playTask == null) {
			playTask = new TimerTask() {
				public void run() {
					// Runs on the Timer's thread, so redraws are requested through messageHandler
					// rather than by calling invalidate here.
					if (playIndex < heartRateData.length) {
						playIndex++;

						Message msg = new Message();
						msg.what = TICK_MESSAGE_ID;
						messageHandler.sendMessage(msg);
						if (playbackThread == null) {
							threadRunning = true;
							playbackThread = new PlaybackThread();
							playbackThread.start();
						}
					} else {
						// End of data: the thread, timer and sound are shut down, playIndex is
						// reset, and a last tick repaints the view in static mode.
						threadRunning = false;
						playing = false;
						if (heartRateData.length > sampleCount) {
							scrollable = true;
						}
						if (playbackThread != null) {
							playbackThread.interrupt();
							playbackThread = null;
						}
						playIndex = 0;
						this.cancel();
						Timer timer = playTimer;
						if (timer != null) {
							timer.cancel();
						}
						playTimer = null;
						synchronized (RecordWaveformView.this) {
							if (soundPool != null) {
								soundPool.stop(1);
								soundPool.release();
							}
						}
						if (soundManager != null) {
							soundManager.stop();
							soundManager.release();
						}
						messageHandler.sendEmptyMessage(TICK_MESSAGE_ID);
					}
				}
			};
		}
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		if (playTimer == null) {
			playTimer = new Timer();
			// First tick after 3000 ms, then every 1000 ms, so each sample stands for one second
			// of the time labels.
			playTimer.schedule(playTask, 3000, 1000);
		}
	}

	/**
	 * Turns replay off and hands clean-up to releaseResources, which repeats the timer and thread
	 * cancellation and also frees the sound objects.
	 */
	@SuppressLint("HandlerLeak")
	public void stopPlayback() {

		if (heartRateData.length > sampleCount) {
			scrollable = true;
		}
		playing = false;
		if (playTask != null) {
			playTask.cancel();
			playTask = null;
		}
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		threadRunning = false;
		if (playbackThread != null) {
			playbackThread.interrupt();
			playbackThread = null;
		}
		releaseResources();
		invalidate();
	}

	/**
	 * Only the first call has effect; onDraw recomputes the margins, chart width and
	 * pixelsPerSample on its first draw, so those values replace these.
	 */
	public void setLayoutSize(int width, int height) {

		if (!sizeInitialized) {
			this.viewWidth = width;
			this.viewHeight = height;

			leftMargin = (float) (viewWidth * 0.055);
			chartWidth = (float) (viewWidth * 0.92);
			// Parsed as (chartWidth / sampleCount) - 1.
			pixelsPerSample = chartWidth / sampleCount - 1;

			sizeInitialized = true;
		}
	}

	private Timer playTimer;
	private TimerTask playTask;

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Done once, on the first draw, from the measured size: 60% of the usable height goes to
		// heart rate, 6% to the gap and 32% to volume.
		if (!layoutReady) {
			viewWidth = getMeasuredWidth();
			viewHeight = getMeasuredHeight();

			leftMargin = (float) (viewWidth * 0.055);
			chartWidth = (float) (viewWidth * 0.92);
			graphHeight = (float) ((viewHeight - topPadding - padding) * 0.60);
			volumeHeight = (float) ((viewHeight - topPadding - padding) * 0.32);
			volumeGap = (float) ((viewHeight - topPadding - padding) * 0.06);

			pixelsPerSample = chartWidth / (sampleCount - 1);

			layoutReady = true;
		}
		// The grid is painted every frame because drawGrid also clears the canvas to white.
		drawGrid(canvas);

		if (!playing) {
			drawStatic(canvas);
		} else {
			drawPlayback(canvas);
		}

	}

	/**
	 * startTime is split on ';'; its first part must end in two digits (seconds) and must contain
	 * a space and a colon, which the tick labels rely on.
	 */
	public RecordWaveformView(Context context, String id, String startTime) {

		super(context);

		this.monitorId = id;
		this.arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		this.autoArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_auto);
		arrowHeight = arrowBitmap.getHeight();
		arrowWidth = arrowBitmap.getWidth();

		this.startTime = startTime;
		String[] arr = this.startTime.split(";");
		// The last two characters become startOffset, e.g. a first part ending in "45" gives 45.
		this.startOffset = Integer.valueOf(arr[0].substring(arr[0].length() - 2, arr[0].length()));

		initPaints();
		// The data arrives later through messageHandler; until then drawStatic returns early
		// because heartRateData is null.
		requestData();
	}

	/**
	 * Clears to white and draws both boxes with labels and dashed lines; a shaded band is drawn
	 * from graphHeight * 60/180 to 110/180 below the top, which on this 220–40 scale covers 160
	 * down to 110.
	 */
	private void drawGrid(Canvas canvas) {

		canvas.drawColor(Color.WHITE);

		// HEART AXIS GRID
		canvas.drawRect(new Rect((int) (leftMargin), (int) (topPadding + padding), (int) (chartWidth + leftMargin),
				(int) (topPadding + padding + graphHeight)), borderPaint);

		canvas.drawText("220", leftMargin - 10, topPadding + padding + MyTool.getVolume() * 8, labelPaint);

		// Nine labels 200 down to 40, each graphHeight / 9 lower, so each step is 20 on the
		// 180-wide scale.
		for (int i = 1; i < 10; i++) {
			canvas.drawText("" + (220 - i * 20), leftMargin - 10, topPadding + padding + i * (graphHeight / 9) + 5, labelPaint);
		}

		Path linePath = new Path();
		for (int j = 1; j < 9; j++) {
			linePath.reset();
			linePath.moveTo(leftMargin, topPadding + padding + (graphHeight / 9) * j);
			linePath.lineTo(chartWidth + leftMargin, (topPadding + padding) + j * (graphHeight / 9));
			canvas.drawPath(linePath, gridPaint);
		}

		// ZONE
		canvas.drawRect(new Rect((int) leftMargin, (int) (topPadding + padding + graphHeight * (110 - 50) / (220 - 40)),
				(int) (chartWidth + leftMargin), (int) (topPadding + padding + graphHeight * (220 - 110) / (220 - 40))), zonePaint);

		// VOLUME AXIS
		canvas.drawRect(new Rect((int) leftMargin, (int) (topPadding + padding + graphHeight + volumeGap), (int) (chartWidth + leftMargin),
				(int) (topPadding + padding + graphHeight + volumeGap + volumeHeight)), borderPaint);

		canvas.drawText("100", leftMargin - 10, topPadding + padding + graphHeight + volumeGap + 5, labelPaint);

		// Labels 80 down to 0 every volumeHeight / 5, so each step is 20 units of volume.
		for (int i = 1; i <= 5; i++) {
			canvas.drawText("" + (100 - i * 20), leftMargin - 10, topPadding + padding + graphHeight + volumeGap + i * (volumeHeight / 5) + 5,
					labelPaint);
		}

		Path line = new Path();
		for (int j = 1; j < 5; j++) {
			line.reset();
			line.moveTo(leftMargin, topPadding + padding + graphHeight + volumeGap + (volumeHeight / 5) * j);
			line.lineTo(chartWidth + leftMargin, (topPadding + padding + graphHeight + volumeGap) + j * (volumeHeight / 5));
			canvas.drawPath(line, gridPaint);
		}
	}

	/**
	 * Positions every sample relative to playIndex: x = right edge - (playIndex - i) *
	 * pixelsPerSample, so newer samples enter from the right and older ones slide left and are
	 * dropped past the left margin.
	 */
	@SuppressLint("SimpleDateFormat")
	private void drawPlayback(Canvas canvas) {

		Path heartRatePath = new Path();
		Path volumePath = new Path();
		Path timeTickPath = new Path();
		Path timeTickVolumnePath = new Path();

		// heart rate
		boolean isFirst = true;
		int lastPostion = 0;
		float x = 0;
		float y = 0;
		for (int i = 0; i < heartRateData.length; i++) {
			if ((heartRateData[i] & 0xff) < 40 || (heartRateData[i] & 0xff) > 220)
				continue;
			// Maps 220 to the top of the box and 40 to its bottom: y = top + graphHeight * (220 -
			// v) / 180, e.g. graphHeight 360 and v 130 give 180 px below the top.
			y = (topPadding + padding) * 180 + graphHeight * 220 - graphHeight * (heartRateData[i] & 0xff);
			y = y / 180;
			x = (chartWidth + leftMargin) - playIndex * pixelsPerSample + i * pixelsPerSample;
			// 超出绘制区域时，不绘制
			if (x < leftMargin || x > leftMargin + chartWidth) {
				continue;
			}
			if (isFirst) {
				heartRatePath.moveTo(x, y);
				lastPostion = i;
				isFirst = false;
			}

			// A segment joins only adjacent drawn samples that differ by under 25; a jump or a
			// skipped sample starts a new subpath instead.
			if (i - lastPostion == 1) {
				if (Math.abs((heartRateData[i] & 0xff) - (heartRateData[lastPostion] & 0xff)) < 25) {
					heartRatePath.lineTo(x, y);
				} else {
					heartRatePath.moveTo(x, y);
				}
			} else if (i - lastPostion > 1) {
				heartRatePath.moveTo(x, y);
			}
			lastPostion = i;

		}
		canvas.drawPath(heartRatePath, heartRatePaint);

		// 绘制箭头
		for (int i = 0; i < markerData.length; i++) {
			if ((markerData[i] & 0xff) == 1 || (markerData[i] & 0xff) == 2) {
				x = (chartWidth + leftMargin) - playIndex * pixelsPerSample + i * pixelsPerSample;
				// 超出绘制区域时，不绘制
				if (x < leftMargin || x > leftMargin + chartWidth) {
					continue;
				}
				// Bitmaps are centred on the sample and rest on the bottom edge of the heart-rate
				// box.
				Bitmap bitmap = ((markerData[i] & 0xff) == 1) ? arrowBitmap : autoArrowBitmap;
				canvas.drawBitmap(bitmap, x - (float) (arrowWidth * 0.5), topPadding + padding + graphHeight - arrowHeight, heartRatePaint);
			}
		}

		// volumn line
		float x1 = (chartWidth + leftMargin) - playIndex * pixelsPerSample;
		// The volume path starts from sample 0 with x clamped into the chart, so the line begins
		// at the left edge once that sample has scrolled off.
		float y1 = (topPadding + padding + graphHeight + volumeGap + volumeHeight) - (float) ((volumeHeight * (volumeData[0] & 0xff)) * 0.01);
		if (x1 > chartWidth + leftMargin) {
			x1 = chartWidth + leftMargin;
		}
		if (x1 < leftMargin) {
			x1 = leftMargin;
		}
		volumePath.moveTo(x1, y1);
		for (int j = 1; j < volumeData.length; j++) {
			x1 = (chartWidth + leftMargin) - playIndex * pixelsPerSample + j * pixelsPerSample;
			// 超出绘制区域时，不绘制
			if (x1 < leftMargin || x1 > leftMargin + chartWidth) {
				continue;
			}
			y1 = (topPadding + padding + graphHeight + volumeGap + volumeHeight) - (float) ((volumeHeight * (volumeData[j] & 0xff)) * 0.01);
			volumePath.lineTo(x1, y1);
		}
		canvas.drawPath(volumePath, volumeLinePaint);

		// time tick
		int scale = 20;
		// Ticks are 20 samples apart; count covers every tick up to the current sample counting
		// the startOffset seconds.
		int count = (playIndex + startOffset) / scale;
		for (int k = 0; k <= count; k++) {
			float startX = chartWidth + leftMargin;
			int tickSecond = k * scale;
			float firstTickX = startX + tickSecond * pixelsPerSample;
			// Tick k lands on sample 20k - startOffset; e.g. startOffset 45 puts the k = 3 minute
			// mark on sample 15.
			float currentTickX = firstTickX - playIndex * pixelsPerSample - startOffset * pixelsPerSample;
			if (currentTickX < leftMargin || currentTickX > leftMargin + chartWidth) {
				continue;
			}
			timeTickPath.reset();
			timeTickVolumnePath.reset();
			timeTickPath.moveTo(currentTickX, topPadding + padding);
			timeTickPath.lineTo(currentTickX, topPadding + padding + graphHeight);

			timeTickVolumnePath.moveTo(currentTickX, topPadding + padding + graphHeight + volumeGap);
			timeTickVolumnePath.lineTo(currentTickX, topPadding + padding + graphHeight + volumeGap + volumeHeight);

			// every third tick is a labelled minute mark
			if (k % 3 == 0) {
				// Solid red lines and an HH:mm label for minute marks; other ticks use the dashed
				// grid paint.
				canvas.drawPath(timeTickPath, this.timeGridPaint);
				canvas.drawPath(timeTickVolumnePath, this.timeGridPaint);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				long time = 0;
				try {
					// Takes the text between the first space and the last colon as HH:mm, so the
					// label is the start minute plus tickSecond seconds.
					time = sdf.parse(startTime.substring(startTime.indexOf(" ") + 1, startTime.lastIndexOf(":"))).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String text = sdf.format(time + tickSecond * 1000);
				canvas.drawText(text, currentTickX - text.length() * 5, topPadding + padding + graphHeight + timeTextOffset, timeTextPaint);
			} else {
				canvas.drawPath(timeTickPath, this.gridPaint);
				canvas.drawPath(timeTickVolumnePath, this.gridPaint);
			}
		}
	}

	/**
	 * Draws the full record shifted by scrollOffset, with sample n at left margin + (startOffset +
	 * n) * pixelsPerSample; only points inside the chart are added to paths.
	 */
	@SuppressLint("SimpleDateFormat")
	private void drawStatic(Canvas canvas) {

		Path heartRatePath = new Path();
		Path volumePath = new Path();

		Path timeTickPath = new Path();
		Path timeTickVolumnePath = new Path();

		// Returns before any drawing while the requested data has not yet arrived.
		if (this.heartRateData == null) {
			return;
		}

		int len = heartRateData.length;

		int starti = len;
		// Finds the first sample inside the chart with a value of at least 40 and starts the path
		// there; starti remains len if none exists, so the next loop adds nothing.
		for (int n = 0; n < len; n++) {
			float x = (startOffset + n) * pixelsPerSample + leftMargin + scrollOffset;
			float v = (float) (this.heartRateData[n] & 0xff);
			// Values above 220 are clamped to 220 and drawn at the top, so only values below 40
			// are skipped.
			v = v > 220 ? 220 : v;
			if (x >= leftMargin && x <= leftMargin + chartWidth) {
				if (v < 40 || v > 220) {
					continue;
				}
				// y = graphHeight + (graphHeight - padding) * (40 - v) / 180: 40 sits on the box
				// bottom, 220 at padding; e.g. graphHeight 360, padding 5 and v 130 give 182.5.
				heartRatePath.moveTo(x, ((graphHeight - padding) * 40 + graphHeight * 180 - (graphHeight - padding) * v) / 180);
				starti = n;
				break;
			}
		}

		for (int i = starti + 1; i < len; i++) {

			float currentx = (startOffset + i) * pixelsPerSample + leftMargin + scrollOffset;
			// 超出绘制区域时，不绘制
			if (currentx < leftMargin || currentx > leftMargin + chartWidth) {
				continue;
			}

			float currentv = (this.heartRateData[i] & 0xff);
			currentv = currentv > 220 ? 220 : currentv;
			// Compared with the raw previous sample, not the last drawn one, so a sample after a
			// skipped low value usually differs by 25 or more and starts a new subpath.
			float prev = (this.heartRateData[i - 1] & 0xff);
			prev = prev > 220 ? 220 : prev;

			float y;
			if (currentv < 40 || currentv > 220) {
				continue;
			}

			// Same mapping as the starting point; a difference of 25 or more from the previous
			// sample moves instead of drawing a line.
			y = ((graphHeight - padding) * 40 + graphHeight * 180 - (graphHeight - padding) * currentv) / 180;
			// 如果大于最大差值,不绘制
			if (Math.abs(currentv - prev) >= 25) {
				heartRatePath.moveTo(currentx, y);
			} else {
				heartRatePath.lineTo(currentx, y);
			}
		}
		
		canvas.drawPath(heartRatePath, this.heartRatePaint);

		// marker
		canvas.save();
		// Marker bytes are compared directly here, since the values 1 and 2 are the same signed or
		// unsigned.
		for (int i = 0; i < this.markerData.length; i++) {
			if (this.markerData[i] == 1 || this.markerData[i] == 2) {
				float x = (startOffset + i) * pixelsPerSample + leftMargin + this.scrollOffset;
				// 超出绘制区域时，不绘制
				if (x < leftMargin || x > leftMargin + chartWidth) {
					continue;
				}
				Bitmap bitmap = this.markerData[i] == 1 ? arrowBitmap : autoArrowBitmap;
				canvas.drawBitmap(bitmap, x - (float) (arrowWidth * 0.5), topPadding + padding + graphHeight - arrowHeight, heartRatePaint);
			}
		}

		// volume
		starti = 0;
		// The first visible volume sample becomes the path start; starti remains 0 when none is
		// visible.
		for (int n = 0; n < this.volumeData.length; n++) {
			float x1 = (startOffset + n) * pixelsPerSample + leftMargin + this.scrollOffset;
			if (x1 >= leftMargin && x1 <= leftMargin + chartWidth) {
				float y1 = (topPadding + padding + graphHeight + volumeGap + volumeHeight)
						- (float) ((volumeHeight * volumeData[n]) * 0.01);
				volumePath.moveTo(x1, y1);
				starti = n;
				break;
			}
		}

		// Starts at starti again, so the first lineTo goes to the point just moved to.
		for (int i = starti; i < this.volumeData.length; i++) {

			float currentx = (startOffset + i) * pixelsPerSample + leftMargin + this.scrollOffset;
			// 排除超出绘制区域的情况
			if (currentx < leftMargin || currentx > leftMargin + chartWidth) {
				continue;
			}
			float y;
			y = (topPadding + padding + graphHeight + volumeGap + volumeHeight)
					- (float) ((volumeHeight * (this.volumeData[this.dataOffset + i])) * 0.01);
			volumePath.lineTo(currentx, y);

		}
		
		canvas.drawPath(volumePath, this.volumeLinePaint);

		// time tick
		canvas.save();
		// One extra tick past count is tried, since the sample positions are shifted right by
		// startOffset.
		int count = (this.heartRateData.length + startOffset) / 20;
		for (int k = 0; k <= (count + 1); k++) {
			float startX = leftMargin;
			int tickSecond = k * 20;
			// Ticks count seconds from the start minute, so tick k sits on sample 20k -
			// startOffset, the same as in drawPlayback.
			float firstTickX = startX + tickSecond * pixelsPerSample + this.scrollOffset;
			float currentTickX = firstTickX;

			// 排除超出绘制区域的情况
			if (currentTickX < leftMargin || currentTickX > leftMargin + chartWidth) {
				continue;
			}

			timeTickPath.reset();
			timeTickVolumnePath.reset();
			timeTickPath.moveTo(currentTickX, topPadding + padding);
			timeTickPath.lineTo(currentTickX, topPadding + padding + graphHeight);

			timeTickVolumnePath.moveTo(currentTickX, topPadding + padding + graphHeight + volumeGap);
			timeTickVolumnePath.lineTo(currentTickX, topPadding + padding + graphHeight + volumeGap + volumeHeight);

			// every third tick is a labelled minute mark
			if (k % 3 == 0) {
				canvas.drawPath(timeTickPath, timeGridPaint);
				canvas.drawPath(timeTickVolumnePath, timeGridPaint);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				long time = 0 ;
				// Takes the second space-separated field and cuts it at its last colon to get
				// HH:mm, e.g. hh:mm:ss becomes hh:mm.
				String hourstr = this.startTime.split(" ")[1];
				hourstr = hourstr.substring(0, hourstr.lastIndexOf(":"));
				try {
					time = sdf.parse(hourstr).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The parsed minute plus the tick's seconds is formatted back as HH:mm, so minute
				// marks read consecutive minutes.
				String text = sdf.format(time + tickSecond * 1000);

				canvas.drawText(text, currentTickX - text.length() * 5, topPadding + padding + graphHeight + timeTextOffset, timeTextPaint);
				canvas.save();
			} else {
				canvas.drawPath(timeTickPath, gridPaint);
				canvas.drawPath(timeTickVolumnePath, gridPaint);
			}
		}
	}

	/**
	 * Each move drags by the distance since the previous move event, then makes that point the new
	 * start, so deltas add up in scrollOffset.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int touchX = (int) event.getX();
		if (scrollable) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDown = true;
				if (touchDown) {
					touchStartX = touchX;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchDown = false;
				touchMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoved = true;
				if (touchDown && touchMoved) {
					touchCurrentX = touchX;
					dragScroll(touchStartX, touchCurrentX);
					touchStartX = touchCurrentX;
				}
				break;
			}
		}
		// Returns true even when not scrollable, so the view keeps getting the rest of the
		// gesture.
		return true;
	}

	/**
	 * Plays the beat sound at intervals taken from the most recently revealed heart-rate sample,
	 * polling threadRunning and playIndex set by the Timer thread.
	 */
	public class PlaybackThread extends Thread {

		boolean running = true;
		int beatCount = 0;
		float beatDuration = 0;

		@Override
		public void run() {

			super.run();
			while (threadRunning) {

				// Nothing is played before the first sample is revealed or on the last index; the
				// loop simply checks again.
				if (playIndex == 0 || playIndex == (heartRateData.length - 1)) {
					continue;
				}

				// playIndex - 1 is the newest revealed sample, because the timer increments
				// playIndex before the thread runs.
				long value = heartRateData[playIndex - 1] & 0xff;
				long delay = 0;

				// A value of 0 would divide by zero below, so a fixed 500 ms delay is used.
				if (value == 0) {
					delay = 500;
				} else {
					// One beat lasts 60 / value seconds, shortened by 40 ms; e.g. 120 gives 0.5 -
					// 0.04 = 0.46 s, a 460 ms sleep.
					beatDuration = (float) (60.0 / value);
					delay = (long) (1000 * (beatDuration - 0.04));
				}

				synchronized (RecordWaveformView.this) {
					if (threadRunning && soundPool != null) {
						soundPool.play(1, 1, 1, 0, 0, 1);
					}
				}
				try {
					this.currentThread();
					// An interrupt from stopPlayback or releaseResources ends the sleep early; the
					// exception is printed and the loop exits once threadRunning is false.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
