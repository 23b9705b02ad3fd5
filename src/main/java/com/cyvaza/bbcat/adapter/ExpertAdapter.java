/*
 * Feeds a RecyclerView with a paged list of experts plus a trailing load-more footer. The caller
 * replaces the list with addItem, appends pages with addMoreItem and moves the footer between its
 * three states with changeMoreStatus; each of these triggers a full rebind. getItemCount and
 * getItemViewType together place the footer after the last expert, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. Row taps go to the registered
 * OnItemClickListener, while the ask button either opens login or hands the expert to the hosting
 * activity.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.expertanswer.AskQuestionActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.bean.PersonalInfo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Footer states passed to changeMoreStatus; onBindViewHolder maps each one to a hint text and
     * a progress-bar visibility.
     */
    public final static int PULLUP_LOAD_MORE = 0;

    public final static int LOADING_MORE = 1;

    public final static int NO_MORE = 2;

    /**
     * Current footer state, one of the three constants above; it starts as PULLUP_LOAD_MORE.
     */
    private int load_more_status = 0;

    private LayoutInflater mInflater;
    /**
     * Backing list owned by the adapter; addItem and addMoreItem copy elements into it rather than
     * keeping the caller's list.
     */
    private List<ExpertVo> mTitles = null;
    private int TYPE_ITEM = 0;  //普通Item View
    private int TYPE_FOOTER = 1;  //底部FootView
    private OnItemClickListener onItemClickListener;
    private PersonalInfo personalInfo;
    private Context mContext;

    public ExpertAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTitles = new ArrayList<ExpertVo>();
        mContext = context;
    }

    public interface OnItemClickListener {
        void onItemClick(ExpertVo expertVo, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /***
     * 这个方法中初始化Item的布局,和ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.doctor_list_item_layout, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.pull_to_load_footer, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    //   在这个方法中对Holder中的数据和控件进行绑定
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Because the footer is always last, every item position from 0 to size-1 indexes
            // mTitles directly.
            final ExpertVo expertVo = mTitles.get(position);
            // The listener is replaced on every bind, so a recycled holder reports the expert and
            // position it shows now.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(expertVo, position);  //在这里传递数据
                    }
                }
            });
            Glide.with(mContext.getApplicationContext())
                    .load(SimpleUtils.getImageUrl(expertVo.getAvatar()))
                    .into(viewHolder.head_img);
            viewHolder.name_txt.setText(expertVo.getName());
            // Both branches set visibility, text, background and price colour, because holders are
            // recycled and would otherwise keep the previous expert's look.
            if (expertVo.getCan_ask().equals("1")){
                viewHolder.question_status_txt.setVisibility(View.VISIBLE);
                viewHolder.question_status_txt.setText("立即提问");
                viewHolder.question_status_txt.setBackground(mContext.getResources().getDrawable(R.drawable.question_status_red_bg));
                viewHolder.price_txt.setTextColor(mContext.getResources().getColor(R.color.icon_color));
                viewHolder.question_status_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logged-out users are sent to login and must tap again afterwards;
                        // otherwise the context is cast to SimpleActivity, so this adapter must be
                        // built with such an activity.
                        if (SimpleUtils.isLogin(mContext) == false) {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            return;
                        }else {
                            ((SimpleActivity)mContext).skip(AskQuestionActivity.class,expertVo);
                        }
                    }
                });
            }else {
                viewHolder.question_status_txt.setVisibility(View.VISIBLE);
                viewHolder.question_status_txt.setText("今日约满");
                // Clearing the listener stops a recycled view from keeping the ask action of an
                // expert who could still be asked.
                viewHolder.question_status_txt.setOnClickListener(null);
                viewHolder.question_status_txt.setBackground(mContext.getResources().getDrawable(R.drawable.question_status_bg));
                viewHolder.price_txt.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
            viewHolder.des_txt.setText(expertVo.getHospital()+"  "+expertVo.getPosition());
            viewHolder.replay_txt.setText(expertVo.getNum()+"条回复");
            viewHolder.price_txt.setText("¥"+expertVo.getPrice());
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // A status outside the three constants leaves the footer showing whatever it last
            // bound.
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    footViewHolder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    footViewHolder.foot_view_item_tv.setText("上拉加载更多...");
                    break;
                //正在加载中
                case LOADING_MORE:
                    footViewHolder.pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
                    footViewHolder.foot_view_item_tv.setText("正在加载更多数据...");
                    break;
                //加载完成
                case NO_MORE:
                    footViewHolder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    footViewHolder.foot_view_item_tv.setText("已全部加载");
                    break;
            }
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView head_img;
        TextView name_txt, des_txt, replay_txt, price_txt,question_status_txt;

        public ViewHolder(View convertView) {
            super(convertView);
            head_img = (ImageView) convertView.findViewById(R.id.head_img);
            name_txt = (TextView) convertView.findViewById(R.id.name_txt);
            des_txt = (TextView) convertView.findViewById(R.id.des_txt);
            replay_txt = (TextView) convertView.findViewById(R.id.replay_txt);
            price_txt = (TextView) convertView.findViewById(R.id.price_txt);
            question_status_txt = (TextView) convertView.findViewById(R.id.question_status_txt);
        }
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

    @Override
    public int getItemViewType(int position) {
        if (getItemCount() == 1) {
            return TYPE_ITEM;
        } else {
            // The last position is the footer: with 3 experts getItemCount is 4, positions 0 to 2
            // are items and 3 is the footer.
            return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0, so no lone footer is shown; otherwise one extra slot is added
        // for the footer.
        return mTitles.size() == 0 ? 0 : mTitles.size() + 1;
    }

    //替换全部数据并刷新
    public void addItem(List<ExpertVo> moviesInfoList) {
        // Clearing first makes this a replacement, as for a first page or a refresh.
        mTitles.clear();
        mTitles.addAll(moviesInfoList);
        notifyDataSetChanged();
    }

    //追加数据并刷新
    public void addMoreItem(List<ExpertVo> moviesInfoList) {
        // Appends the next page; the footer moves down by itself because its position is derived
        // from the list size.
        mTitles.addAll(moviesInfoList);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        // A full refresh rebinds every row just to update the footer.
        load_more_status = status;
        notifyDataSetChanged();

    }

}
