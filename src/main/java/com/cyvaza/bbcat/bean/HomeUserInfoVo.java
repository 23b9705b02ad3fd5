/*
 * Groups what a home screen shows for one user. It holds a HomeUserBean, five HomeValueBean
 * measures, and string fields for notice, birthday, remark and day. Every getter returns the
 * stored reference unchanged, null if never set, and no setter validates.
 */
package com.cyvaza.bbcat.bean;

public class HomeUserInfoVo {
    private HomeUserBean userinfo;  //  用户信息
    /**
     * Height, weight, head and bmi share the HomeValueBean type, so the same code can read any of
     * them.
     */
    private HomeValueBean height;     // 身高
    private HomeValueBean weight;     // 体重
    private HomeValueBean head;       // 头围
    private HomeValueBean bmi;        // BMI
    private HomeValueBean other;        // 测量及就诊
    private String notice;// 计划消息
    /**
     * Birthday is a raw string; nothing here parses it or checks its format.
     */
    private String birthday;
    /**
     * Remark is a string rather than a boolean, so callers compare its text instead of testing a
     * flag.
     */
    private String remark;//是否有过更改用户资料
    /**
     * Day has no comment of its own and, like the other strings, is stored exactly as given.
     */
    private String  day;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public HomeUserBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(HomeUserBean userinfo) {
        this.userinfo = userinfo;
    }

    public HomeValueBean getHeight() {
        return height;
    }

    public void setHeight(HomeValueBean height) {
        this.height = height;
    }

    public HomeValueBean getWeight() {
        return weight;
    }

    public void setWeight(HomeValueBean weight) {
        this.weight = weight;
    }

    public HomeValueBean getHead() {
        return head;
    }

    public void setHead(HomeValueBean head) {
        this.head = head;
    }

    public HomeValueBean getBmi() {
        return bmi;
    }

    public void setBmi(HomeValueBean bmi) {
        this.bmi = bmi;
    }

    public HomeValueBean getOther() {
        return other;
    }

    public void setOther(HomeValueBean other) {
        this.other = other;
    }
}
