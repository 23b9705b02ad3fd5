/*
 * A self-contained RecyclerView adapter for the home news list. It inflates the shared row layout,
 * looks up its views by hand and binds each item into the three-picture, one-picture or
 * advertisement block. Item clicks go through a single path: each root view gets this adapter as
 * its click listener when created, its position tag is refreshed on every bind, and onClick reads
 * the tag back and forwards it to the registered OnItemClickListener. The adapter keeps and edits
 * the list handed to its constructor, so remove, reload and addItems change that list in place and
 * then notify the view.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.utils.Utils;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.widget.CircleImageView;

import java.util.List;

/**
 * 资讯列表适配器
 */

public class HomeNewsRecyclerViewAdapter extends RecyclerView.Adapter<HomeNewsRecyclerViewAdapter.ViewHolder> implements View
        .OnClickListener {
    /**
     * This is the caller's own list, stored by reference, so every mutation below also changes it
     * for the caller.
     */
    private List<HeadLineNewsVo> newsList;
    private Context activity;
    /**
     * Optional. While it is null, row clicks are ignored.
     */
    private HomeNewsRecyclerViewAdapter.OnItemClickListener mOnItemClickListener;

    public HomeNewsRecyclerViewAdapter(Context activity, List<HeadLineNewsVo> newsList) {
        this.newsList = newsList;
        this.activity = activity;
    }

    /**
     * item的监听事件
     *
     * @param listener
     */
    public HomeNewsRecyclerViewAdapter setOnItemClickListener(HomeNewsRecyclerViewAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        return this;
    }

    @Override
    public HomeNewsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_three_pic, parent, false);
        // The click listener is attached once here rather than on every bind. That works because
        // the position comes from the tag that onBindViewHolder keeps current.
        view.setOnClickListener(this);
        return new HomeNewsRecyclerViewAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(HomeNewsRecyclerViewAdapter.ViewHolder holder, int position) {
        // position is read back as the item tag in onClick
        holder.itemView.setTag(position);

        final HeadLineNewsVo newsVo = newsList.get(position);
        // Subclassify "1" rows pick their block by cover count. Exactly three covers use the
        // three-picture block. Any other count, or a null list, uses the one-picture block. Rows
        // with a subclassify other than "1" or "2" get no view changes.
        if ("1".equals(newsVo.getSubclassify())) {
            if (newsVo.getCover() != null && newsVo.getCover().size() == 3) {
                // 三张图片的形式
                holder.ll_item_normal.setVisibility(View.VISIBLE);
                holder.ll_advertisement.setVisibility(View.GONE);
                holder.ll_item_one.setVisibility(View.GONE);
                Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(0))).into(holder
                        .iv_image);
                Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(1))).into(holder
                        .iv_image2);
                Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(2))).into(holder
                        .iv_image3);
                holder.tv_title.setText(newsVo.getTitle());
                holder.tv_count.setText(newsVo.getView() + "人赞");
                holder.tv_comment.setText(newsVo.getComment() + "人评论");
                Glide.with(activity.getApplicationContext()).load(newsVo.getUser().getAvatar32()).into(holder.pc_head);
                holder.tv_username.setText(newsVo.getUser().getNickname());
            } else {
                // 一张图片的形式
                holder.ll_item_normal.setVisibility(View.GONE);
                holder.ll_advertisement.setVisibility(View.GONE);
                holder.ll_item_one.setVisibility(View.VISIBLE);
                holder.tv_title2.setText(newsVo.getTitle());
                holder.tv_content2.setText(newsVo.getDescription());
                holder.tv_count2.setText(newsVo.getView() + "人赞");
                holder.tv_comment2.setText(newsVo.getComment() + "人评论");
                Glide.with(activity.getApplicationContext()).load(newsVo.getUser().getAvatar32()).into(holder.pc_head2);
                holder.tv_username2.setText(newsVo.getUser().getNickname());
            }
        } else if ("2".equals(newsVo.getSubclassify())) {

            holder.ll_item_normal.setVisibility(View.GONE);
            holder.ll_advertisement.setVisibility(View.VISIBLE);
            holder.ll_item_one.setVisibility(View.GONE);
            holder.tv_ad_title.setText(newsVo.getTitle());
            // The advertisement path reads the first cover without a check, so advertisement items
            // need a non-empty cover list.
            Glide.with(activity.getApplicationContext()).load(String.valueOf(newsVo.getCover().get(0))).into(holder
                    .iv_ad_image);
            holder.tv_ad_name.setText(newsVo.getUser().getNickname());
            // Deleting by item rather than by position keeps working after earlier rows have been
            // removed and positions have shifted.
            holder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(newsVo);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored by onBindViewHolder. With no listener registered, the
        // click is dropped.
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
    }

    /**
     * List.remove drops the first element equal to vo. notifyDataSetChanged runs even when nothing
     * was removed, which redraws every row.
     */
    public void remove(HeadLineNewsVo vo) {
        newsList.remove(vo);
        notifyDataSetChanged();
    }

    /**
     * Clearing and notifying before addItems shows an empty list at once. If the new list is
     * empty, addItems returns early and the list stays empty.
     */
    public void reload(List<HeadLineNewsVo> list){
        newsList.clear();
        notifyDataSetChanged();
        addItems(list);
    }

    public void addItems(List<HeadLineNewsVo> list) {
        // Utils.isEmpty decides when there is nothing to add, and in that case no notification is
        // sent.
        if (Utils.isEmpty(list)) {
            return;
        }
        // Inserting at getItemCount appends after the current items. With 5 items and 3 new ones,
        // the new items land at indices 5, 6 and 7.
        newsList.addAll(getItemCount(), list);
        notifyDataSetChanged();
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

        public ViewHolder(View view) {
            // Each field is looked up by the view id with the same name. The layout's no-picture
            // block has no fields here.
            super(view);
            ll_item_normal = (LinearLayout) view.findViewById(R.id.ll_item_normal);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_username = (TextView) view.findViewById(R.id.tv_username);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            iv_image2 = (ImageView) view.findViewById(R.id.iv_image2);
            iv_image3 = (ImageView) view.findViewById(R.id.iv_image3);
            pc_head = (CircleImageView) view.findViewById(R.id.pc_head);
            ll_advertisement = (LinearLayout) view.findViewById(R.id.ll_advertisement);
            tv_ad_title = (TextView) view.findViewById(R.id.tv_ad_title);
            iv_ad_image = (ImageView) view.findViewById(R.id.iv_ad_image);
            tv_ad_name = (TextView) view.findViewById(R.id.tv_ad_name);
            iv_del = (ImageView) view.findViewById(R.id.iv_del);
            ll_item_one = (LinearLayout) view.findViewById(R.id.ll_item_one);
            tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
            tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
            tv_username2 = (TextView) view.findViewById(R.id.tv_username2);
            tv_count2 = (TextView) view.findViewById(R.id.tv_count2);
            tv_comment2 = (TextView) view.findViewById(R.id.tv_comment2);
            iv_image_one = (ImageView) view.findViewById(R.id.iv_image_one);
            pc_head2 = (CircleImageView) view.findViewById(R.id.pc_head2);
        }
    }

    /**
     * Receives the clicked root view and the adapter position stored in its tag at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
