package com.cyvaza.bbcat.bean;

/**
 * One reason of the report list ({@code tipoff/reasonlist}): its id and the text shown.
 */
public class ReportVo {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
