/*
 * A read-only recipe summary whose author is the nested User. User is Serializable so that a
 * FoodVo with an author can be serialized, and FoodDetailVo reuses the same type.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * 食谱列表的一项 (recipe lists and search results).
 */
public class FoodVo implements Serializable {

    private String id;
    private String title;
    private String cover;
    private String favorite;
    /**
     * A single text value here, unlike the per-item Materials list of FoodDetailVo.
     */
    private String materials;
    private User user;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getFavorite() {
        return favorite;
    }

    public String getMaterials() {
        return materials;
    }

    public User getUser() {
        return user;
    }

    /** The recipe's author. */
    public static class User implements Serializable {
        private String nickname;
        private String avatar64;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar64() {
            return avatar64;
        }
    }
}
