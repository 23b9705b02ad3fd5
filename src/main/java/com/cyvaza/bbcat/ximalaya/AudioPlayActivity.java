/*
 * Shows a now-playing screen for an audio track and drives the shared XmPlayerManager from its
 * controls. initBusiness reads an optional track list and start index from the launching intent,
 * builds the rotating cover animation and the playlist dialog, and then calls initPlayer and
 * initStartPlay in that order. initStartPlay either starts the passed list or shows whatever the
 * manager is already playing. After that, the screen is updated only by mPlayerStatusListener
 * callbacks for sound switches, play, pause, buffering and progress. onDestroy unregisters that
 * listener and stops the animation.
 */
package com.cyvaza.bbcat.ximalaya;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.TimeUtils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.CustomAudiolistDialogFromBottom;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayActivity extends SimpleActivity {
    @ViewInject(R.id.tvCurrentTime)
    private TextView tvCurrentTime;
    @ViewInject(R.id.musicSeekBar)
    private SeekBar musicSeekBar;
    @ViewInject(R.id.audio_play_mode)
    private ImageView audio_play_mode;
    @ViewInject(R.id.tvTotalTime)
    private TextView tvTotalTime;
    @ViewInject(R.id.audio_play_up)
    private ImageView mBtnPreSound;
    @ViewInject(R.id.audio_play_control)
    private ImageView mBtnPlay;
    @ViewInject(R.id.audio_play_next)
    private ImageView mBtnNextSound;
    @ViewInject(R.id.audio_play_list)
    private ImageView audio_play_list;
    @ViewInject(R.id.audio_name)
    private TextView audio_name;
    @ViewInject(R.id.audio_author)
    private TextView audio_author;
    @ViewInject(R.id.audio_play_icon)
    private CircleImageView audio_play_icon;
    /**
     * Spins the round cover image while audio plays; play, pause and stop callbacks start, pause,
     * resume and stop it.
     */
    private ObjectAnimator objectAnimator;
    /**
     * Set to false while the user drags the seek bar, so that onPlayProgress does not move the
     * thumb under their finger.
     */
    private boolean mUpdateProgress = true;
    private CustomAudiolistDialogFromBottom customAudiolistDialogFromBottom;
    /**
     * Starts empty but is replaced by the bundle's list, which may be null if the key is absent;
     * initStartPlay checks for both null and empty.
     */
    private ArrayList<Track> tracks=new ArrayList<Track>();
    /**
     * Index into tracks of the sound to start with; stays 0 when no bundle is passed.
     */
    private int startIndex;
    /**
     * Reference to this activity, used to check isDestroyed before each Glide load.
     */
    private AudioPlayActivity audioPlayActivity=this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_audio_play;
    }

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    private XmPlayerManager mPlayerManager;

    @Override
    public void initBusiness() {

        // The bundle is optional: without it, tracks stays empty and the screen just shows the
        // manager's current sound.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle!=null){
            tracks = bundle.getParcelableArrayList("Track");
            startIndex = bundle.getInt("position");
        }
        //动画 图片
        objectAnimator = ObjectAnimator.ofFloat(audio_play_icon, "rotation", 0f, 360.0f);
        // Rotates 0 to 360 degrees linearly every 8000 ms and repeats without end, so the cover
        // turns once every eight seconds.
        objectAnimator.setDuration(8000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);

        // Picking a row highlights it in the dialog first and then restarts playback from that
        // index of the dialog's own list; mPlayerManager is set later by initPlayer, before any
        // click can happen.
        customAudiolistDialogFromBottom = new CustomAudiolistDialogFromBottom(activity, new CustomAudiolistDialogFromBottom.OnItemClickListern() {
            @Override
            public void OnitemClick(ArrayList<Track> tracks, int index) {
                customAudiolistDialogFromBottom.update(index);
                mPlayerManager.playList(tracks, index);
            }
        });
        // Placeholder times until the first onPlayProgress callback fills in real values.
        tvCurrentTime.setText("00:00");
        tvTotalTime.setText("00:00");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initPlayer must run first, because initStartPlay reads mPlayerManager right away for the
        // play mode and current sound.
        initPlayer();
        initStartPlay();
    }

    public void initPlayer() {
        // The manager is obtained through getInstance, so playback and its current list persist
        // across instances of this screen.
        mPlayerManager = XmPlayerManager.getInstance(activity);
        // From here on, every UI change caused by the player comes through mPlayerStatusListener.
        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
        mPlayerManager.setPlayListChangeListener(new IXmDataCallback() {

            @Override
            public void onDataReady(List<Track> tracks, boolean b, boolean b1) throws RemoteException {
            }

            @Override
            public void onError(int i, String s, boolean b) throws RemoteException {

            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
    }

    @TargetApi(19)
    public void initStartPlay() {
        // TargetApi(19) covers Animator pause and resume and Activity.isDestroyed, which this
        // method and the listener use.
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses automatic progress updates for the whole drag; onStopTrackingTouch turns
                // them back on after the seek.
                mUpdateProgress = false;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the thumb position to a fraction, so progress 50 with max 100 seeks to
                // 0.5 of the sound.
                mPlayerManager.seekToByPercent((float) seekBar.getProgress() / seekBar.getMax());
                mUpdateProgress = true;
            }
        });
        mBtnPreSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerManager.playPre();

            }
        });

        // Toggles on the manager's live state rather than a local flag; the icon changes later, in
        // onPlayStart or onPlayPause.
        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean playing = mPlayerManager.isPlaying();
                if (playing) {
                    mPlayerManager.pause();
                } else {
                    mPlayerManager.play();
                }
            }
        });
        mBtnNextSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerManager.playNext();
            }
        });
        audio_play_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the current sound is a Track with an album, because the dialog's title
                // comes from its album.
                customAudiolistDialogFromBottom.setAudioAlbumName(((Track)mPlayerManager.getCurrSound()).getAlbum().getAlbumTitle());
                // Reloads the dialog from the manager's live list and index each time, so it
                // reflects what the player actually holds.
                customAudiolistDialogFromBottom.update((ArrayList<Track>)mPlayerManager.getPlayList(), mPlayerManager.getCurrentIndex());
                customAudiolistDialogFromBottom.Show();
            }
        });
        audio_play_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the mode list loop, then single loop, then random, then back to list
                // loop, changing the icon to match each step.
                if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
                    mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
                    audio_play_mode.setImageResource(R.drawable.audio_play_single);
                } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP) {
                    mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM);
                    audio_play_mode.setImageResource(R.drawable.audio_play_random_icon);
                } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
                    mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
                    audio_play_mode.setImageResource(R.drawable.audio_play_list_loop_icon);
                }
            }
        });
        // Syncs the mode icon with the mode already held by the shared manager when the screen
        // opens.
        if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
            audio_play_mode.setImageResource(R.drawable.audio_play_list_loop_icon);
        } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP) {
            audio_play_mode.setImageResource(R.drawable.audio_play_single);
        } else if (mPlayerManager.getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
            audio_play_mode.setImageResource(R.drawable.audio_play_random_icon);
        }
        // With a passed list, playback starts from startIndex unless the requested sound is
        // already the current one.
        if (tracks != null && tracks.size() != 0) {
            // When the player is idle and its status is not 5, the list is started directly;
            // otherwise the current sound is compared with the requested one.
            if ((!mPlayerManager.isPlaying()) && mPlayerManager.getPlayerStatus() != 5) {
                mPlayerManager.playList(tracks, startIndex);
            } else {
                Track track = (Track) mPlayerManager.getCurrSound();
                // Matches on data id: when the requested track is already loaded, the UI is filled
                // in and playback continues without restarting the list.
                if (track.getDataId() == tracks.get(startIndex).getDataId()) {
                    audio_name.setText(track.getTrackTitle());
                    audio_author.setText(track.getAnnouncer().getNickname());
                    // Glide refuses to start a load for a destroyed activity, and this load must
                    // also be made on the main thread.
                    if (audioPlayActivity!=null && !audioPlayActivity.isDestroyed()){
                        if (Util.isOnMainThread()) {
                            Glide.with(audioPlayActivity).load(SimpleUtils.getImageUrl(track.getCoverUrlLarge())).into(audio_play_icon);
                        }
                    }
                    objectAnimator.start();
                    mBtnPlay.setImageResource(R.drawable.audio_pause_play_icon);
                    mPlayerManager.play();
                } else {
                    mPlayerManager.playList(tracks, startIndex);
                }
            }
        }else {
            // With no list passed, the screen mirrors the manager's current sound, and the spin
            // and pause icon are shown only if it is playing.
            Track track = (Track) mPlayerManager.getCurrSound();
            audio_name.setText(track.getTrackTitle());
            audio_author.setText(track.getAnnouncer().getNickname());
            if (audioPlayActivity!=null && !audioPlayActivity.isDestroyed()){
                if (Util.isOnMainThread()) {
                    Glide.with(audioPlayActivity).load(SimpleUtils.getImageUrl(track.getCoverUrlLarge())).into(audio_play_icon);
                }
            }
            if (mPlayerManager.isPlaying()){
                objectAnimator.start();
                mBtnPlay.setImageResource(R.drawable.audio_pause_play_icon);
            }
        }
    }

    /**
     * Registered with the manager in initPlayer and removed in onDestroy; each callback updates
     * only this screen's views.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {

        /**
         * 声音准备完成时执行到此回调
         */
        @Override
        public void onSoundPrepared() {
            musicSeekBar.setEnabled(true);
        }

        /**
         * 当播放的声音切换时会执行到此回调
         * @param lastModel 上一个声音实体
         * @param curModel 当前播放的声音实体
         */
        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {

            // Reads the current sound from the manager rather than curModel, and takes the title
            // and cover according to whether it is a Track, Schedule or Radio.
            PlayableModel curSound = mPlayerManager.getCurrSound();
            if (curSound != null) {
                String trackName;
                String trackCover;
                String trackAnnouncerName;
                if (curSound instanceof Track) {
                    Track track = (Track) curSound;
                    trackName = track.getTrackTitle();
                    trackCover = track.getCoverUrlLarge();
                    trackAnnouncerName = track.getAnnouncer().getNickname();
                } else if (curSound instanceof Schedule) {
                    Schedule schedule = (Schedule) curSound;
                    trackName = schedule.getRelatedProgram().getProgramName();
                    trackCover = schedule.getRelatedProgram().getBackPicUrl();
                    // Schedules and radios carry no announcer, so the author text is cleared to
                    // null for them.
                    trackAnnouncerName = null;
                } else if (curSound instanceof Radio) {
                    Radio radio = (Radio) curSound;
                    trackName = radio.getRadioName();
                    trackCover = radio.getCoverUrlLarge();
                    trackAnnouncerName = null;

                } else {
                    trackName = null;
                    trackCover = null;
                    trackAnnouncerName = null;
                }
                // An unknown sound type leaves all three values null, which clears the title and
                // author and passes a null cover to the image URL helper.
                audio_name.setText(trackName);
                audio_author.setText(trackAnnouncerName);
                if (audioPlayActivity!=null && !audioPlayActivity.isDestroyed()){
                    if (Util.isOnMainThread()) {
                        Glide.with(audioPlayActivity).load(SimpleUtils.getImageUrl(trackCover)).into(audio_play_icon);
                    }
                }

            }
            // The dialog's highlighted row is moved only while it is open; the list button
            // refreshes it on each open.
            if (customAudiolistDialogFromBottom.isShowing()){
                customAudiolistDialogFromBottom.update(mPlayerManager.getCurrentIndex());
            }
            updateButtonStatus();
        }

        // Enables the previous and next buttons only when the manager reports a sound in that
        // direction.
        private void updateButtonStatus() {
            // 设置上下首按钮是否可用
            if (mPlayerManager.hasPreSound()) {
                mBtnPreSound.setEnabled(true);
            } else {
                mBtnPreSound.setEnabled(false);
            }
            if (mPlayerManager.hasNextSound()) {
                mBtnNextSound.setEnabled(true);
            } else {
                mBtnNextSound.setEnabled(false);
            }
        }

        /**
         * 播放器开始播放时会执行到此回调
         */
        @Override
        @TargetApi(19)
        public void onPlayStart() {
            // Resuming keeps the cover at its current angle after a pause; start would snap it
            // back to 0 degrees.
            if (objectAnimator.isPaused()){
                objectAnimator.resume();
            }else {
                objectAnimator.start();
            }
            mBtnPlay.setImageResource(R.drawable.audio_pause_play_icon);
        }

        /**
         * 缓冲进度回调
         * @param percent 缓存进度百分比
         */
        @Override
        public void onBufferProgress(int percent) {
            // Shows the buffered percentage as the bar's secondary progress.
            musicSeekBar.setSecondaryProgress(percent);


        }

        /**
         * 当播放器开始缓冲音频时执行到此回调
         */
        @Override
        public void onBufferingStart() {
            // Seeking is blocked while the player buffers and is enabled again in onBufferingStop
            // or onSoundPrepared.
            musicSeekBar.setEnabled(false);
        }

        /**
         * 当播放器缓冲结束时执行到此回调
         */
        @Override
        public void onBufferingStop() {
            musicSeekBar.setEnabled(true);
        }

        /**
         * 播放器暂停时会执行到此回调
         */
        @Override
        @TargetApi(19)
        public void onPlayPause() {
            // Pauses rather than cancels the animation, so that onPlayStart can resume it from the
            // same angle.
            objectAnimator.pause();
            mBtnPlay.setImageResource(R.drawable.audio_start_play_icon);


        }

        /**
         * 当停止播放后执行到此回调
         */
        @Override
        public void onPlayStop() {
            // Stopping ends the spin outright, so the next onPlayStart finds it not paused and
            // starts it from the beginning.
            objectAnimator.cancel();
            objectAnimator.end();
            mBtnPlay.setImageResource(R.drawable.audio_start_play_icon);

        }

        /**
         * 当前声音播放完成时执行到此回调
         */
        @Override
        public void onSoundPlayComplete() {
            mBtnPlay.setImageResource(R.drawable.audio_start_play_icon);
            // The player is paused when a sound finishes, unless a loop or random mode is selected.
            XmPlayListControl.PlayMode mode = mPlayerManager.getPlayMode();
            // The mode button only cycles among these three modes, so this pause runs only when
            // the manager reports some other mode.
            if (mode != XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP
                    && mode != XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP
                    && mode != XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
                XmPlayerManager.getInstance(activity).pause();
            }
        }

        /**
         * 当播放器模块出错时会执行到此回调
         * @param exception 具体的异常类型
         * @return false：交由SDK内部处理
         */
        @Override
        public boolean onError(XmPlayerException exception) {
            mBtnPlay.setImageResource(R.drawable.audio_start_play_icon);
            return false;
        }

        /**
         * 播放进度回调
         * @param currPos 当前播放的时长
         * @param total 总时长
         */
        @Override
        public void onPlayProgress(int currPos, int total) {
            String trackName;
            PlayableModel curSound = mPlayerManager.getCurrSound();
            if (curSound != null) {
                if (curSound instanceof Track) {
                    Track track = (Track) curSound;
                    trackName = track.getTrackTitle();
                } else if (curSound instanceof Schedule) {
                    Schedule schedule = (Schedule) curSound;
                    trackName = schedule.getRelatedProgram().getProgramName();
                } else if (curSound instanceof Radio) {
                    Radio radio = (Radio) curSound;
                    trackName = radio.getRadioName();
                }
            }
            tvCurrentTime.setText(TimeUtils.formatTime(currPos));
            tvTotalTime.setText(TimeUtils.formatTime(total));
            // Skips a zero total to avoid dividing by zero, and skips while the user drags the
            // thumb.
            if (mUpdateProgress && total != 0) {
                // Scales position to a 0 to 100 value, so currPos 30000 of total 120000 gives
                // progress 25.
                int progress = (int) ((float) (currPos * 100) / total);
                musicSeekBar.setProgress(progress);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager outlives this screen, so the listener has to be removed, or it would keep
        // updating the views of a destroyed activity.
        if (mPlayerManager != null) {
            mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
        }if (objectAnimator!=null){
            objectAnimator.cancel();
            objectAnimator.end();
        }
    }
}
