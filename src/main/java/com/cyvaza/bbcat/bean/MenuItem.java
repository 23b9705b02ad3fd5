package com.cyvaza.bbcat.bean;

import com.cyvaza.bbcat.recyclerview.BaseRecyclerItem;

/**
 * A tool of the home grid: the server's id, name and icon; itemId and group ("favorite" or
 * "recommend_tool") are set by the app; selected "1" marks a recommended tool already chosen.
 */
public class MenuItem implements BaseRecyclerItem {
    private String id;
    private String name;
    private String icon;
    private String group;
    private String selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    private int itemId;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
