/*
 * Stand-in for the Ximalaya audio SDK's base of every playable sound (the SDK is not served).
 */
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {

    protected long dataId;

    public long getDataId() {
        return dataId;
    }
}
