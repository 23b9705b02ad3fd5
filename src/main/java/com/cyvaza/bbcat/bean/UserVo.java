package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * The user who asked a question, as the question page shows them.
 */
public class UserVo implements Serializable {

    private String avatar64;
    private String nickname;

    public String getAvatar64() {
        return avatar64;
    }

    public String getNickname() {
        return nickname;
    }
}
