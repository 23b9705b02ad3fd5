/*
 * Holds the views of one shared-user row: the circular avatar, the nickname, a delete label and
 * the row layout. ShareUserAdapter scrolls that layout sideways in edit mode and back again when
 * editing ends.
 */
package com.cyvaza.bbcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.CircleImageView;

public class ShareCamViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView item_header_img;
    public TextView user_name;
    public TextView delete;
    public LinearLayout layout;
    public ShareCamViewHolder(View itemView) {
        super(itemView);
        item_header_img = (CircleImageView) itemView.findViewById(R.id.item_header_img);
        user_name = (TextView)itemView. findViewById(R.id.user_name);
        delete = (TextView) itemView.findViewById(R.id.item_delete);
        // ShareUserAdapter scrolls this layout and keeps its shifted state in the layout's tag.
        layout = (LinearLayout)itemView. findViewById(R.id.item_layout);
    }
}
