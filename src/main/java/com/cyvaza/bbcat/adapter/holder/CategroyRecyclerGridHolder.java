/*
 * Holds one grid cell of a RecyclerView and looks up its image view once, so binding code can
 * reuse it.
 */
package com.cyvaza.bbcat.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cyvaza.bbcat.R;

public class CategroyRecyclerGridHolder extends RecyclerView.ViewHolder{
    public ImageView iv_icon;
    public CategroyRecyclerGridHolder(View itemView) {
        super(itemView);
        // If the layout has no view with this id, findViewById returns null and iv_icon stays
        // null.
        iv_icon = (ImageView) itemView.findViewById(R.id.pic);
    }
}
