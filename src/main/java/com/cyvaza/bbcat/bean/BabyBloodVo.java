package com.cyvaza.bbcat.bean;

/**
 * 宝宝血型: the child's possible types, as the server words them.
 */
public class BabyBloodVo {

    private String message;

    public String getMessage() {
        return message;
    }
}
