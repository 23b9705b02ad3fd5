package com.cyvaza.bbcat.bean;

/** A rental plan: a number of days and its label. */
public class RentDays {
    private Object num;
    private String name;

    public Object getNum() {
        return num;
    }

    public String getName() {
        return name;
    }
}
