/*
 * Shows a list of FoodVo entries in a RecyclerView, followed by one footer row that reports the
 * load-more state. The owning screen replaces the data with addItem, appends a page with
 * addMoreItem, and sets the footer state with changeMoreStatus. Each of these calls rebinds every
 * row. getItemCount adds one slot for the footer, and getItemViewType marks the last position as
 * that footer, so onCreateViewHolder and onBindViewHolder choose the footer layout and text there.
 * Tapping a food row casts the context to BaseActivity and calls skip to open FoodDetailActivity
 * with the food's id, so the adapter must be built with such an activity.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.food.FoodDetailActivity;
import com.cyvaza.bbcat.bean.FoodVo;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.PersonalInfo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FoodAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater mInflater;
    /**
     * Owned by the adapter and changed only through addItem and addMoreItem. Positions 0 to size-1
     * map straight to it, and position size is the footer.
     */
    private List<FoodVo> mTitles = null;//保存标题数据

    /**
     * View type codes produced by getItemViewType and checked in onCreateViewHolder. TYPE_FOOTER
     * is used only for the last position.
     */
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;

    private Context mContext;
    private PersonalInfo personalInfo;
    public static final int PULLUP_LOAD_MORE = 0;//上拉加载更多
    public static final int LOADING_MORE = 1;//正在加载中
    /**
     * Footer state, expected to be one of the three constants. It is read each time the footer is
     * bound, so it is set through changeMoreStatus, which also triggers the rebind.
     */
    private int load_more_status = 0;//上拉加载更多状态-默认为0
    public static final int NO_MORE = 2;//没有更多消息

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private  OnItemClickListener onItemClickListener;

    public FoodAdapter(Context ctx) {

        mInflater = LayoutInflater.from(ctx);
        mTitles = new ArrayList<FoodVo>();
        // The same context is later cast to BaseActivity when a row is clicked.
        this.mContext = ctx;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type decides the layout: a food row, or the shared pull-to-load footer.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_food_layout,
                    parent, false);
            ViewHolder mh = new ViewHolder(view);
            return mh;
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.pull_to_load_footer,
                    parent, false);
            FootViewHolder mh = new FootViewHolder(view);
            return mh;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof ViewHolder) {
            ViewHolder vh = ((ViewHolder) holder);
            // Only item rows reach this line, so position is below mTitles.size().
            final FoodVo foodVo = mTitles.get(position);
            // Cover and avatar paths go through SimpleUtils.getImageUrl before Glide loads them,
            // with the application context.
            Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(foodVo.getCover())).into(vh.img_food_cover);
            vh.txt_food_name.setText(foodVo.getTitle());

            // Avatar and nickname are both read from getUser(), so each FoodVo needs a user.
            Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(foodVo.getUser().getAvatar64())).into(vh.pc_head);
            vh.user_name.setText(foodVo.getUser().getNickname());

            // The listener is set again on every bind, so a recycled row captures its current
            // foodVo. Only the id is passed on to the detail screen.
            vh.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseActivity) mContext).skip(
                            FoodDetailActivity.class,foodVo.getId()
                    );
                }
            });


        } else if (holder instanceof FootViewHolder) {
            FootViewHolder vh = (FootViewHolder) holder;
            // PULLUP_LOAD_MORE shows the pull-up hint without a spinner, LOADING_MORE shows the
            // spinner with a loading message, and NO_MORE hides the spinner and says all items are
            // loaded. Any other value leaves the footer as it was last bound.
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    vh.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    vh.foot_view_item_tv.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    vh.pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
                    vh.foot_view_item_tv.setText("正在加载更多数据...");
                    break;

                case NO_MORE:
                    vh.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    vh.foot_view_item_tv.setText("已全部加载");
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (getItemCount() == 1) {
            return TYPE_ITEM;
        }
        // For example, 3 foods give a count of 4: positions 0 to 2 are items and position 3 is the
        // footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {

            return TYPE_ITEM;

        }
    }

    @Override
    public int getItemCount() {

        // With no data, not even the footer is shown, so the load-more state stays invisible until
        // the first items arrive.
        if (mTitles.size() == 0) {
            return 0;
        }
        // + 1 为最后一个上拉加载更多
        return mTitles.size() + 1;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {


        ImageView img_food_cover;
        TextView txt_food_name;
        CircleImageView pc_head;
        TextView user_name;
        RelativeLayout ll_item;

        public ViewHolder(View view) {
            super(view);
            img_food_cover = (ImageView) view
                    .findViewById(R.id.img_food_cover);
            txt_food_name = (TextView) view.findViewById(R.id.txt_food_name);
            pc_head = (CircleImageView) view
                    .findViewById(R.id.pc_head);
            user_name = (TextView) view
                    .findViewById(R.id.user_name);
            ll_item = (RelativeLayout) view
                    .findViewById(R.id.ll_item);


        }
    }



    public class FootViewHolder extends RecyclerView.ViewHolder {


        private TextView foot_view_item_tv;
        private ProgressBar pull_to_load_footer_progressbar;

        public FootViewHolder(View item) {
            super(item);
            foot_view_item_tv = (TextView) item.findViewById(R.id.pull_to_load_footer_hint_textview);
            pull_to_load_footer_progressbar = (ProgressBar) item.findViewById(R.id.pull_to_load_footer_progressbar);
        }
    }




    /**
     * Clears and refills the list, as for a first page or a refresh. The elements are copied in,
     * and the passed list itself is not kept.
     */
    public void addItem(List<FoodVo> list) {
        mTitles.clear();
        mTitles.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Appends a page after the existing items, and the footer moves to the new last position.
     */
    public void addMoreItem(List<FoodVo> list) {

        mTitles.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * 改变上啦加载更多状态
     *
     * @param status(NO_MORE:没有更多消息，PULLUP_LOAD_MORE：上拉加载更多，LOADING_MORE：正在加载中)
     */
    public void changeMoreStatus(int status) {
        // Rebinds all rows, not only the footer.
        load_more_status = status;
        notifyDataSetChanged();
    }

    /**
     * Callbacks take a NewsVo with a position; JudgeToRead receives the position as a String.
     */
    public interface OnItemClickListener {
        void onItemClick(NewsVo newsVo,int pos);

        void JudgeToRead(NewsVo newsVo, String postion);
    }
}
