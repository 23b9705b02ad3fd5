/*
 * A minimal adapter on the RecyclerCommonAdapter base that fills only the one-picture title view
 * of the shared row layout for each headline item.
 */
package com.cyvaza.bbcat.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.RecyclerCommonAdapter;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.widget.CircleImageView;

import java.util.List;

public class HomeRecycleAdapter extends RecyclerCommonAdapter<HeadLineNewsVo, HomeRecycleAdapter.ViewHolder> {
    public HomeRecycleAdapter(BaseActivity activity, List<HeadLineNewsVo> list) {
        // The superclass receives the holder class, R.id.class, the list and the row layout.
        super(activity, ViewHolder.class, R.id.class, list, R.layout.item_circle_three_pic);
    }

    @Override
    public void bindData(ViewHolder holder, HeadLineNewsVo vo) {
        holder.tv_title2.setText(vo.getTitle());
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item_normal; // container layout
        TextView tv_title; // title
        TextView tv_count;
        TextView tv_comment;
        TextView tv_username;
        ImageView iv_image;
        ImageView iv_image2;
        ImageView iv_image3;
        CircleImageView pc_head;
        LinearLayout ll_advertisement; // advertisement container
        TextView tv_ad_title; // advertisement title
        ImageView iv_ad_image;
        TextView tv_ad_name;
        ImageView iv_del;
        LinearLayout ll_item_one; // medium mode container
        TextView tv_title2;
        TextView tv_content2;
        ImageView iv_image_one;
        TextView tv_username2;
        TextView tv_count2;
        TextView tv_comment2;
        CircleImageView pc_head2;

        /**
         * The constructor assigns none of the view fields itself.
         */
        public ViewHolder(View view) {
            super(view);


        }
    }
}
