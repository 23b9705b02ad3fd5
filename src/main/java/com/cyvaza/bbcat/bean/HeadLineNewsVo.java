/*
 * Holds one feed entry with a getter and setter for every field, so an entry can be built in code
 * as well as filled in. The counts (collection, comment, view) are text, and cover is a list of
 * pictures that may hold one, several or none. The nested User is Serializable so that an entry
 * with an author can be serialized.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the news/circle feed: a post (subclassify "1") or an advert ("2") with its link.
 */
public class HeadLineNewsVo implements Serializable {
    private String id;
    /**
     * Kept as text, and nothing here checks that it is "1" or "2", so any other value is stored as
     * it is.
     */
    private String subclassify;
    /**
     * The list is stored and returned by reference, so a caller changing it changes this entry.
     */
    private List<String> cover;
    private String title;
    private String description;
    /**
     * collection, comment and view are text counts, and updating one through its setter leaves the
     * others untouched.
     */
    private String collection;
    private String comment;
    private String view;
    /**
     * href, link_type and weblink are three separate link fields, with no rule here about which of
     * them is set.
     */
    private String href;
    private String link_type;
    private String weblink;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubclassify() {
        return subclassify;
    }

    public void setSubclassify(String subclassify) {
        this.subclassify = subclassify;
    }

    public List<String> getCover() {
        return cover;
    }

    public void setCover(List<String> cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public static class User implements Serializable {
        private String avatar32;
        private String nickname;

        public String getAvatar32() {
            return avatar32;
        }

        public void setAvatar32(String avatar32) {
            this.avatar32 = avatar32;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
