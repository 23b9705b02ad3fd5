/*
 * Feeds a list either one video row or one image row per path, chosen by mode. In video mode, a
 * single SurfaceView is built once and kept, and its surface callbacks drive the shared
 * MediaPlayer. When the surface is created, the player is reset, pointed at the rewritten video
 * URL and prepared asynchronously; when the surface is destroyed, the player is reset again. The
 * prepared flag is written by those callbacks and by the prepare listener, and it gates the tap
 * handler so that start and pause are only called on a prepared player.
 */
package com.cyvaza.bbcat.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.PhotoVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.utils.AppUtils;

import java.io.IOException;
import java.util.List;

/**
 * The body of a diary entry: mode 1 one row playing the video in the shared player (a tap pauses
 * or resumes it), otherwise one full-width row per picture.
 */
public class PhotoDetailAdapter extends BaseAdapter {

    private final Activity activity;
    private List<PhotoVo.Path> list;
    /**
     * Supplied by the caller; this adapter resets it, configures it and toggles playback.
     */
    private final MediaPlayer mediaPlayer;
    private final int mode;
    private final String videoPath;
    private SurfaceView videoView;
    /**
     * True only between onPrepared and the next creation or destruction of the surface.
     */
    private boolean prepared;

    public PhotoDetailAdapter(Activity activity, List<PhotoVo.Path> list, MediaPlayer mediaPlayer, int mode, String videoPath) {
        this.activity = activity;
        this.list = list;
        this.mediaPlayer = mediaPlayer;
        this.mode = mode;
        this.videoPath = videoPath;
    }

    /**
     * Replaces the list and refreshes. In video mode the count stays 1, so only image mode shows
     * the new list.
     */
    public void CnotifyDataSetChanged(List<PhotoVo.Path> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Mode 1 reports exactly one row whatever the list holds, and the list is not read in that
        // mode.
        return mode == 1 ? 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return mode == 1 ? videoPath : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The screen width sizes each row. Video rows are width by three quarters of it, using
        // integer math: 1080 gives 810.
        int width = AppUtils.getWidth(activity);
        if (mode == 1) {
            // The video view is created on the first request and returned for every later call,
            // ignoring convertView, so the player keeps a single surface.
            if (videoView == null) {
                videoView = new SurfaceView(activity);
                videoView.setLayoutParams(new AbsListView.LayoutParams(width, width * 3 / 4));
                videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        prepared = false;
                        // The reset comes first so that setDataSource is allowed on a player that
                        // was used before.
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDisplay(holder);
                            mediaPlayer.setDataSource(activity, Uri.parse(HostSetting.rewrite(videoPath)));
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    prepared = true;
                                    mp.start();
                                }
                            });
                            // Preparation runs asynchronously, and playback starts in onPrepared.
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mediaPlayer.reset();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        prepared = false;
                        mediaPlayer.reset();
                    }
                });
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the down event toggles, so one tap switches playback once.
                        // Returning true consumes the rest of the gesture.
                        if (event.getAction() == MotionEvent.ACTION_DOWN && prepared) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            } else {
                                mediaPlayer.start();
                            }
                        }
                        return true;
                    }
                });
            }
            return videoView;
        }
        // Image rows reuse convertView when it is an ImageView. The width is fixed, and
        // adjustViewBounds lets the height follow the picture's aspect ratio.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        // Glide shows the placeholder until the URL built from the path's img has loaded.
        Glide.with(activity).load(SimpleUtils.getImageUrl(list.get(position).getImg())).placeholder(R.drawable.banner_default).into(imageView);
        return imageView;
    }
}
