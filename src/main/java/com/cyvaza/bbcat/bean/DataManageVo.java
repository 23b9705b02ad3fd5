package com.cyvaza.bbcat.bean;

/**
 * 数据管理: one growth record (the child's age then, its day and values).
 */
public class DataManageVo {

    private String birthday;
    private String day;
    private String height;
    private String weight;
    private String head;

    public String getBirthday() {
        return birthday;
    }

    public String getDay() {
        return day;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getHead() {
        return head;
    }
}
