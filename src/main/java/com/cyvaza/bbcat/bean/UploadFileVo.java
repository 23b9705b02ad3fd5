package com.cyvaza.bbcat.bean;

/**
 * The answer of an image upload ({@code index/uploadPicture}): the id that later requests send.
 */
public class UploadFileVo {

    private String id;

    public String getId() {
        return id;
    }
}
