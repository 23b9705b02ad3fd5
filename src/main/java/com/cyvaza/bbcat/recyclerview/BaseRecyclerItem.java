package com.cyvaza.bbcat.recyclerview;

/**
 * 通用RecyclerView条目类
 */

public interface BaseRecyclerItem {

    /**
     * 获取ViewType
     * ViewType可用来选择布局参数
     */
    int getViewType();

    /**
     * 获取条目独立id
     */
    long getItemId();
}
