/*
 * Holds one forum's fields with a getter and setter each, and nothing here checks or converts the
 * values. Being Serializable, it can be written out whole.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * A forum (circle tag) found by the search: its id, title, picture and description.
 */
public class CircleTagVo implements Serializable {
    /**
     * Kept as text, and nothing here requires it to be numeric.
     */
    private String id;
    private String title;
    private String cover;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
