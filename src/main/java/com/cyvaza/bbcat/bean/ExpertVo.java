/*
 * A read-only expert record apart from setId. Every value is text, price, can_ask and num
 * included, so any arithmetic or flag check needs the caller to parse it.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * An expert (doctor) who answers paid questions; travels in extras, so Serializable.
 */
public class ExpertVo implements Serializable {

    private String id;
    private String avatar;
    private String name;
    private String hospital;
    private String position;
    private String description;
    private String price;
    private String can_ask;
    private String num;

    public String getId() {
        return id;
    }

    /**
     * The only setter, so an instance can be given an id while its other fields stay null.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getHospital() {
        return hospital;
    }

    public String getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getCan_ask() {
        return can_ask;
    }

    public String getNum() {
        return num;
    }
}
