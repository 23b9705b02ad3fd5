/*
 * A read-only package entry; being Serializable, it can travel whole in an Intent extra between
 * screens.
 */
package com.cyvaza.bbcat.taixinyi.bean;

import java.io.Serializable;

/** A package of monitor consultations that can be bought. */
public class HeartPackageVo implements Serializable {
    private String id;
    private String name;
    private String description;
    /**
     * Price is kept as the string received, not a number.
     */
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
