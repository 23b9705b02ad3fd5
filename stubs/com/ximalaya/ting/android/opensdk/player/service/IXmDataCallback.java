/*
 * Stand-in for the Ximalaya audio SDK's play-list change callback (the SDK is not served).
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public interface IXmDataCallback extends IInterface {

    /** The play list now holds {@code tracks}; whether sounds lie before and after the current one. */
    void onDataReady(List<Track> tracks, boolean hasPre, boolean hasNext) throws RemoteException;

    void onError(int code, String message, boolean hasNext) throws RemoteException;
}
