/*
 * Draws a filled circle, optional centred text and a progress arc whose sweep follows progress
 * from 0 to 100. It can also run a countdown that steps progress once every timeMillis/100.
 * start() schedules a TimerTask on a java.util.Timer; each tick moves progress up for COUNT or
 * down for COUNT_BACK, reports it to the listener, posts a redraw, and cancels itself once
 * progress leaves 0..100. progress, task and the timer are shared between the UI thread and the
 * timer thread, so they change inside methods synchronized on the view. Detaching stops the
 * countdown and records whether it was running, so that attaching again resumes it.
 */
package com.cyvaza.bbcat.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.cyvaza.bbcat.R;

import java.util.Timer;
import java.util.TimerTask;

public class CircleTextProgressbar extends View {


    //region 一些自定义的变量
    /**
     * 圆环内颜色
     */
    private int circleColor;
    //圆环内颜色
    private ColorStateList inCircleColors = ColorStateList.valueOf(Color.TRANSPARENT);
    /**
     * 外部加粗填充宽度
     */
    private float filletWidth;
    /**
     * 外部加粗填充颜色
     */
    private int filletColor;
    /**
     * 圆进度颜色
     */
    private int progressLineColor = Color.BLUE;
    /**
     * 圆进度宽度
     */
    private float progressLineWidth = 8f;
    /**
     * 圆内字体颜色
     */
    private int inSideTextColor;
    /**
     * 圆内字体大小
     */
    private float inSideTextSize;
    /**
     * 圆内的文字
     */
    private String inSideText;
    /**
     * 是否有内部文字
     */
    private boolean ifHaveText;
    /**
     * 是否有边框
     */
    private boolean ifHaveFillet;
    //endregion

    private Paint mPaint = new Paint();
    private RectF mArcRect = new RectF();
    /**
     * Defaults to false, which draws the arc counter-clockwise with a negative sweep.
     */
    private boolean mIsClockWise;// 进度条变化的方向, 逆时针或顺时针

    private OnCountdownProgressListener mCountdownProgressListener;

    private Timer timer;
    private TimerTask task;
    /**
     * Set on detach when a task exists, then read and cleared on attach to restart the countdown.
     */
    private boolean mResumeOnAttach;


    public enum ProgressType {
        COUNT, // 进度递增

        COUNT_BACK // 进度递减
    }

    /**
     * A percentage from 0 to 100; the default of 100 matches the default COUNT_BACK type, which
     * counts down toward 0.
     */
    private int progress = 100;// 线的进度
    private ProgressType mProgressType = ProgressType.COUNT_BACK;//进度状态
    /**
     * The whole countdown length in milliseconds. Each of the 100 steps takes timeMillis/100, so
     * 3000 gives a 30 ms period.
     */
    private long timeMillis = 3000;//倒计时总时间,默认三秒


    //region 各种作用于 drawableState 的方法，为了状态改变的时候更新UI
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Resolves the in-circle colour for the new drawable state and redraws only when that
        // colour changed.
        validateCircleColor();
    }
    //endregion


    /**
     * 构造函数
     */
    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * 构造函数
     */
    @TargetApi(21)
    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }
    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     */
    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    //初始化操作
    private void initialize(Context context, AttributeSet attrs) {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        //读取自定义属性
        Resources res = getResources();
        // Attributes are read by index: 0 into filletColor, 1 filletWidth, 2 ifHaveFillet, 3
        // ifHaveText, 4 inCircleColors, 5 inSideText, 6 inSideTextColor, 7 inSideTextSize, 8
        // progressLineColor and 9 progressLineWidth.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressbar);
        if (a.hasValue(4)) {
            inCircleColors = a.getColorStateList(4);
        } else {
            // Without attribute 4 the circle fill is colour 0, which is fully transparent.
            inCircleColors = ColorStateList.valueOf(0);
        }
        circleColor = inCircleColors.getColorForState(getDrawableState(), 0);
        progressLineColor = a.getColor(8, Color.BLUE);
        progressLineWidth = a.getDimension(9, 8f);
        if (a.hasValue(3)) {
            ifHaveText = a.getBoolean(3, false);
        }
        // The text values are read only after attribute 3 turns ifHaveText on; otherwise text,
        // colour and size keep their defaults of null, 0 and 0.
        if (ifHaveText) {
            if (a.hasValue(5)) {
                inSideText = a.getString(5);
            }
            if (a.hasValue(6)) {
                inSideTextColor = a.getColor(6, Color.BLUE);
            }
            if (a.hasValue(7)) {
                inSideTextSize = a.getDimension(7, res.getDimension(R.dimen.dim20));
            }
        }
        if (a.hasValue(2)) {
            ifHaveFillet = a.getBoolean(2, false);
        }
        // The fillet follows the same pattern: its colour and width are read only when attribute 2
        // sets ifHaveFillet.
        if (ifHaveFillet) {
            if (a.hasValue(0)) {
                filletColor = a.getColor(0, Color.BLACK);
            }
            if (a.hasValue(1)) {
                filletWidth = a.getDimension(1, res.getDimension(R.dimen.dim6));
            }
        }
        a.recycle();
        // The timer is created here; onDetachedFromWindow cancels and drops it, and start() builds
        // a new one when the field is null.
        timer = new Timer();
    }

    /**
     * 设置中间圆的颜色
     */
    public void setInCircleColor(@ColorInt int InCircleColor) {
        // Replaces any state list with a single colour for every state. onDraw reads
        // inCircleColors directly, so circleColor is not updated here.
        inCircleColors = ColorStateList.valueOf(InCircleColor);
        invalidate();
    }

    /**
     * 验证圆环颜色状态
     */
    private void validateCircleColor() {
        // circleColor only holds the last resolved colour, so a state change that keeps the same
        // colour skips invalidate().
        int newColor = inCircleColors.getColorForState(getDrawableState(), 0);
        if (circleColor != newColor) {
            circleColor = newColor;
            invalidate();
        }
    }

    /**
     * 设置圆环宽度
     */
    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    /**
     * 设置线的颜色
     */
    public void setProgressColor(@ColorInt int progressLineColor) {
        this.progressLineColor = progressLineColor;
        invalidate();
    }


    /**
     * 更新进度
     */
    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0; postInvalidate
        // lets callers use this off the UI thread.
        this.progress = validateProgress(progress);
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }


    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        invalidate();
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    //region 进度的方法（做外部监听）

    /**
     * 设置进度方式
     */
    public synchronized void setProgressType(ProgressType mProgressType) {
        this.mProgressType = mProgressType;
        // The value restarts at the beginning for the new type: 0 for COUNT, 100 for COUNT_BACK. A
        // running task reads the type on each tick, so it continues from there in the new
        // direction.
        resetProgress();
        invalidate();
    }

    /**
     * 重置进度
     */
    private void resetProgress() {
        switch (mProgressType) {
            case COUNT:
                progress = 0;
                break;

            case COUNT_BACK:
                progress = 100;
                break;

            default:
                break;
        }
    }


    public ProgressType getProgressType() {
        return mProgressType;
    }


    //endregion


    private int listenerWhat = 0;

    /**
     * 设置进度监听 根据what来区分不同view的监听
     */
    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        // what comes back as the first argument of onProgress, so one listener can tell several
        // views apart.
        listenerWhat = what;
        this.mCountdownProgressListener = listener;
    }

    /**
     * 设置进度监听
     */
    public void setmCountdownProgressListener(OnCountdownProgressListener progressListener) {
        // Leaves listenerWhat at its last value, which is 0 unless the two-argument setter changed
        // it.
        this.mCountdownProgressListener = progressListener;
    }

    /**
     * 设置状态监听
     */
    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    //region 设置进度的runnable
    private Runnable progressChangeTask = new Runnable() {

        @Override
        public void run() {
            CircleTextProgressbar.this.removeCallbacks(this);

            switch (mProgressType) {
                case COUNT:
                    ++progress;
                    break;

                case COUNT_BACK:
                    --progress;
                    break;

                default:
                    break;
            }
            if (progress < 0 || progress > 100) {
                progress = validateProgress(progress);
                return;
            }
            //通知进度监听
            if (null != mCountdownProgressListener)
                mCountdownProgressListener.onProgress(listenerWhat, progress);
            invalidate();// 重画界面
            CircleTextProgressbar.this.postDelayed(this, timeMillis / 100);
        }
    };//endregion


    private long startime = 0;

    /**
     * 开始计时
     * 需要用timer
     */
    public synchronized void start() {
        // Any existing task is cancelled first, because a TimerTask cannot be scheduled twice.
        // progress is not reset, so start() resumes from the current value while reStart() begins
        // again.
        stop();
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    int current;
                    synchronized (CircleTextProgressbar.this) {
                    // A run that began before stop() or before a newer start() exits here once it
                    // holds the lock, so only the current task changes progress.
                    if (task != this) {
                        return;
                    }
                    switch (mProgressType) {
                        case COUNT:
                            ++progress;
                            break;
                        case COUNT_BACK:
                            --progress;
                            break;
                        default:
                            break;
                    }
                    // The task ends after the last in-range value. Counting back from 100, the
                    // listener sees 99 down to 0; the next tick reaches -1, cancels the task and
                    // clamps progress to 0, giving 100 callbacks in all.
                    if (progress < 0 || progress > 100) {
                        cancel();
                        progress = validateProgress(progress);
                        return;
                    }
                    current = progress;
                    }
                    // The listener gets the copied value outside the lock, on the timer thread
                    // rather than the UI thread, so any view work it does must be posted; the
                    // redraw here is posted for the same reason.
                    if (null != mCountdownProgressListener) {
                        mCountdownProgressListener.onProgress(listenerWhat, current);
                    }
                    postInvalidate();// 重画界面
                }
            };
        }
        // Uses integer division: 3000 ms gives 30 ms per step, while a timeMillis under 100 gives
        // a period of 0, which Timer.schedule rejects with IllegalArgumentException.
        long period = timeMillis / 100;
        if (timer == null) {
            timer = new Timer();
        }
        // The first tick runs with no delay, so the first step happens at once.
        timer.schedule(task, 0, period);
    }


    /**
     * 重新开始
     */
    public synchronized void reStart() {
        // Sets progress back to the starting end for the current type before scheduling, which
        // start() alone does not do.
        resetProgress();
        start();
    }

    /**
     * 停止
     */
    public synchronized void stop() {
        // Only cancels and forgets the task; progress keeps its value and the timer stays alive
        // for the next start().
        if (task != null) {
            task.cancel();
            // 已取消的TimerTask不能再次调度
            task = null;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mResumeOnAttach) {
            mResumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (this) {
            // Records whether a task exists so onAttachedToWindow can restart it. The timer is
            // cancelled and dropped because a cancelled Timer cannot schedule again.
            mResumeOnAttach = task != null;
            stop();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        super.onDetachedFromWindow();
    }

    final Rect bounds = new Rect();//画圈用的boundds

    /**
     * 画圆
     */
    @Override
    @TargetApi(16)
    protected void onDraw(Canvas canvas) {

        getDrawingRect(bounds);
        int r;
        int contentHeight = bounds.height();
        int contentWidth = bounds.width();
        // r is half the smaller side, so a 200 by 120 view draws a circle of radius 60 at its
        // centre.
        r = contentHeight > contentWidth ? contentWidth : contentHeight;
        r = r / 2;
        int currentColor = inCircleColors.getColorForState(getDrawableState(), 0);
        mPaint.setStyle(Paint.Style.FILL);//画圈的颜色
        mPaint.setColor(currentColor);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), r, mPaint);//绘制圈

        if (ifHaveText) {
            mPaint.setAntiAlias(true);
            mPaint.setColor(inSideTextColor);
            mPaint.setTextSize(inSideTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.measureText(inSideText);
            // Shifts the baseline so the glyphs' vertical middle sits on the centre: with ascent
            // -30 and descent 8, the baseline lands at centreY + 11.
            float y = bounds.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(inSideText, bounds.centerX(), y, mPaint);//居中绘制文字
        }
        // 绘制进度圆环
        mPaint.setColor(progressLineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(progressLineWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        // The arc rectangle is inset by half the stroke width so the stroke stays inside the view.
        // It spans the full bounds, so a non-square view gets an oval arc.
        mArcRect.set(bounds.left + progressLineWidth / 2, bounds.top + progressLineWidth / 2, bounds.right - progressLineWidth / 2, bounds.bottom - progressLineWidth / 2);
        //控制旋转方向
        if (mIsClockWise) {
            // The arc starts at 270 degrees, the top, and sweeps in integer degrees: progress 25
            // gives 90 clockwise here, or -90 counter-clockwise in the other branch.
            canvas.drawArc(mArcRect, 270, 360 * progress / 100, false, mPaint);
        } else {
            canvas.drawArc(mArcRect, 270, -360 * progress / 100, false, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 设置转动方向
     *
     * @param flag 顺时针旋转 or 逆时针旋转
     */
    public void setRotateType(boolean flag) {
        // true draws clockwise. The change shows at the next redraw, since invalidate() is not
        // called here.
        mIsClockWise = flag;
    }

    /**
     * 控制值的范围
     *
     * @return 符合条件的值
     */
    private int validateProgress(int progress) {
        // Clamps the value to the range 0..100.
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        return progress;
    }
}
