/*
 * Callback for a tap on a BaseRecyclerItem, with its view, position and onlineflag.
 */
package com.cyvaza.bbcat.recyclerview;

import android.view.View;

public interface OnRecyclerItemClickListener<RI extends BaseRecyclerItem> {

    /**
     * 数据条目项 点击
     *
     * @param position 条目位置
     */
    void onItemClick(View view, RI item,int position, int onlineflag);
}
