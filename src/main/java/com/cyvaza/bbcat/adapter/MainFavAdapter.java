/*
 * Binds NewsVo items into list rows through ListViewCommonAdapter, which is given the
 * item_main_fav layout, the ViewHolder class and R.id.class. For each row, doExtra sets the cover
 * image, title and two counts and makes a tap open the news detail page for that item's id.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.ListViewCommonAdapter;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

public class MainFavAdapter extends ListViewCommonAdapter<NewsVo> {

    public MainFavAdapter(BaseActivity activity, List<NewsVo> list) {
        super(list, activity, R.layout.item_main_fav, ViewHolder.class, R.id.class);
    }

    @Override
    public void doExtra(View convertView, final NewsVo newsVo, int position) {
        ViewHolder holder = (ViewHolder) this.holder;
        // The application context is passed to Glide, so image loads are tied to the application
        // and not to this activity.
        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getCover())).into(holder.iv_image);
        holder.tv_title.setText(newsVo.getTitle());
        // tv_zan shows the collection value and tv_comment shows the view value.
        holder.tv_zan.setText(newsVo.getCollection());
        holder.tv_comment.setText(newsVo.getView());
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(NewsDetailActivity.class, newsVo.getId());
            }
        });
    }

    public static class ViewHolder {
        ImageView iv_image;
        TextView tv_title, tv_zan, tv_comment;
        LinearLayout ll_item;
    }
}
