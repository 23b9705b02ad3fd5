package com.cyvaza.bbcat.bean;

import java.util.List;

/**
 * A province or city; a province's cities are loaded when it is opened.
 */
public class AreaVo {

    private String id;
    private String name;
    private boolean isShown;
    private List<AreaVo> child;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Whether its cities are loaded. */
    public boolean isShown() {
        return isShown;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }

    public List<AreaVo> getChild() {
        return child;
    }

    public void setChild(List<AreaVo> child) {
        this.child = child;
    }
}
