/*
 * Serializable record of one friend's nickname, avatar64 and uid, used when sharing a live view.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * 查看实况中 分享给好友时 得到的 好友信息实体类
 */
public class CamShareUserVo implements Serializable {

    private String nickname;
    private String avatar64;
    /**
     * All three fields are plain strings with no checks, so any may be null.
     */
    private String uid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar64() {
        return avatar64;
    }

    public void setAvatar64(String avatar64) {
        this.avatar64 = avatar64;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
