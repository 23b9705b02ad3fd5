package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * 食谱分类. A category without id lists the recipes of its own {@code api} address.
 */
public class FoodCategoryVo implements Serializable {

    private String id;
    private String title;
    private String icon;
    private String api;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getApi() {
        return api;
    }
}
