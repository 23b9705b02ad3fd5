package com.cyvaza.bbcat.bean;

/**
 * One point of a growth curve: x (month, or index for the standard bands) and y, as numeric text.
 */
public class MeasureVo {

    private String x;
    private String y;

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }
}
