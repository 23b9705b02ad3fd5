/*
 * Binds headline news items into ListView rows that use the same row layout as the other home news
 * adapters. Each row shows either the three-picture block, the one-picture block or the
 * advertisement block. doExtra reads the current row's holder from the superclass field holder,
 * sets the block visibility, fills the views and attaches click handlers. Clicks open the
 * community detail screen or a web view, and an advertisement's delete icon removes that item.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.ListViewCommonAdapter;
import com.cyvaza.bbcat.BbcatWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.community.CommunityDatailActivity;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.widget.CircleImageView;

import java.util.List;

public class HomeNewsListAdapter extends ListViewCommonAdapter<HeadLineNewsVo> {
    public HomeNewsListAdapter(BaseActivity activity, List<HeadLineNewsVo> list) {
        // The holder class and R.id.class go to the superclass, and this file never assigns the
        // holder fields itself.
        super(list, activity, R.layout.item_circle_three_pic, ViewHolder.class, R.id.class);
    }

    @Override
    public void doExtra(View convertView, final HeadLineNewsVo newsVo, final int position) {
        // The cast assumes the superclass has filled holder with an instance of the ViewHolder
        // class given to its constructor.
        ViewHolder holder = (ViewHolder) this.holder;
        if ("1".equals(newsVo.getSubclassify())) {
            // Any cover count other than three, including a null list, uses the single-picture
            // row. Its image view shows the first cover when there is one.
            if (newsVo.getCover() != null && newsVo.getCover().size() == 3) {
                // 三张图片的形式
                holder.ll_item_normal.setVisibility(View.VISIBLE);
                holder.ll_advertisement.setVisibility(View.GONE);
                holder.ll_item_one.setVisibility(View.GONE);
                // Cover entries go to Glide as String.valueOf of each entry, without the
                // SimpleUtils.getImageUrl step that HomeNewsAdapter applies.
                Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(0))).into(holder
                        .iv_image);
                Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(1))).into(holder
                        .iv_image2);
                Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(2))).into(holder
                        .iv_image3);
                holder.tv_title.setText(newsVo.getTitle());
                // The count and comment views show the raw getView and getComment values, each
                // with a fixed Chinese suffix joined by string concatenation.
                holder.tv_count.setText(newsVo.getView() + "人赞");
                holder.tv_comment.setText(newsVo.getComment() + "人评论");
                Glide.with(activity.getApplicationContext()).load(newsVo.getUser().getAvatar32()).into(holder.pc_head);
                holder.tv_username.setText(newsVo.getUser().getNickname());
                holder.ll_item_normal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The three-picture row passes the whole item to the detail screen. The
                        // one-picture row passes only its href to a web view.
                        activity.skip(CommunityDatailActivity.class, newsVo);
                    }
                });
            } else {
                // 一张图片的形式
                holder.ll_item_normal.setVisibility(View.GONE);
                holder.ll_advertisement.setVisibility(View.GONE);
                holder.ll_item_one.setVisibility(View.VISIBLE);
                holder.tv_title2.setText(newsVo.getTitle());
                holder.tv_content2.setText(newsVo.getDescription());
                holder.tv_count2.setText(newsVo.getView() + "人赞");
                holder.tv_comment2.setText(newsVo.getComment() + "人评论");
                // Loads null instead of calling get(0) when the cover list is null or empty.
                Glide.with(activity.getApplicationContext()).load(newsVo.getCover() != null && !newsVo.getCover()
                        .isEmpty() ? String.valueOf(newsVo.getCover().get(0)) : null).into(holder.iv_image_one);
                Glide.with(activity.getApplicationContext()).load(newsVo.getUser().getAvatar32()).into(holder.pc_head2);
                holder.tv_username2.setText(newsVo.getUser().getNickname());
                holder.ll_item_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.skip(BbcatWebViewActivity.class, newsVo.getHref());
                    }
                });
            }
        } else if ("2".equals(newsVo.getSubclassify())) {
            holder.ll_item_normal.setVisibility(View.GONE);
            holder.ll_advertisement.setVisibility(View.VISIBLE);
            holder.ll_item_one.setVisibility(View.GONE);
            holder.tv_ad_title.setText(newsVo.getTitle());
            // Advertisement items are read with get(0) without a check, so they need at least one
            // cover.
            Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(0))).into(holder
                    .iv_ad_image);
            holder.tv_ad_name.setText(newsVo.getUser().getNickname());
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by item rather than by position, so rows that shift after earlier
                    // removals still delete the right entry.
                    remove(newsVo);
                }
            });
            holder.ll_advertisement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(BbcatWebViewActivity.class, newsVo.getHref());
                }
            });
        }
    }

    /**
     * A plain holder with no superclass. It has no fields for the layout's no-picture block, and
     * this adapter never shows or hides that block.
     */
    public static class ViewHolder {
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
    }
}
