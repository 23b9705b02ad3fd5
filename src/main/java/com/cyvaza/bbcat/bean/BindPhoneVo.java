package com.cyvaza.bbcat.bean;

/**
 * The user found by phone number for remote sharing; uuid starts with their chat name (the phone number).
 */
public class BindPhoneVo {

    private String avatar;
    private String rid;
    private String uuid;

    public String getAvatar() {
        return avatar;
    }

    public String getRid() {
        return rid;
    }

    public String getUuid() {
        return uuid;
    }

}
