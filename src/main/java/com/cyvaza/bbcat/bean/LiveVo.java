package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * A show in the live section of the list: status "2" is on air (played from hls_pc), any other
 * status is played from its recording (fname).
 */
public class LiveVo implements Serializable {

    private String id;
    private String title;
    private String description;
    private String cover_live;
    private String hls_pc;
    private String fname;
    private String hxid;
    private String status;
    private PlayBackVo.User user;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover_live() {
        return cover_live;
    }

    public String getHls_pc() {
        return hls_pc;
    }

    public String getFname() {
        return fname;
    }

    public String getHxid() {
        return hxid;
    }

    public String getStatus() {
        return status;
    }

    public PlayBackVo.User getUser() {
        return user;
    }
}
