package com.cyvaza.bbcat.bean;

/**
 * A hospital that takes part in the anti-theft band scheme.
 */
public class WebHospitalVo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
