/*
 * Stand-in for the Ximalaya audio SDK's player service (the SDK is not served). XmPlayerManager
 * starts the subclass the app's manifest declares while it plays, so the process keeps playing in
 * the background; when the service is destroyed the player is released.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class XmPlayerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XmPlayerManager.getInstance(this).release();
    }
}
