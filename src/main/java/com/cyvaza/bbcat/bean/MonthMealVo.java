package com.cyvaza.bbcat.bean;

/**
 * An article page (宝宝辅食, 月子餐): its tab title and address.
 */
public class MonthMealVo {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
