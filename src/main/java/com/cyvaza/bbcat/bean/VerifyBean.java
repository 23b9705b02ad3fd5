package com.cyvaza.bbcat.bean;

/**
 * The answer of sms/GetVerifyCode: {@code vid} names the code that was sent, and goes back with
 * the code the user typed.
 */
public class VerifyBean {

    private String vid;

    public String getVid() {
        return vid;
    }
}
