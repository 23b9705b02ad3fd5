package com.cyvaza.bbcat.bean;

/**
 * One diary entry of the timeline (album/lists): the detail fields of {@link PhotoDetailVo} with
 * its id and type ("1" video, "2" photos).
 */
public class PhotoVo extends PhotoDetailVo {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
