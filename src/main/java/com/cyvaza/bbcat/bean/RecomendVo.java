package com.cyvaza.bbcat.bean;

/**
 * A line of the home page's news ticker.
 */
public class RecomendVo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
