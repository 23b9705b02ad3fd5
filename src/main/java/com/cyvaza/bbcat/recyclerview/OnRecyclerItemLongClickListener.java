/*
 * Callback for a long press on a BaseRecyclerItem, with its view, position and onlineflag.
 */
package com.cyvaza.bbcat.recyclerview;

import android.view.View;

public interface OnRecyclerItemLongClickListener<RI extends BaseRecyclerItem> {

    /**
     * 数据条目项 长按
     *
     * @param position 条目位置
     */
    void onItemLongClick(View view,RI item,  int position, int onlineflag);
}
