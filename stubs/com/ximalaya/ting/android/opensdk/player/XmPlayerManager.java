/*
 * Stand-in for the Ximalaya audio SDK's player (the SDK is not served): one player for the app that
 * plays a list of tracks through Android's MediaPlayer (their URLs go through the bbcat.server
 * setting), moves through the list by the play mode, and tells the status listeners. While it
 * plays it starts the player service the app's manifest declares. Only the members the app calls.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.obdatia.networkapp.network.HostSetting;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmPlayerManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_ERROR = 7;

    private static XmPlayerManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IXmPlayerStatusListener> listeners = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private IXmDataCallback playListChangeListener;
    private ArrayList<Track> playList = new ArrayList<>();
    private int index = -1;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST_LOOP;
    private MediaPlayer player;
    private int status = STATE_IDLE;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (status == STATE_STARTED) {
                for (IXmPlayerStatusListener l : listeners) {
                    l.onPlayProgress(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Unlike the SDK's manager, which must be given init() before it plays, this one is ready once
     * it is built.
     */
    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context);
        }
        return instance;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.add(listener);
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        listeners.remove(listener);
    }

    public void setPlayListChangeListener(IXmDataCallback listener) {
        playListChangeListener = listener;
    }

    /** Replaces the play list with a copy of {@code tracks} and plays the one at {@code startIndex}. */
    public void playList(List<Track> tracks, int startIndex) {
        playList = new ArrayList<>(tracks);
        if (playListChangeListener != null) {
            try {
                playListChangeListener.onDataReady(playList, hasPreSound(), hasNextSound());
            } catch (Exception ignored) {
            }
        }
        playIndex(startIndex);
    }

    public List<Track> getPlayList() {
        return playList;
    }

    public PlayableModel getCurrSound() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public int getCurrentIndex() {
        return index;
    }

    public int getPlayerStatus() {
        return status;
    }

    public boolean isPlaying() {
        return status == STATE_STARTED;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode mode) {
        playMode = mode;
    }

    /** Next and previous go round the list (at random in random mode); a one-sound list has neither. */
    public boolean hasNextSound() {
        return playList.size() > 1;
    }

    public boolean hasPreSound() {
        return playList.size() > 1;
    }

    public void playNext() {
        if (hasNextSound()) {
            playIndex(playMode == PlayMode.PLAY_MODEL_RANDOM ? randomIndex() : (index + 1) % playList.size());
        }
    }

    public void playPre() {
        if (hasPreSound()) {
            playIndex(playMode == PlayMode.PLAY_MODEL_RANDOM ? randomIndex() : (index - 1 + playList.size()) % playList.size());
        }
    }

    /** Goes on after a pause; after a stop, an error or the end it plays the current sound again. */
    public void play() {
        if (status == STATE_PAUSED) {
            player.start();
            started();
        } else if (status != STATE_STARTED && status != STATE_PREPARING && getCurrSound() != null) {
            playIndex(index);
        }
    }

    public void pause() {
        if (status == STATE_STARTED) {
            player.pause();
            status = STATE_PAUSED;
            handler.removeCallbacks(progress);
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayPause();
            }
        }
    }

    public void seekToByPercent(float percent) {
        if (status == STATE_STARTED || status == STATE_PAUSED || status == STATE_PREPARED) {
            int to = (int) (player.getDuration() * percent);
            player.seekTo(to);
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayProgress(to, player.getDuration());
            }
        }
    }

    /** Stops and frees the MediaPlayer (the player service is gone); the play list stays. */
    public void release() {
        boolean wasActive = player != null && status != STATE_STOPPED;
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        status = STATE_STOPPED;
        if (wasActive) {
            for (IXmPlayerStatusListener l : listeners) {
                l.onPlayStop();
            }
        }
    }

    private int randomIndex() {
        int next = random.nextInt(playList.size() - 1);
        return next >= index ? next + 1 : next;
    }

    private void playIndex(int i) {
        PlayableModel last = getCurrSound();
        if (player != null) {
            handler.removeCallbacks(progress);
            player.release();
            player = null;
        }
        index = i;
        Track track = playList.get(i);
        for (IXmPlayerStatusListener l : listeners) {
            l.onSoundSwitch(last, track);
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                status = STATE_PREPARED;
                for (IXmPlayerStatusListener l : listeners) {
                    l.onSoundPrepared();
                }
                mp.start();
                started();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                status = STATE_COMPLETED;
                handler.removeCallbacks(progress);
                for (IXmPlayerStatusListener l : listeners) {
                    l.onSoundPlayComplete();
                }
                if (playMode == PlayMode.PLAY_MODEL_SINGLE_LOOP || playList.size() == 1) {
                    playIndex(index);
                } else {
                    playNext();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                failed(what, extra);
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                for (IXmPlayerStatusListener l : listeners) {
                    l.onBufferProgress(percent);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                for (IXmPlayerStatusListener l : listeners) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        l.onBufferingStart();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        l.onBufferingStop();
                    }
                }
                return false;
            }
        });
        try {
            mp.setDataSource(HostSetting.rewrite(track.getPlayUrl32()));
            status = STATE_PREPARING;
            mp.prepareAsync();
        } catch (Exception e) {
            failed(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void started() {
        status = STATE_STARTED;
        startService();
        for (IXmPlayerStatusListener l : listeners) {
            l.onPlayStart();
        }
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    private void failed(int what, int extra) {
        status = STATE_ERROR;
        handler.removeCallbacks(progress);
        for (IXmPlayerStatusListener l : listeners) {
            l.onError(new XmPlayerException(what, extra));
        }
    }

    /** Starts the service of the manifest that is an XmPlayerService, if any. */
    private void startService() {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo s : services == null ? new ServiceInfo[0] : services) {
                if (XmPlayerService.class.isAssignableFrom(Class.forName(s.name))) {
                    context.startService(new Intent().setComponent(new ComponentName(context, s.name)));
                    return;
                }
            }
        } catch (Exception ignored) {
            // no service declared, or the app may not start one now: it plays on in this process
        }
    }
}
