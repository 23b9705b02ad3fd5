/*
 * Binds each followed user into a row, setting the nickname and loading the avatar into a circular
 * image. Row views are built by the base adapter from the holder class, R.id.class and the item
 * layout passed in the constructor. The holder fields are not assigned in this class.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.FollowVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.UltimatCommonAdapter;

import java.util.List;

/**
 * 我的关注: one row per followed user, avatar and nickname.
 */
public class FollowAdapter extends UltimatCommonAdapter<FollowVo, FollowAdapter.ViewHolder> {

    public FollowAdapter(BaseActivity activity, List<FollowVo> objects) {
        super(activity, FollowAdapter.ViewHolder.class, R.id.class, objects, R.layout.item_follow);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder1, int position) {
        // Holders of any other type are left unbound.
        if (holder1 instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) holder1;
            FollowVo vo = getItem(position);
            holder.tv_nickname.setText(vo.getNickname());
            // The avatar value is turned into a full URL by SimpleUtils before Glide loads it.
            // Glide is given the application context.
            Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(vo.getAvatar())).into(holder.iv_head);
        }
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        CircleImageView iv_head;
        TextView tv_nickname;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
