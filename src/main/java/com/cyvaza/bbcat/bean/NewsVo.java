/*
 * Holds one article as plain string fields, each with a getter and setter. Code can build or edit
 * an item as well as read it, and because it is Serializable a whole item can travel inside an
 * Intent or Bundle extra.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * An article (knowledge, news, band tips) as the server lists it; content only in its detail.
 */
public class NewsVo implements Serializable {
    private String id;
    private String cover;
    private String title;
    private String description;
    /**
     * Unlike the other fields, this body is meant to be null in list items. Screens that show it
     * must load the detail first or handle the missing text.
     */
    private String content;
    private String link;
    /**
     * The collection and view counts are strings. Arithmetic on them needs parsing first, and a
     * missing count is null rather than 0.
     */
    private String collection;
    private String view;
    /**
     * The underscore stays because field-based JSON mapping matches exact field names; a renamed
     * field would simply stay null.
     */
    private String category_name;
    private String level;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
