/*
 * A read-only holder of a package order. With no setters or constructor arguments, its fields stay
 * null unless filled by reflection such as JSON parsing.
 */
package com.cyvaza.bbcat.taixinyi.bean;

/** An order of a package; ordstatus "0" is unpaid. */
public class HeartOrderVo {
    private String name;
    private String create_time;
    private String price;
    private String left_times;
    private String ordstatus;

    public String getName() {
        return name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getPrice() {
        return price;
    }

    public String getLeft_times() {
        return left_times;
    }

    public String getOrdstatus() {
        return ordstatus;
    }
}
