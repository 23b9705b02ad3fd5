package com.cyvaza.bbcat.bean;

import java.util.List;

/**
 * A group of tools on the "我的工具" screen: its key (a MenuItem's group), title and tools.
 */
public class EditItem {

    private String key;
    private String title;
    private List<MenuItem> items;

    public EditItem(String key, String title, List<MenuItem> items) {
        this.key = key;
        this.title = title;
        this.items = items;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public List<MenuItem> getItems() {
        return items;
    }
}
