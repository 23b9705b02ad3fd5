/*
 * Stand-in for the PLDroidPlayer 1.x live player (native, not served). A plain player: it decodes
 * nothing. It opens the path (http(s) through the app's bbcat.server setting, or a local file) on a
 * worker thread and reports, on the main thread, an error when the source can't be had, or else
 * that it is prepared. Started, a recording (option "live-streaming" 0) has no frames to show and
 * completes at once; a live stream plays until it is paused or stopped.
 */
package com.pili.pldroid.player;

import android.os.Handler;
import android.os.Looper;

import com.obdatia.networkapp.network.HostSetting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class PLMediaPlayer {

    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int ERROR_CODE_INVALID_URI = -2;
    public static final int ERROR_CODE_404_NOT_FOUND = -5;
    public static final int ERROR_CODE_CONNECTION_REFUSED = -111;
    public static final int ERROR_CODE_CONNECTION_TIMEOUT = -110;
    public static final int ERROR_CODE_EMPTY_PLAYLIST = -541478725;
    public static final int ERROR_CODE_STREAM_DISCONNECTED = -11;
    public static final int ERROR_CODE_IO_ERROR = -5000;
    public static final int ERROR_CODE_UNAUTHORIZED = -825242872;
    public static final int ERROR_CODE_PREPARE_TIMEOUT = -2001;
    public static final int ERROR_CODE_READ_FRAME_TIMEOUT = -2002;
    public static final int ERROR_CODE_HW_DECODE_FAILURE = -2003;

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /** What the owner (the video view) is told; every call comes on the main thread. */
    public interface Events {
        void onPrepared();

        void onStarted();

        void onError(int errorCode);

        void onCompletion();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Events events;
    private AVOptions options = new AVOptions();
    private int source;
    private boolean prepared;
    private boolean playing;
    private boolean startWanted;

    public PLMediaPlayer(Events events) {
        this.events = events;
    }

    public void setOptions(AVOptions options) {
        this.options = options;
    }

    /** Opens {@code path} anew; an earlier source's late answer is dropped. */
    public void open(final String path) {
        final int mine = ++source;
        prepared = false;
        playing = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int error = probe(path);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mine != source) {
                            return;
                        }
                        if (error != 0) {
                            events.onError(error);
                            return;
                        }
                        prepared = true;
                        events.onPrepared();
                        if (startWanted || options.getInteger("start-on-prepared", 1) != 0) {
                            start();
                        }
                    }
                });
            }
        }).start();
    }

    private int probe(String path) {
        if (path == null || path.isEmpty()) {
            return ERROR_CODE_INVALID_URI;
        }
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return new File(path.startsWith("file://") ? path.substring(7) : path).canRead() ? 0 : ERROR_CODE_INVALID_URI;
        }
        try {
            int timeout = options.getInteger("timeout", 10000);
            HttpURLConnection connection = (HttpURLConnection) new URL(HostSetting.rewrite(path)).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int code = connection.getResponseCode();
            if (code == 404) {
                return ERROR_CODE_404_NOT_FOUND;
            }
            if (code == 401 || code == 403) {
                return ERROR_CODE_UNAUTHORIZED;
            }
            if (code >= 400) {
                return ERROR_CODE_IO_ERROR;
            }
            // Prepared is reported only after the whole HTTP body has been read to its end, while
            // the library's player reports prepared once it has read enough of the stream to begin
            // playing.
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[8192];
                while (in.read(buf) > 0) {
                    // the stand-in only reads the source through
                }
            }
            return 0;
        } catch (ConnectException e) {
            return ERROR_CODE_CONNECTION_REFUSED;
        } catch (SocketTimeoutException e) {
            return ERROR_CODE_CONNECTION_TIMEOUT;
        } catch (IOException | IllegalArgumentException e) {
            return ERROR_CODE_IO_ERROR;
        }
    }

    public void start() {
        startWanted = true;
        if (!prepared || playing) {
            return;
        }
        playing = true;
        events.onStarted();
        // The library's player would play a recording through and report completion at its end;
        // here completion follows at once.
        if (options.getInteger("live-streaming", 0) == 0) {
            playing = false;
            startWanted = false;
            main.post(new Runnable() {
                @Override
                public void run() {
                    events.onCompletion();
                }
            });
        }
    }

    public void pause() {
        startWanted = false;
        playing = false;
    }

    public void stop() {
        source++;
        prepared = false;
        pause();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }
}
