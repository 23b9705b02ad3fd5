package com.cyvaza.bbcat.bean;

/**
 * A start-screen ad: {@code androidimg} is the image (its URL from the server, its local file once
 * downloaded), {@code end} the last second (epoch seconds) it may be shown.
 */
public class Ad {

    private String id;
    private String androidimg;
    private String end;

    public String getId() {
        return id;
    }

    public String getAndroidimg() {
        return androidimg;
    }

    public void setAndroidimg(String androidimg) {
        this.androidimg = androidimg;
    }

    public String getEnd() {
        return end;
    }
}
