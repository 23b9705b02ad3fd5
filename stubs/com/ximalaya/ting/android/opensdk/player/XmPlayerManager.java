/*
 * Stand-in for the Ximalaya audio SDK's player (the SDK is not served): one player for the app
 * that plays nothing, so it is never playing. Only the members the app calls.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;

public class XmPlayerManager {

    private static XmPlayerManager instance;
    private boolean playing;

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }
}
