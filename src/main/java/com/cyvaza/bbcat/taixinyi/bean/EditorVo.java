package com.cyvaza.bbcat.taixinyi.bean;

/** A hospital or a doctor to choose when asking a question. */
public class EditorVo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
