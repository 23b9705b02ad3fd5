/*
 * A read-only article entry holding a title, a summary, an image address and a page address, all
 * as strings.
 */
package com.cyvaza.bbcat.taixinyi.bean;

/** A help article of the fetal monitor. */
public class HelperVo {
    private String title;
    private String desc;
    private String img;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
