/*
 * Holds the name text, icon and add-tool image of one tool cell. They are looked up once when the
 * holder is created, so binding only has to set their contents.
 */
package com.cyvaza.bbcat.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

public class MenuRecyclerGridHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public ImageView iv_icon;
    public ImageView add_tool;

    public MenuRecyclerGridHolder(View itemView) {
        super(itemView);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        add_tool = (ImageView) itemView.findViewById(R.id.add_tool);
    }
}
