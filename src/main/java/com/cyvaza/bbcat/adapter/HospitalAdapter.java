/*
 * Shows a paged list of hospitals (NewsVo items) followed by one load-more footer whose text
 * reflects the paging state. addItem replaces the data for a fresh load, addMoreItem appends a
 * page, and changeMoreStatus switches the footer between pull-to-load, loading and no-more. Each
 * of these calls notifyDataSetChanged, so every row rebinds. getItemCount and getItemViewType
 * together place the footer after the last item. Tapping an item opens HospitalDetailActivity with
 * the hospital id through the context, which must be a BaseActivity.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.Utils;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.HospitalDetailActivity;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

public class HospitalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Footer states passed to changeMoreStatus; any other value matches no case in the switch, so
     * the footer keeps whatever it showed when last bound.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE = 2;
    private int load_more_status = PULLUP_LOAD_MORE;
    private List<NewsVo> mTitles = null;
    /**
     * View types returned by getItemViewType; onCreateViewHolder returns null for any other type.
     */
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;
    private LayoutInflater mInflater;
    private Context mContext;

    public HospitalAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTitles = new ArrayList<NewsVo>();
        this.mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(NewsVo newsVo, int position);

        void JudgeToRead(NewsVo newsVo, String version);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_dedical_online, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.pull_to_load_footer, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;
            // Positions reaching here are always below mTitles.size(), since the footer position
            // is routed to FootViewHolder instead.
            final NewsVo newsVo = mTitles.get(position);
            Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getCover())).into(holder1.iv_thumb);
            holder1.tv_hospital_name.setText(newsVo.getTitle());
            // A missing level shows three stars; otherwise the string is parsed as the rating, so
            // "4.5" gives four and a half stars.
            if(!Utils.isEmpty(newsVo.getLevel())){
                holder1.ratingBar.setRating(Float.parseFloat(newsVo.getLevel()));
            }else{
                holder1.ratingBar.setRating(3);
            }
            holder1.tv_address.setText(newsVo.getAddress());
            holder1.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)mContext).skip(HospitalDetailActivity.class,newsVo.getId());
                }
            });
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footholder = (FootViewHolder) holder;
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    footholder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    footholder.foot_view_item_tv.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footholder.pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
                    footholder.foot_view_item_tv.setText("正在加载更多数据...");
                    break;
                case NO_MORE:
                    footholder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    footholder.foot_view_item_tv.setText("已全部加载");
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With data present, getItemCount is at least 2, so the last position is the footer. For
        // example, 10 hospitals give a count of 11, with positions 0 to 9 as items and 10 as the
        // footer.
        if (getItemCount() == 1) {
            return TYPE_ITEM;
        } else {
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list has no footer either, so nothing is shown until addItem brings data.
        if (mTitles.size() == 0) {
            return 0;
        } else {
            return mTitles.size() + 1;
        }
    }

    public void addItem(List<NewsVo> datas) {
        // Clearing first makes this a replace, suited to the first page or a refresh.
        mTitles.clear();
        mTitles.addAll(datas);
        notifyDataSetChanged();
    }

    public void addMoreItem(List<NewsVo> datas) {
        // Appends a page after the current items; the footer moves to the new last position.
        mTitles.addAll(datas);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        // Rebinds every row, not just the footer, to show the new state.
        load_more_status = status;
        notifyDataSetChanged();
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView foot_view_item_tv;
        private ProgressBar pull_to_load_footer_progressbar;

        public FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
            pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumb;
        RatingBar ratingBar;
        TextView tv_hospital_name;
        TextView tv_address;
        LinearLayout ll_item;

        public ViewHolder(View v) {
            super(v);
            iv_thumb = (ImageView) v.findViewById(R.id.iv_thumb);
            tv_hospital_name = (TextView) v.findViewById(R.id.tv_hospital_name);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            tv_address = (TextView) v.findViewById(R.id.tv_address);
            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
        }
    }
}
