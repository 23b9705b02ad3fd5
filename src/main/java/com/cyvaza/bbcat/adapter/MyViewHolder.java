/*
 * Holds the views of one message row for a RecyclerView adapter, looking each up once by id when
 * the holder is built so binding code reads the public fields directly.
 */
package com.cyvaza.bbcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.CircleImageView;

public class MyViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView item_header_img;

    public TextView title_txt;

    public TextView delete;

    public TextView message_content;

    public TextView date_txt;

    public LinearLayout layout;

    public CheckBox item_select;

    public ImageView red_point;

    public MyViewHolder(View view) {
        super(view);
        item_header_img = (CircleImageView) view.findViewById(R.id.item_header_img);
        title_txt = (TextView) view.findViewById(R.id.title_txt);
        // Bound to R.id.item_delete, not an id named delete.
        delete = (TextView) view.findViewById(R.id.item_delete);
        message_content = (TextView) view.findViewById(R.id.message_content);
        date_txt = (TextView) view.findViewById(R.id.date_txt);
        // Bound to the item_layout container.
        layout = (LinearLayout) view.findViewById(R.id.item_layout);
        item_select = (CheckBox) view.findViewById(R.id.item_select);
        // Image view bound to R.id.red_point.
        red_point= (ImageView) view.findViewById(R.id.red_point);
    }
}
