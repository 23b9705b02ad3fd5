/*
 * Plays one video on a SurfaceView, taking its source from the intent: with mode 0 the file_path
 * extra goes to MediaPlayer as a path, otherwise it is passed through HostSetting.rewrite and
 * parsed as a Uri. The player is built in onCreate, but its source is set and prepared only once
 * the surface exists, and onPrepared starts it. Taps toggle pause and play along with the play
 * icon, surfaceDestroyed stops the player and onDestroy releases it.
 */
package com.cyvaza.bbcat.activity.photo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.IOException;

public class VideoPlayActivity extends SimpleActivity {
    private String filePath;
    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;
    @ViewInject(R.id.playImageView)
    private ImageView playImageView;
    @ViewInject(R.id.close_btn)
    private RelativeLayout close_btn;
    private MediaPlayer mediaPlayer;
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pauses the shared audio player only when it is playing, so its sound does not run over
        // the video.
        if (XmPlayerManager.getInstance(getApplicationContext()).isPlaying()) {
            XmPlayerManager.getInstance(getApplicationContext()).pause();
        }
        // The loading dialog stays up until onPrepared dismisses it or preparation fails.
        showDialog();
        filePath = getIntent().getStringExtra("file_path");
        // Without the extra, mode falls back to 0 and the value is treated as a plain file path.
        mode = getIntent().getIntExtra("mode", 0);//0文件路径，其他按Uri解析
        // Closes with overridePendingTransition(0, 0), so there is no exit animation.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        //实例化一个MediaPlayer
        mediaPlayer = new MediaPlayer();
        //通过SurafceView获得SurfaceHolder
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // start() is legal only after the asynchronous prepare ends, so playback and hiding the
        // icon wait for this callback.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dismissDialog();
                mediaPlayer.start();
                playImageView.setVisibility(View.GONE);
            }
        });
        // At the end the icon reappears and the player stays in place, so a tap on the surface
        // calls start() again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playImageView.setVisibility(View.VISIBLE);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                dismissDialog();
                // false: the completion listener still runs and brings the play icon back.
                return false;
            }
        });
        //SurfaceView的状态改变事件
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {

            }

            // Runs on every surface creation, also after a return to the screen; reset() lets a
            // new source be set, so the video is prepared again from the start.
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                //SurfaceView 被创建，播放视频
                mediaPlayer.reset();
                try {
                    //设置显示视频的SurfaceHolder
                    mediaPlayer.setDisplay(holder);
                    if (mode == 0) {
                        mediaPlayer.setDataSource(filePath);
                    } else {
                        mediaPlayer.setDataSource(VideoPlayActivity.this, Uri.parse(HostSetting.rewrite(filePath)));
                    }
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissDialog();
                }

            }

            // Only stops; surfaceCreated resets the same instance, and onDestroy releases it.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                //SurfaceView被销毁,停止播放器（onDestroy 释放）
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        });
        // Only ACTION_DOWN toggles, so one tap gives one toggle; returning true consumes the
        // gesture so its later events also arrive here.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();//播放暂停
                        playImageView.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayer.start();//播放开始
                        playImageView.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initBusiness() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released here, after which the player must not be touched again.
        mediaPlayer.release();
    }
}
