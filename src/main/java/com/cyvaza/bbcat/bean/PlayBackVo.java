/*
 * Describes a live show for both the list and the detail call, with the host nested as a small
 * User object. Everything is read-only except the reminder value, which a screen can change
 * locally.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * A live show as the list (playbacks and upcoming shows) and the detail call give it.
 */
public class PlayBackVo implements Serializable {

    private String id;
    private String title;
    private String description;
    private String cover;
    private String cover_back;
    private String fname;
    private String hxid;
    private String day;
    private String start_time;
    private String status;
    /**
     * The only int field and the only one with a setter. A screen updates it after the user turns
     * a reminder on or off, so the list need not be fetched again.
     */
    private int remind;
    /**
     * Null when the data has no user, so callers reading the host's nickname should check it
     * first.
     */
    private User user;

    public static class User implements Serializable {
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getCover_back() {
        return cover_back;
    }

    public String getFname() {
        return fname;
    }

    public String getHxid() {
        return hxid;
    }

    public String getDay() {
        return day;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStatus() {
        return status;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public User getUser() {
        return user;
    }
}
