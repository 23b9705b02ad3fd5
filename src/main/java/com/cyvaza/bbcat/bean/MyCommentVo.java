package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * One of my comments ({@code custom/myComments}): the post's title and category, the number of
 * replies, and {@code topid}, the comment that opens with its replies.
 */
public class MyCommentVo implements Serializable {

    private String id;
    private String topid;
    private String title;
    private String category_name;
    private String comment;

    public String getId() {
        return id;
    }

    public String getTopid() {
        return topid;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getComment() {
        return comment;
    }
}
