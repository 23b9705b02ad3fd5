package com.cyvaza.bbcat.bean;

/**
 * One of the user's messages: its text, a picture and the page it links to.
 */
public class MessageVo {

    private String id;
    private String message;
    private String pic;
    private String link;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPic() {
        return pic;
    }

    public String getLink() {
        return link;
    }
}
