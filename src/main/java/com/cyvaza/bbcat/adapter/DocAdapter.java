/*
 * Binds forum search results into rows. The constructor hands ViewHolder.class, R.id.class and the
 * item layout to the base adapter, and ViewHolder declares its four views without assigning them
 * here. Each bind loads the cover image, sets the title and description, and attaches a click that
 * opens DietitianActivity with the forum's id and title.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.DietitianActivity;
import com.cyvaza.bbcat.bean.CircleTagVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.UltimatCommonAdapter;

import java.util.List;

/**
 * The forums a search found; a row opens the forum's posts.
 */
public class DocAdapter extends UltimatCommonAdapter<CircleTagVo, DocAdapter.ViewHolder> {

    /** {@code type}: the kind of list, 1 for search results, the only kind there is. */
    public DocAdapter(BaseActivity activity, List<CircleTagVo> list, int type) {
        super(activity, ViewHolder.class, R.id.class, list, R.layout.item_doc);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder1, int position) {
        // Holders of any other type pass through unbound.
        if (holder1 instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) holder1;
            final CircleTagVo vo = getItem(position);
            // The cover value is turned into a full URL by SimpleUtils. Glide is given the
            // application context rather than the activity.
            Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(vo.getCover())).into(holder.iv_image);
            holder.tv_title.setText(vo.getTitle());
            holder.tv_des.setText(vo.getDescription());
            // A new listener is made on each bind and captures this row's vo, so a recycled row
            // opens the forum it shows now.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(DietitianActivity.class, vo.getId(), vo.getTitle());
                }
            });
        }
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        RelativeLayout rl_item;
        ImageView iv_image;
        TextView tv_title;
        TextView tv_des;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
