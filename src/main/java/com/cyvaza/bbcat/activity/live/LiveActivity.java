/*
 * Plays one live or recorded stream in a PLVideoView, with a chat fragment below it, an avatar
 * strip, praise bubbles and a seek bar for recorded playback. onCreate registers the network
 * receiver and the EventBus subscriber, adds the chat fragment, and calls initUI, which reads the
 * intent extras, configures the player and attaches the listeners. Player errors go through
 * judgeLiveStaus: a status of 3 shows the finished overlay, and any other status queues a
 * reconnect on mHandler that retries every 500 ms. In live mode two accelerometer listeners share
 * sensor_flag and stretch_flag to rotate the screen. Manual rotation and key events unregister the
 * rotating listener until the device is held the way the user chose.
 */
package com.cyvaza.bbcat.activity.live;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.LiveHeadAdapter;
import com.cyvaza.bbcat.bean.PlayBackVo;
import com.cyvaza.bbcat.fragment.CustomChatFragment;
import com.cyvaza.bbcat.method.FragmentListener;
import com.cyvaza.bbcat.method.LiveMethod;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.LivePlayer.BubbleView;
import com.cyvaza.bbcat.widget.LivePlayer.MediaController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends VideoPlayerBaseActivity implements FragmentListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    public static LiveActivity activityInstance;
    private static final String TAG = LiveActivity.class.getSimpleName();
    private PLVideoView mVideoView;
    /**
     * Injected view for the same R.id.VideoView that initUI looks up into mVideoView; seeks and
     * progress reads go through this field.
     */
    @ViewInject(R.id.VideoView)
    PLVideoView VideoView;
    private Toast mToast = null;
    /**
     * Stream URL taken from the "videoPath" extra; it is set again on each restart and reconnect.
     */
    private String mVideoPath = null;
    private int mDisplayAspectRatio = 1;
    /**
     * Starts true so toasts and reconnects are suppressed until onResume clears it.
     */
    private boolean mIsActivityPaused = true;
    private View mLoadingView;
    private View mCoverView = null;
    private MediaController mMediaController;
    /**
     * 1 for live playback and 0 for recorded playback, read in initUI; it selects the player
     * options, the completion overlay and whether the seek bar and rotation sensors are used.
     */
    private int mIsLiveStreaming = 0;
    private static final int MESSAGE_ID_RECONNECTING = 0x01;
    String toChatUsername;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * True while the user holds the seek bar thumb; it stops the periodic progress refresh so the
     * thumb is not pulled back.
     */
    private boolean mDragging;
    private static final int SEEK_TO_POST_DELAY_MILLIS = 200;
    /**
     * Milliseconds passed to show() when a drag ends, and used once in initUI.
     */
    private static int sDefaultTimeout = 3000;
    private long mDuration;
    private AudioManager mAM;
    private SensorManager sm;
    private SensorManager sm1;
    /**
     * Value reported through result(); onPause pauses playback only when it is 1.
     */
    private int JUMP_TYPE;
    private Sensor sensor;
    private Sensor sensor1;
    /**
     * True while the configuration is landscape, kept in step by onConfigurationChanged.
     */
    private boolean island = false;
    /**
     * Orientation the device is physically held in, as seen by OrientationSensorListener2: true
     * for the portrait range and false for the landscape range.
     */
    private boolean sensor_flag = true;
    /**
     * Orientation last requested: true for portrait and false for landscape. It is set by the
     * fullscreen button, the back key and handler message 888.
     */
    private boolean stretch_flag = true;
    @ViewInject(R.id.restart_layout)
    RelativeLayout restart_layout;
    @ViewInject(R.id.fab_praise)
    FloatingActionButton fab_praise;
    @ViewInject(R.id.praise_aime)
    BubbleView praise_anim;
    @ViewInject(R.id.process_layout)
    LinearLayout process_layout;

    @ViewInject(R.id.head_recycleview)
    RecyclerView head_recycleview;

    @ViewInject(R.id.tv_live_end_time)
    TextView mEndTime;
    @ViewInject(R.id.tv_live_current_time)
    TextView mCurrentTime;
    /**
     * When true, dragging seeks while the thumb moves, debounced, with music audio muted; when
     * false, the seek happens once on release.
     */
    private boolean mInstantSeeking = true;
    @ViewInject(R.id.live_seekbar)
    SeekBar live_seekbar;
    @ViewInject(R.id.over_layout)
    RelativeLayout over_layout;
    @ViewInject(R.id.live_fullscreen_icon)
    ImageButton live_fullscreen_icon;
    @ViewInject(R.id.linlay)
    FrameLayout linlay;
    @ViewInject(R.id.title_rellay)
    RelativeLayout title_rellay;
    @ViewInject(R.id.pause_icon)
    ImageButton pause_icon;
    @ViewInject(R.id.start_icon)
    ImageButton start_icon;
    @ViewInject(R.id.close_live_icon)
    ImageButton close_live_icon;
    @ViewInject(R.id.framelayout)
    FrameLayout framelayout;
    @ViewInject(R.id.per_num_txt)
    TextView per_num_txt;
    @ViewInject(R.id.restart_txt)
    TextView restart_txt;
    @ViewInject(R.id.live_finish_icon)
    ImageView live_finish_icon;
    @ViewInject(R.id.blank_view)
    View blank_view;
    private LiveHeadAdapter liveHeadAdapter;
    /**
     * Timestamps of the current and previous praise clicks, in milliseconds, used to detect rapid
     * repeat clicks.
     */
    long mLastTime = 0;
    long mCurTime = 0;
    /**
     * Window in milliseconds for counting praise clicks as one burst, and the delay of the
     * one-shot timer in delay().
     */
    private final int DELAY = 500;
    private int mClickCount = 0;
    /**
     * Total praise clicks in this activity, incremented on every click.
     */
    private int currLikeCount;

    /**
     * Backing list shared with liveHeadAdapter; the avatar callback appends to it and then
     * notifies the adapter.
     */
    private List<String> headimg = new ArrayList<>();
    private OrientationSensorListener listener;
    private OrientationSensorListener2 listener1;
    /**
     * Mobile-network prompt, kept so NetworkReceiver can tell whether it is showing and dismiss
     * it.
     */
    private AlertDialog dialog;
    /**
     * One-shot timer recreated by every praise click; timer is the repeating bubble timer started
     * in initBusiness.
     */
    private Timer delayTimer;
    private Timer timer;
    private TimerTask timeTask;
    private String id;
    /**
     * Set when recorded playback completes, so onResume does not restart a finished video; cleared
     * by reStartLive.
     */
    private boolean PLAY_COMPLATE_FLAG = false;


    /**
     * Pauses nothing itself; NetworkReceiver pauses the player before calling this. Confirm
     * resumes playback and exit closes the activity.
     */
    public void showNettip() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setMessage("当前为网络状态为MOBILE,是否继续观看");
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mVideoView.start();
            }
        });
        dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        // Stored in the field rather than the local builder so the receiver can check isShowing
        // and dismiss it.
        this.dialog = dialog.create();
        this.dialog.show();

    }

    /**
     * Builds a fresh AVOptions and applies it to mVideoView, so each call replaces the earlier
     * options. initUI calls it with codec 0 after mIsLiveStreaming is known, and the
     * hardware-decode error path calls it again with 0.
     */
    private void setOptions(int codecType) {
        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        // 10 * 1000 = 10 seconds to wait for a frame; the probe size is 128 * 1024 = 131072 bytes.
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        options.setInteger("probesize", 128 * 1024);
        // Some optimization with buffering mechanism when be set to 1
        options.setInteger("live-streaming", mIsLiveStreaming);
        // Delay optimization is only requested for live streams.
        if (mIsLiveStreaming == 1) {
            options.setInteger("delay-optimization", 1);

        }
        options.setInteger("mediacodec", codecType);
        // With start-on-prepared 0, playback is begun explicitly by the start() calls in onResume,
        // reStartLive, the reconnect path and the network dialog.
        options.setInteger("start-on-prepared", 0);
        mVideoView.setAVOptions(options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        activityInstance = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(NetworkReceiver, intentFilter);
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Bundle extras = getIntent().getExtras();
        toChatUsername = extras.getString("userId");
        chatFragment = new CustomChatFragment();
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.linlay, chatFragment).commit();
        chatFragment.hideTitleBar();
        initUI();
        // initUI has just set mIsLiveStreaming from the intent, so this check must come after it.
        // Recorded playback is locked to landscape with a close button and no fullscreen toggle,
        // and no sensor listeners are registered. Live playback registers both accelerometer
        // listeners on the UI rate.
        if (mIsLiveStreaming == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            close_live_icon.setVisibility(View.VISIBLE);
            live_fullscreen_icon.setVisibility(View.GONE);
        } else {

            listener = new OrientationSensorListener(handler);
            sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
            listener1 = new OrientationSensorListener2();
            sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);

        }

    }

    /**
     * Main-thread handler for UI work. It handles progress refresh (SHOW_PROGRESS), bubble
     * animation (3) and sensor-driven rotation (888). MESSAGE_ID_RECONNECTING is accepted here but
     * does nothing; the actual reconnect lives in mHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_RECONNECTING:
                    break;

                case SHOW_PROGRESS:
                    // setProgress returns 0 while dragging or without a view, otherwise the
                    // position in milliseconds.
                    long pos = setProgress();
                    if (!mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Schedules the next refresh on the next whole second of playback. For
                        // example, pos 2350 gives a delay of 1000 - 350 = 650 ms, landing near
                        // 3000. While dragging, the loop stops until onStopTrackingTouch restarts
                        // it.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                // Posted every 500 ms by the initBusiness timer, and the same animation runs on
                // each praise click.
                case 3:
                    praise_anim.startAnimation(praise_anim.getWidth(), praise_anim.getHeight());
                    break;
                // arg1 is the angle from OrientationSensorListener in 0–359, or -1 when the device
                // lies too flat to read.
                case 888:
                    int value = msg.arg1;
                    // Rejects angles strictly between 45 and 135 and strictly between 135 and 225.
                    // Of what passes, 225–315 exclusive requests landscape and 315–360 or 0–45
                    // exclusive requests portrait. Anything else, including -1, changes nothing.
                    // Each branch sets both flags equal, which stops OrientationSensorListener
                    // from posting until the device is turned again.
                    if ((value <= 45 || value >= 135) && (value <= 135 || value >= 225)) {
                        if (value > 225 && value < 315) {//横屏
                            System.out.println("切换成横屏");
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            sensor_flag = false;
                            stretch_flag = false;
                            live_fullscreen_icon.setImageDrawable(getResources().getDrawable(R.drawable.live_disfull_icon));
                        } else if (value > 315 && value < 360 || (value > 0 && value < 45)) {//竖屏
                            System.out.println("切换成竖屏");
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            sensor_flag = true;
                            stretch_flag = true;
                            live_fullscreen_icon.setImageDrawable(getResources().getDrawable(R.drawable.live_full_icon));
                        }
                    }
                    break;
            }
        }
    };
    private CustomChatFragment chatFragment;

    /**
     * Called by EventBus on the main thread for each LiveEvent, so it can write the online-count
     * text directly.
     */
    public void onEventMainThread(LiveEvent event) {
        per_num_txt.setText("在线人数:" + event.getNum());

    }

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            Log.d(TAG, "onInfo: " + what + ", " + extra);
            return false;
        }
    };

    /**
     * Returns true for every code, so the player treats the error as handled. Every code,
     * including those with no toast, ends in judgeLiveStaus to decide between the finished overlay
     * and a reconnect.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case PLMediaPlayer.ERROR_CODE_INVALID_URI:
                    showToastTips("Invalid URL !");
                    break;
                case PLMediaPlayer.ERROR_CODE_404_NOT_FOUND:
                    showToastTips("404 resource not found !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_REFUSED:
                    showToastTips("Connection refused !");
                    break;
                case PLMediaPlayer.ERROR_CODE_CONNECTION_TIMEOUT:
                    showToastTips("Connection timeout !");
                    break;
                case PLMediaPlayer.ERROR_CODE_EMPTY_PLAYLIST:
                    showToastTips("Empty playlist !");
                    break;
                case PLMediaPlayer.ERROR_CODE_STREAM_DISCONNECTED:
                    showToastTips("Stream disconnected !");
                    break;
                case PLMediaPlayer.ERROR_CODE_IO_ERROR:
                    showToastTips("Network IO Error !");
                    break;
                case PLMediaPlayer.ERROR_CODE_UNAUTHORIZED:
                    showToastTips("Unauthorized Error !");
                    break;
                case PLMediaPlayer.ERROR_CODE_PREPARE_TIMEOUT:
                    showToastTips("Prepare timeout !");
                    break;
                case PLMediaPlayer.ERROR_CODE_READ_FRAME_TIMEOUT:
                    showToastTips("Read frame timeout !");
                    break;
                // Unknown media errors show no toast but still reach judgeLiveStaus.
                case PLMediaPlayer.MEDIA_ERROR_UNKNOWN:
                    break;
                // Re-applies the options with mediacodec 0 before the status check.
                case PLMediaPlayer.ERROR_CODE_HW_DECODE_FAILURE:
                    setOptions(0);
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            judgeLiveStaus();
            return true;
        }
    };

    /**
     * On live streams the end of playback shows the finished overlay. On recorded ones it shows
     * the restart overlay and disables pause and seeking until reStartLive re-enables them.
     */
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            Log.d(TAG, "Play Completed !");
            if (mIsLiveStreaming == 1) {
                over_layout.setVisibility(View.VISIBLE);
            } else {
                PLAY_COMPLATE_FLAG = true;
                restart_layout.setVisibility(View.VISIBLE);
                pause_icon.setEnabled(false);
                live_seekbar.setEnabled(false);
            }
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Log.d(TAG, "onBufferingUpdate: " + percent);
        }
    };

    private PLMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
            Log.d(TAG, "onSeekComplete !");
        }
    };

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int i, int i1, int i2, int i3) {
            Log.d(TAG, "onVideoSizeChanged: width = " + i + ", height = " + i1 + ", sar = " + i2 + ", den = " + i3);
        }
    };
    /**
     * Runs on each connectivity change. Without a network it only shows a toast. In state 0 it
     * pauses and shows the prompt once. In state 1 it resumes only if the prompt was still open,
     * so playback the user paused elsewhere is not restarted.
     */
    private BroadcastReceiver NetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Utils.NetworkAvailable(context)) {
                // NetworkState is called again for the state 1 check, so both checks read the
                // current state.
                if (Utils.NetworkState(context) == 0) {
                    mVideoView.pause();
                    // The prompt is shown again on each switch to state 0 unless it is already
                    // open.
                    if (dialog == null || !dialog.isShowing())
                        showNettip();
                } else if (Utils.NetworkState(context) == 1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        mVideoView.start();
                    }
                }
            } else {
                Toast.makeText(context, "请检查网络环境", Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public void initBusiness() {
        super.initBusiness();
        // The timer thread must not touch views, so the task only posts message 3 to the
        // main-thread handler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3);
            }
        };
        timer = new Timer();
        // Posts message 3 every 500 ms, starting after 500 ms, until onDestroy cancels it; each one
        // plays a bubble animation.
        timer.schedule(task, 500, 500);

    }

    /**
     * Called from onCreate. It sizes the player frame, wires the player, reads the extras and
     * loads the avatar strip.
     */
    private void initUI() {
        praise_anim.setDefaultDrawableList();
        int measuredWidth = AppUtils.getWidth(activity);
        // Height is 9/16 of the screen width with integer division; for example, 1080 gives 9720 /
        // 16 = 607. The same lp object is kept and restored on return to portrait.
        int measuredHeight = (measuredWidth * 9) / 16;
        lp = (LinearLayout.LayoutParams) framelayout.getLayoutParams();
        lp.width = measuredWidth;
        lp.height = measuredHeight;
        framelayout.setLayoutParams(lp);
        // setCoverView and setBufferingIndicator hand these views to the player, which uses them
        // while it buffers and before the first frame.
        mVideoView = (PLVideoView) findViewById(R.id.VideoView);
        mCoverView = (ImageView) findViewById(R.id.CoverView);
        mVideoView.setCoverView(mCoverView);
        mLoadingView = findViewById(R.id.LoadingView);
        mVideoView.setBufferingIndicator(mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        id = getIntent().getStringExtra("id");
        mVideoPath = getIntent().getStringExtra("videoPath");
        // Defaults to 1, live, when the extra is missing. setOptions must run after this so the
        // live-streaming option matches.
        mIsLiveStreaming = getIntent().getIntExtra("liveStreaming", 1);
        setOptions(0);
        if (mIsLiveStreaming == 1) {
            process_layout.setVisibility(View.INVISIBLE);
        } else {
            process_layout.setVisibility(View.VISIBLE);
        }
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);

        // The seek bar works in thousandths of the duration (0–1000). mDisableProgress is never
        // set to true in this class, so the bar starts enabled.
        if (live_seekbar != null) {
            live_seekbar.setOnSeekBarChangeListener(mSeekListener);
            live_seekbar.setThumbOffset(1);
            live_seekbar.setMax(1000);
            live_seekbar.setEnabled(mDisableProgress == true ? false : true);
        }
        // Starts the once-per-second progress loop in handler.
        handler.sendEmptyMessage(SHOW_PROGRESS);
        if (sDefaultTimeout != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), sDefaultTimeout);
        }
        // Avatars are shown in a horizontal strip backed by the shared headimg list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        head_recycleview.setLayoutManager(mLayoutManager);
        liveHeadAdapter = new LiveHeadAdapter(this, headimg);
        head_recycleview.setAdapter(liveHeadAdapter);
        LiveMethod.GetAvatar(this, new LiveMethod.OnResultlinter() {
            @Override
            public void OnResult(Object object) {
                List<String> bean = (List<String>) object;
                // A null result leaves the list unchanged, but the adapter is still notified.
                if (bean != null) {
                    headimg.addAll(bean);
                }
                liveHeadAdapter.notifyDataSetChanged();
            }
        });

    }

    private LinearLayout.LayoutParams lp;

    /**
     * Fires on rotation because this method is overridden. Portrait restores the saved 16:9 params
     * and shows the chat and title bar. Landscape gives the player weight 1 with height 0 so it
     * fills the column, hides both views and resets the display aspect ratio.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {

            framelayout.setLayoutParams(lp);
            linlay.setVisibility(View.VISIBLE);
            title_rellay.setVisibility(View.VISIBLE);
            island = false;
            live_fullscreen_icon.setImageDrawable(getResources().getDrawable(R.drawable.live_full_icon));
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            framelayout.setLayoutParams(ll);
            linlay.setVisibility(View.GONE);
            title_rellay.setVisibility(View.GONE);
            mVideoView.setDisplayAspectRatio(1);
            island = true;
            live_fullscreen_icon.setImageDrawable(getResources().getDrawable(R.drawable.live_disfull_icon));
        }
    }

    /**
     * Counts rapid clicks: each click within 500 ms of the previous one increments mClickCount,
     * otherwise it resets to 1. Clicks at 0, 300 and 900 ms give 1, 2, 1. Each click also plays a
     * bubble and restarts the one-shot timer.
     */
    @OnClick(R.id.fab_praise)
    void Praise(View view) {
        mCurTime = System.currentTimeMillis();
        if ((mCurTime - mLastTime) < DELAY) {
            mClickCount++;
        } else {
            mClickCount = 1;
        }
        currLikeCount++;
        delay();
        mLastTime = mCurTime;
        praise_anim.startAnimation(praise_anim.getWidth(), praise_anim.getHeight());
    }

    /**
     * Cancels the previous task and timer before making new ones, so in a burst of clicks only the
     * last one posts its message, 500 ms after that click.
     */
    private void delay() {
        if (timeTask != null) {
            timeTask.cancel();
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        timeTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MESSAGE_ID_RECONNECTING);
            }
        };
        // A new Timer is needed each time because a cancelled Timer cannot schedule again.
        delayTimer = new Timer();
        delayTimer.schedule(timeTask, DELAY);
    }

    /**
     * The pause and start buttons swap visibility so only the one that applies is shown.
     */
    @OnClick(R.id.pause_icon)
    void pause(View view) {
        mVideoView.pause();
        pause_icon.setVisibility(View.GONE);
        start_icon.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.start_icon)
    void start(View view) {
        mVideoView.start();
        pause_icon.setVisibility(View.VISIBLE);
        start_icon.setVisibility(View.GONE);
    }

    @OnClick(R.id.close_live_icon)
    void CloseLive(View view) {
        finish();
    }

    /**
     * Unregisters the rotating listener so it cannot undo the user's choice.
     * OrientationSensorListener2 registers it again once the physical orientation matches
     * stretch_flag. The flag then flips, and the opposite orientation and icon are requested.
     */
    @OnClick(R.id.live_fullscreen_icon)
    void fullScreen(View view) {

        sm.unregisterListener(listener);
        if (stretch_flag) {
            stretch_flag = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            live_fullscreen_icon.setImageDrawable(getResources().getDrawable(R.drawable.live_disfull_icon));
        } else {
            stretch_flag = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            live_fullscreen_icon.setImageDrawable(getResources().getDrawable(R.drawable.live_full_icon));
        }

    }

    @OnClick(2131296800)
    void finishLive(View view) {
        finish();
    }

    @OnClick(R.id.live_finish_icon)
    void finish(View view) {
        finish();
    }

    /**
     * Setting the path again before start() restarts the video from the beginning. The completion
     * flag and disabled controls are reset so onResume and the buttons behave normally again.
     */
    @OnClick(R.id.reStart)
    void reStartLive(View view) {
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        restart_layout.setVisibility(View.GONE);
        PLAY_COMPLATE_FLAG = false;
        pause_icon.setEnabled(true);
        live_seekbar.setEnabled(true);
    }

    /**
     * Playback resumes only if it has not completed and is not already playing. mIsActivityPaused
     * is cleared only on that path.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!PLAY_COMPLATE_FLAG) {
            if (!mVideoView.isPlaying()) {
                mIsActivityPaused = false;
                mVideoView.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the reference to the current toast without cancelling it.
        mToast = null;
        // Playback is paused only when result() last reported 1; otherwise it keeps running while
        // the activity is in the background.
        if (JUMP_TYPE == 1) {
            mIsActivityPaused = true;
            mVideoView.pause();
        }
    }


    /**
     * Tears down in roughly the reverse order of setup. The bubble timer is cancelled, messages
     * are cleared from both handlers, the receiver and both sensor listeners are unregistered,
     * playback stops, the chat room named by the userId extra is left, and the static instance and
     * EventBus subscription are cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(NetworkReceiver);
        sm1.unregisterListener(listener1);
        sm.unregisterListener(listener);
        mVideoView.stopPlayback();
        EMChatManager.getInstance().leaveChatRoom(toChatUsername);
        activityInstance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the server for the live detail of this id. Status 3 shows the finished overlay and any
     * other status starts a reconnect. A null result does nothing, so no reconnect is queued.
     */
    public void judgeLiveStaus() {
        LiveMethod.getLiveDetail(this, id, new LiveMethod.OnResultlinter() {
            @Override
            public void OnResult(Object object) {
                PlayBackVo bean = (PlayBackVo) object;
                if (bean != null) {
                    if (Integer.parseInt(bean.getStatus()) == 3) {
                        over_layout.setVisibility(View.VISIBLE);
                    } else {
                        sendReconnectMessage();
                    }

                }
            }
        });
    }

    /**
     * Toasts are skipped while the activity is paused. Otherwise they are posted to the UI thread
     * because player callbacks may arrive on other threads.
     */
    private void showToastTips(final String tips) {
        if (mIsActivityPaused) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast makes a new message replace the old one instead of
                // queueing behind it.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(LiveActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Shows the reconnect toast and loading view, clears every pending mHandler message so only
     * one reconnect is ever queued, then schedules it 500 ms later.
     */
    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

    /**
     * Bound to the main looper explicitly; it runs the reconnect step.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ID_RECONNECTING:
                    // A paused activity or a false isLiveStreamingAvailable ends the activity
                    // instead of reconnecting.
                    if (mIsActivityPaused || !Utils.isLiveStreamingAvailable()) {
                        finish();
                        return;
                    }
                    // With no network the step is re-queued through sendReconnectMessage, giving a
                    // retry every 500 ms until the network returns or one of the finish conditions
                    // holds.
                    if (!Utils.isNetworkAvailable(LiveActivity.this)) {
                        sendReconnectMessage();
                        return;
                    }
                    // Setting the path again reopens the stream before starting it.
                    mVideoView.setVideoPath(mVideoPath);
                    mVideoView.start();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The same userId keeps this activity. A different one finishes it and starts a new activity
     * with the incoming intent, so only one chat room is joined at a time.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String newtoUsername = intent.getStringExtra("userId");
        if (toChatUsername.equals(newtoUsername))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }


    /**
     * Back presses that reach here are handed to the chat fragment instead of closing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_live;
    }

    /**
     * FragmentListener callback; the value is stored in JUMP_TYPE and read only by onPause.
     */
    @Override
    public void result(int result) {
        JUMP_TYPE = result;
    }

    /**
     * Seek that is pending but not yet run; each progress change replaces it, so only the last
     * position in a drag is sought.
     */
    private Runnable mLastSeekBarRunnable;
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Sends SHOW_PROGRESS, then stops the refresh loop so it does not fight the drag.
            // Music audio is muted while instant seeking plays through the drag.
            mDragging = true;
            show(3600000);

            handler.removeMessages(SHOW_PROGRESS);
            if (mInstantSeeking) {
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Changes made by setProgress are ignored; only user drags compute a new position.
            if (!fromuser) {
                return;
            }

            // The bar position is scaled back to milliseconds. For example, a duration of 600000
            // ms at progress 250 gives 150000 ms, shown as "02:30".
            final long newposition = (mDuration * progress) / 1000;
            String time = generateTime(newposition);
            if (mInstantSeeking) {
                handler.removeCallbacks(mLastSeekBarRunnable);
                mLastSeekBarRunnable = new Runnable() {
                    @Override
                    public void run() {
                        VideoView.seekTo(newposition);
                    }
                };
                // The seek runs 200 ms after the latest move, because each move removes the
                // previous runnable first.
                handler.postDelayed(mLastSeekBarRunnable, SEEK_TO_POST_DELAY_MILLIS);
            }
            if (mCurrentTime != null)
                mCurrentTime.setText(time);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Without instant seeking, the only seek happens here, at the release position.
            if (!mInstantSeeking) {
                VideoView.seekTo((mDuration * bar.getProgress()) / 1000);
            }
            show(sDefaultTimeout);

            handler.removeMessages(SHOW_PROGRESS);
            // Audio is unmuted unconditionally. The refresh loop resumes one second after release,
            // once mDragging is false, so setProgress updates the bar again.
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    };

    private boolean mDisableProgress = false;

    /**
     * Maps position onto 0–1000; for example, 30000 ms of 120000 gives 250. A duration of 0 or
     * less, as with live streams, leaves the bar where it is but still updates the secondary bar
     * and the times.
     */
    private long setProgress() {
        if (VideoView == null || mDragging) {
            return 0;
        }
        long position = VideoView.getCurrentPosition();
        long duration = VideoView.getDuration();
        if (live_seekbar != null) {
            if (duration > 0) {
                long pos = 1000 * position / duration;
                live_seekbar.setProgress((int) pos);
            }
            int percent = VideoView.getBufferPercentage();
            // Buffer percentage 0–100 is multiplied by 10 to fit the 0–1000 scale.
            live_seekbar.setSecondaryProgress(percent * 10);
        }

        // mDuration is cached so seek bar callbacks can convert progress back to milliseconds.
        mDuration = duration;

        if (mEndTime != null)
            mEndTime.setText(generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(generateTime(position));

        return position;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. For example, 3725000 ms is 3725
     * s, which gives "01:02:05", and 125000 ms gives "02:05". Locale.US keeps the digits ASCII.
     */
    private static String generateTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Triggers an immediate progress refresh; a non-zero timeout also queues a delayed message on
     * mHandler.
     */
    public void show(int timeout) {
        handler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), timeout);
        }
    }

    /**
     * Tracks how the device is physically held and writes it to sensor_flag. When that matches the
     * requested orientation, it registers the rotating listener again after manual rotation or a
     * key press unregistered it.
     */
    public class OrientationSensorListener2 implements
            SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Axes are negated before computing the angle; OrientationSensorListener uses the same
            // formula.
            float X = -event.values[_DATA_X];
            float Y = -event.values[_DATA_Y];
            float Z = -event.values[_DATA_Z];
            // The check below needs the x–y part to be at least half of |Z|, i.e. the screen
            // tilted at least about 26.6 degrees from flat; flatter readings give -1.
            float magnitude = X * X + Y * Y;
            int orientation;
            // Don't trust the angle if the magnitude is small compared to the y
            // value
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                // 57.29577957855 converts radians to degrees. Held sideways with raw x near 9.8, X
                // is -9.8 and Y is 0, so the angle is 180 and 90 - 180 = -90 normalizes to 270,
                // the landscape range.
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            } else {
                // If the angle is not usable then set orientation to unknown
                orientation = ORIENTATION_UNKNOWN;
            }
            // Only the 225–315 and 315–360 or 0–45 ranges, all exclusive, change the flag; other
            // angles and -1 leave it as it was.
            if (orientation > 225 && orientation < 315) {
                sensor_flag = false;
            } else if (orientation > 315 && orientation < 360 || (orientation > 0 && orientation < 45)) {
                sensor_flag = true;
            }
            // Registering again is needed because fullScreen and dispatchKeyEvent unregister the
            // listener. Once the physical and requested orientations agree, automatic rotation can
            // resume.
            if (stretch_flag == sensor_flag) {
                System.out.println("激活");
                sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Posts the current angle to the main-thread handler as message 888, but only while the
     * physical orientation differs from the requested one. The handler then rotates and sets both
     * flags equal, which silences it again.
     */
    public class OrientationSensorListener implements
            SensorEventListener {
        public static final int ORIENTATION_UNKNOWN = -1;
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
        /**
         * Handler that receives the 888 messages; onCreate passes the activity's main-thread
         * handler.
         */
        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Skipping work while the flags agree avoids flooding the handler with messages at the
            // sensor rate.
            if (sensor_flag != stretch_flag) {

                final float SensorX = -event.values[_DATA_X];
                final float SensorY = -event.values[_DATA_Y];
                final float SensorZ = -event.values[_DATA_Z];

                // Stays -1 when the device lies too flat, and -1 is still posted; the handler
                // ignores it.
                int orientation = ORIENTATION_UNKNOWN;
                float magnitude = SensorX * SensorX + SensorY * SensorY;
                // Don't trust the angle if the magnitude is small compared to the y
                // value
                if (magnitude * 4 >= SensorZ * SensorZ) {
                    float OneEightyOverPi = 57.29577957855f;
                    float angle = (float) Math.atan2(-SensorY, SensorX) * OneEightyOverPi;
                    orientation = 90 - Math.round(angle);
                    // normalize to 0 - 359 range
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }

                if (rotateHandler != null) {
                    // arg1 carries the angle and arg2 is unused.
                    rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Any key event unregisters the rotating listener. Back presses are handled here, not by the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        sm.unregisterListener(listener);
        int code = event.getKeyCode();
        // On key-down, back in landscape returns to portrait. In portrait it finishes the
        // activity.
        if (code == KeyEvent.KEYCODE_BACK && event.getAction() != event.ACTION_UP) {
            if (!stretch_flag) {
                stretch_flag = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        }
        // Back events never reach super.dispatchKeyEvent, so the default back handling is not
        // started from here.
        if (code == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
