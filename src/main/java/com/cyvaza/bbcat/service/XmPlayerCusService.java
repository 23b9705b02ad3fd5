/*
 * Extends the Ximalaya SDK player service so that when the app's task is removed, the service also
 * stops after the normal handling.
 */
package com.cyvaza.bbcat.service;

import android.content.Intent;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

public class XmPlayerCusService extends XmPlayerService {
    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);

        stopSelf();
    }
}
