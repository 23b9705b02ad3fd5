/*
 * Holds one category with a plain getter and setter per field. getItemId turns the text id into a
 * number for the list, and the nested News is Serializable so that a CategoryVo holding one can
 * itself be serialized.
 */
package com.cyvaza.bbcat.bean;

import com.cyvaza.bbcat.recyclerview.BaseRecyclerItem;

import java.io.Serializable;

/**
 * A category: news and story tabs ({id, title, type}) and the mother's dictionary grid (cover and
 * the page it opens).
 */
public class CategoryVo implements BaseRecyclerItem, Serializable {
    private String id;
    private String title;
    private String type;
    private String cover;
    private News news;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    @Override
    public int getViewType() {
        // Always 0, so every category shares one view type.
        return 0;
    }

    @Override
    public long getItemId() {
        // Parses the decimal text id, so "42" gives 42. A text such as "abc", an empty text or a
        // null id throws NumberFormatException and gives 0, so several such categories can share
        // item id 0.
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Serializable because it is a field of the Serializable CategoryVo; a non-serializable
     * non-null field would make serializing the category fail.
     */
    public static class News implements Serializable {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
