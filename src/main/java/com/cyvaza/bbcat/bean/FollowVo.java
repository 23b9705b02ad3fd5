package com.cyvaza.bbcat.bean;

/**
 * A user that the logged-in account follows.
 */
public class FollowVo {

    private String uid;
    private String nickname;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
