/*
 * Stand-in for the Ximalaya audio SDK's play-list control (the SDK is not served): its play modes.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

    public enum PlayMode {
        /** After the last sound comes the first again. */
        PLAY_MODEL_LIST_LOOP,
        /** A finished sound starts over; next and previous still move through the list. */
        PLAY_MODEL_SINGLE_LOOP,
        /** Next and a finished sound go to another sound picked at random. */
        PLAY_MODEL_RANDOM
    }
}
