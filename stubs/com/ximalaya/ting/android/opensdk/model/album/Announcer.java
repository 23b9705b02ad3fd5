/*
 * Stand-in for the Ximalaya audio SDK's announcer of a track (the SDK is not served).
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {

    private String nickname;

    public Announcer(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
