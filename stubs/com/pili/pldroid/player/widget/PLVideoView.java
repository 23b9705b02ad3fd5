/*
 * Stand-in for the PLDroidPlayer 1.x live player (native, not served): the view that plays a path.
 * It draws no video; it shows the buffering indicator while the source is opened, hides the cover
 * once playback starts, and tells the listeners of errors, completion and seeks (see
 * PLMediaPlayer).
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends FrameLayout {

    private final PLMediaPlayer player;
    private View coverView;
    private View bufferingIndicator;
    private PLMediaPlayer.OnErrorListener onErrorListener;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private PLMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new PLMediaPlayer(new PLMediaPlayer.Events() {
            @Override
            public void onPrepared() {
                show(bufferingIndicator, false);
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(player, 100);
                }
            }

            @Override
            public void onStarted() {
                show(coverView, false);
            }

            @Override
            public void onError(int errorCode) {
                show(bufferingIndicator, false);
                if (onErrorListener != null) {
                    onErrorListener.onError(player, errorCode);
                }
            }

            @Override
            public void onCompletion() {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }
        });
    }

    private static void show(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    public void setAVOptions(AVOptions options) {
        player.setOptions(options);
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    /**
     * The listener is dropped, so no info events arrive, unlike the library view, which passes on
     * the player's info events.
     */
    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
    }

    /**
     * Ignored here; the library view calls this listener once the video's size is known.
     */
    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(PLMediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoPath(String path) {
        show(bufferingIndicator, true);
        player.open(path);
    }

    /**
     * The ratio is ignored; the library view uses it to fit the picture in the view.
     */
    public void setDisplayAspectRatio(int ratio) {
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stopPlayback() {
        player.stop();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Nothing is sought: the listener is told at once, while the library view first seeks within
     * the stream.
     */
    public void seekTo(long position) {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(player);
        }
    }

    /** The stand-in decodes no frames: position and duration stay 0. */
    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public int getBufferPercentage() {
        return player.isPrepared() ? 100 : 0;
    }
}
