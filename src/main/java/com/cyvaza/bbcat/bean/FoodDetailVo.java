/*
 * The recipe and its nested Materials and Step types are all Serializable, which lets the whole
 * recipe be serialized in one piece. Every field is read-only text or a list.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 食谱详情: the recipe with its materials and steps; handed on to the step pager.
 */
public class FoodDetailVo implements Serializable {

    private String id;
    private String title;
    private String description;
    private String tips;
    private String cover;
    /**
     * A flag held as text with no setter, so it is never changed on this object.
     */
    private String is_favorite;
    /**
     * Reuses FoodVo.User, which is also Serializable, so recipe lists and recipe details share one
     * author type.
     */
    private FoodVo.User user;
    private List<Materials> materials;
    /**
     * The list order is the only order the steps have here. getStep returns the list itself, which
     * may be null.
     */
    private List<Step> step;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTips() {
        return tips;
    }

    public String getCover() {
        return cover;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public FoodVo.User getUser() {
        return user;
    }

    public List<Materials> getMaterials() {
        return materials;
    }

    public List<Step> getStep() {
        return step;
    }

    /** 材料: a name and its amount. */
    public static class Materials implements Serializable {
        private String name;
        private String unit;

        public String getName() {
            return name;
        }

        public String getUnit() {
            return unit;
        }
    }

    /** 步骤: a picture and its text. */
    public static class Step implements Serializable {
        private String cover;
        private String description;

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }
    }
}
