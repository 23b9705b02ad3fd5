/*
 * Stand-in for the Ximalaya audio SDK's scheduled radio programme, a playable sound (the SDK is not
 * served). The catalogue holds none; the app only tells it apart from a Track.
 */
package com.ximalaya.ting.android.opensdk.model.live.schedule;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;

public class Schedule extends PlayableModel {

    private Program relatedProgram;

    public Program getRelatedProgram() {
        return relatedProgram;
    }
}
