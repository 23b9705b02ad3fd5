/*
 * Binds headline news items to rows of a recycler list built on one layout that holds four
 * alternative blocks: three pictures, one picture, no picture and an advertisement.
 * onBindViewHolder picks the block from the item's subclassify value and its cover count, hides
 * the other three blocks, fills the chosen block and attaches its click handler. Content rows open
 * their detail through JumpDetail. Advertisement rows open a web page or a shopping app according
 * to their link type, and their delete icon drops the row. reload replaces the whole data set.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.UltimatCommonAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.cyvaza.bbcat.BbcatWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.activity.community.CommunityDatailActivity;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.AdvertMethod;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.CircleImageView;

import java.util.List;

public class HomeNewsAdapter extends UltimatCommonAdapter<HeadLineNewsVo, HomeNewsAdapter.ViewHolder> {
    /**
     * Hands the superclass the holder class, R.id.class, the list and the shared row layout. The
     * holder's fields are never assigned in this file. Their names match the layout's view ids, as
     * the explicit lookups in HomeNewsRecyclerViewAdapter show.
     */
    public HomeNewsAdapter(BaseActivity activity, List<HeadLineNewsVo> list) {
        super(activity, ViewHolder.class, R.id.class, list, R.layout.item_circle_three_pic);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, final int position) {
        // Any holder that is not this adapter's ViewHolder is left untouched.
        if (holder instanceof ViewHolder) {
            final ViewHolder h = (ViewHolder) holder;
            final HeadLineNewsVo newsVo = getItem(position);
            // Subclassify "1" is a content row, and its cover count picks the block. Three covers
            // use the three-picture block. One, two, or four or more covers use the one-picture
            // block with the first cover. An empty list uses the no-picture block. A null cover
            // list matches no branch, so no view is changed.
            if ("1".equals(newsVo.getSubclassify())) {
                if (newsVo.getCover() != null && newsVo.getCover().size() == 3) {
                    // 三张图片的形式
                    h.ll_item_normal.setVisibility(View.VISIBLE);
                    h.ll_advertisement.setVisibility(View.GONE);
                    h.ll_item_one.setVisibility(View.GONE);
                    h.ll_item_no_pic.setVisibility(View.GONE);
                    // Each cover entry is turned into a string with String.valueOf and passed
                    // through SimpleUtils.getImageUrl to Glide. Going through the application
                    // context means the loads are not tied to this activity's lifecycle.
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf
                            (newsVo.getCover().get(0)))).into(h.iv_image);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf
                            (newsVo.getCover().get(1)))).into(h.iv_image2);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf
                            (newsVo.getCover().get(2)))).into(h.iv_image3);
                    h.tv_title.setText(newsVo.getTitle());
                    h.tv_count.setText(newsVo.getCollection());
                    h.tv_comment.setText(newsVo.getComment());
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getUser().getAvatar32
                            ())).into(h.pc_head);
                    h.tv_username.setText(newsVo.getUser().getNickname());
                    // The listener is attached again on every bind, so a click acts on this bind's
                    // item and not on one the recycled holder showed earlier.
                    h.ll_item_normal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpDetail(newsVo);
                        }
                    });
                } else if (newsVo.getCover() != null && newsVo.getCover().size() > 0) {
                    // 一张图片的形式
                    h.ll_item_normal.setVisibility(View.GONE);
                    h.ll_advertisement.setVisibility(View.GONE);
                    h.ll_item_one.setVisibility(View.VISIBLE);
                    h.ll_item_no_pic.setVisibility(View.GONE);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf
                            (newsVo.getCover().get(0)))).into(h.iv_image_one);
                    h.tv_title2.setText(newsVo.getTitle());
                    // getLineCount only has a meaningful value after the TextView has been laid
                    // out, so the check is posted to run later. A title that wraps to two lines
                    // hides the description, and a one-line title shows it.
                    h.tv_title2.post(new Runnable() {
                        @Override
                        public void run() {
                            if(h.tv_title2.getLineCount()>1){
                                h.tv_content2.setVisibility(View.GONE);
                            }else{
                                h.tv_content2.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    h.tv_content2.setText(newsVo.getDescription());
                    h.tv_count2.setText(newsVo.getCollection());
                    h.tv_comment2.setText(newsVo.getComment());
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getUser().getAvatar32
                            ())).into(h.pc_head2);
                    h.tv_username2.setText(newsVo.getUser().getNickname());
                    h.ll_item_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpDetail(newsVo);
                        }
                    });
                } else if (newsVo.getCover() != null && newsVo.getCover().size() == 0) {
                    // 无图形式
                    h.ll_item_normal.setVisibility(View.GONE);
                    h.ll_advertisement.setVisibility(View.GONE);
                    h.ll_item_one.setVisibility(View.GONE);
                    h.ll_item_no_pic.setVisibility(View.VISIBLE);
                    h.tv_title0.setText(newsVo.getTitle());
                    h.tv_content0.setText(newsVo.getDescription());
                    h.tv_count0.setText(newsVo.getCollection());
                    h.tv_comment0.setText(newsVo.getComment());
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getUser().getAvatar32
                            ())).into(h.pc_head0);
                    h.tv_username0.setText(newsVo.getUser().getNickname());
                    h.ll_item_no_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpDetail(newsVo);
                        }
                    });
                }
            } else if ("2".equals(newsVo.getSubclassify())) {
                // Subclassify "2" is an advertisement row. It reads the first cover without
                // checking the list, so such items need at least one cover.
                h.ll_item_normal.setVisibility(View.GONE);
                h.ll_advertisement.setVisibility(View.VISIBLE);
                h.ll_item_one.setVisibility(View.GONE);
                h.ll_item_no_pic.setVisibility(View.GONE);
                h.tv_ad_title.setText(newsVo.getTitle());
                Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf(newsVo.getCover()
                        .get(0)))).into(h.iv_ad_image);
                h.tv_ad_name.setText(newsVo.getUser().getNickname());
                h.iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes through the superclass's remove, using the position captured
                        // when this row was bound.
                        remove(position);
                    }
                });
                h.ll_advertisement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A link type other than "1" to "5" makes the click do nothing.
                        if ("1".equals(newsVo.getLink_type())) { // 跳转到网页
                                activity.skip(TitleWebViewActivity.class, newsVo.getHref(), "");
                        } else if ("2".equals(newsVo.getLink_type())) { // 跳转到淘宝
                            AdvertMethod.openTaobao(activity, newsVo);
                        } else if ("3".equals(newsVo.getLink_type())) { // 跳转到京东
                            AdvertMethod.openJD(activity, newsVo);
                        } else if ("4".equals(newsVo.getLink_type())) { // 跳转到天猫
                            AdvertMethod.openTMALL(activity, newsVo);
                        } else if ("5".equals(newsVo.getLink_type())) { // 跳转到苏宁
                            AdvertMethod.openSUNING(activity, newsVo);
                        }
                    }
                });
            }
        }
    }

    /**
     * Clearing the superclass's data list first means addItems leaves only the new items. The
     * superclass's addItems decides what happens with an empty or null list.
     */
    public void reload(List<HeadLineNewsVo> list) {
        data.clear();
        addItems(list);
    }

    /**
     * Fields without a suffix belong to the three-picture block. The "2" fields belong to the
     * one-picture block, the "0" fields to the no-picture block, and the ad fields and iv_del to
     * the advertisement block.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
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

        TextView tv_title0;
        TextView tv_content0;
        TextView tv_count0;
        TextView tv_comment0;
        TextView tv_username0;
        CircleImageView pc_head0;
        LinearLayout ll_item_no_pic;

        public ViewHolder(View view) {
            super(view);

        }
    }


    /**
     * jump to news detail page
     *
     * @param vo data object
     */
    private void JumpDetail(HeadLineNewsVo vo) {
        // A non-empty href wins, and the item opens as a web page at that href. Otherwise the
        // community detail screen receives the item's id. StringUtils.isNotEmpty decides what
        // counts as empty.
        if (StringUtils.isNotEmpty(vo.getHref())) {
            activity.skip(BbcatWebViewActivity.class, vo.getHref());
        } else {
            activity.skip(CommunityDatailActivity.class, vo.getId());
        }
    }
}
