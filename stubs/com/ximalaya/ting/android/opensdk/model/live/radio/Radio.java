/*
 * Stand-in for the Ximalaya audio SDK's live radio, a playable sound (the SDK is not served). The
 * catalogue holds none; the app only tells it apart from a Track.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Radio extends PlayableModel {

    private String radioName;
    private String coverUrlLarge;

    public String getRadioName() {
        return radioName;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
