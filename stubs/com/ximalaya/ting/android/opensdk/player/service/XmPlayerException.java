/*
 * Stand-in for the Ximalaya audio SDK's player error (the SDK is not served): MediaPlayer's what/extra.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {

    public XmPlayerException(int what, int extra) {
        super("player error " + what + "/" + extra);
    }
}
