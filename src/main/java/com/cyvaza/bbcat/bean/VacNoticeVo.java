/*
 * Holds notice settings as three strings (status, day and time), each with a plain getter and
 * setter.
 */
package com.cyvaza.bbcat.bean;

public class VacNoticeVo {
    /**
     * Status is text rather than a boolean, so callers compare its value instead of testing a
     * flag.
     */
    private String notice_status;
    private String notice_day;
    private String notice_time;

    public String getNotice_status() {
        return notice_status;
    }

    public void setNotice_status(String notice_status) {
        this.notice_status = notice_status;
    }

    public String getNotice_day() {
        return notice_day;
    }

    public void setNotice_day(String notice_day) {
        this.notice_day = notice_day;
    }

    public String getNotice_time() {
        return notice_time;
    }

    public void setNotice_time(String notice_time) {
        this.notice_time = notice_time;
    }
}
