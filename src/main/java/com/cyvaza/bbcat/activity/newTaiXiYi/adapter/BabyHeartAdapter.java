/*
 * Feeds a RecyclerView of heart-monitoring records: one row per DataBean, then a footer that shows
 * the paging state, or a single placeholder row when the list is empty. The owning screen pushes
 * data in with reSetDatas or addMoreData, and moves the footer between its three states with
 * changeMoreStatus; each of these rebinds every row. getItemCount and getItemViewType decide which
 * kind of row sits at each position, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Taps on a row or on its delete view come back through onClick, which
 * passes the bound position to whichever listeners are registered.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.BabyHeartNewBean;
import com.cyvaza.bbcat.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述:用于展示宝宝心跳统计数据的adapter
 */
public class BabyHeartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Rows in display order. It is public so the owning screen can remove an entry directly before
     * it calls notifyDataSetChanged.
     */
    public List<BabyHeartNewBean.DataBean> bean;
    /**
     * Row kinds returned by getItemViewType; together with TYPE_FOOT their values are 0, 1 and 2.
     */
    public final int TYPE_EMPTY = 0;
    public final int TYPE_NORMAL = 1;
    private int TYPE_FOOT = 2;//底部
    /**
     * Footer states held in load_more_status: prompt to pull up, load in progress, and nothing
     * left to load. They share numeric values with the row kinds but form a separate set.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE = 2;
    /**
     * Current footer state. It starts at PULLUP_LOAD_MORE and is public so the owner can check it
     * before starting another load.
     */
    public int load_more_status = 0;
    private Context context;
    /**
     * Bound to the main looper, so the delayed hiding of the footer runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private LayoutInflater mInflater;

    /**
     * Every constructor sets mInflater, which onCreateViewHolder needs.
     */
    public BabyHeartAdapter(Context context) {
        bean = new ArrayList<>();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public BabyHeartAdapter(Context context, boolean update) {
        bean = new ArrayList<>();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        notifyDataSetChanged();
    }

    public BabyHeartAdapter(List<BabyHeartNewBean.DataBean> bean, Context mContext, boolean update) {
        this.bean = bean;
        this.context = mContext;
        mInflater = LayoutInflater.from(mContext);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both listeners receive every click, along with the adapter position stored in the view's
        // tag during binding. Each receiver must check the view's id to tell a row tap from a
        // delete tap.
        if (mOnItemClickLitener != null) {
            mOnItemClickLitener.onItemClick(v, (Integer) v.getTag());
        }
        if (mDeleteClickLitener != null) {
            mDeleteClickLitener.onDeleteClick(v, (Integer) v.getTag());
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int posion);
    }

    public interface DeleteClickLitener {
        void onDeleteClick(View view, int posion);
    }

    private OnItemClickLitener mOnItemClickLitener;
    private DeleteClickLitener mDeleteClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setDeleteClickLitener(DeleteClickLitener mDeleteClickLitener) {
        this.mDeleteClickLitener = mDeleteClickLitener;
    }

    @Override
    public int getItemCount() {
        // One slot is added on top of the data: the footer after the rows, or the placeholder when
        // there are no rows. For example, 3 records give a count of 4, and no records give 1.
        if (bean.size() == 0) {
            //如果没有数据的时候显示一个空布局
            return 1;
        }
        return bean.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A count of 1 only happens with no data, so position 0 is the placeholder.
        if (getItemCount() == 1) {
            //如果没有数据的时候显示一个空布局
            return TYPE_EMPTY;
        }
        // The last slot is the footer. With 3 records the count is 4, so position 3 is TYPE_FOOT
        // and positions 0 to 2 are TYPE_NORMAL.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOT;
        } else {
            return TYPE_NORMAL;
        }
    }

    public void changeMoreStatus(int status) {
        // Every row is rebound, not just the footer, so the footer text and progress bar pick up
        // the new state.
        load_more_status = status;
        notifyDataSetChanged();
    }

    //刷新当前适配器数据
    public void reSetDatas(List<BabyHeartNewBean.DataBean> bean) {
        // The list is cleared first and the given entries are then copied in, so only those
        // entries remain.
        this.bean.clear();
        this.bean.addAll(bean);
        notifyDataSetChanged();
    }

    //添加更多（上拉加载更多）
    public void addMoreData(List<BabyHeartNewBean.DataBean> bean) {
        // A null page adds nothing but still rebinds, so the footer is redrawn.
        if (bean != null) {
            this.bean.addAll(bean);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // The placeholder is used whenever the list is empty, whatever view type is requested.
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        if (viewType == TYPE_EMPTY || bean.size() == 0) {
            v = mInflater.inflate(R.layout.layou_adapter_nodata, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }
        if (viewType == TYPE_FOOT) {
            //加载更多
            v = mInflater.inflate(R.layout.pull_to_load_footer, parent, false);
            FootViewHolder holder = new FootViewHolder(v);
            return holder;
        }
        v = mInflater.inflate(R.layout.adpter_baby_heart_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //区分holder
        if (holder instanceof BabyHeartAdapter.ViewHolder) {
            // Data rows index the list directly, because the footer and placeholder never come
            // before them.
            BabyHeartAdapter.ViewHolder ho = (ViewHolder) holder;
            BabyHeartNewBean.DataBean data = bean.get(position);
            ho.tv_time.setText(data.getCreate_time());
            ho.tv_pregmentDay.setText("怀孕" + data.getGestation());
            ho.tv_duration.setText("监护时长:" + StringUtils.getMMSS(data.getDuration()));
            ho.tv_score.setText(data.getStatus());
            // The tags carry the adapter position so onClick can report it; they are reset on
            // every bind.
            ho.rl_baby_heart_item.setTag(holder.getAdapterPosition());
            ho.tv_delete.setTag(holder.getAdapterPosition());
            // The adapter handles both clicks itself and forwards them to the registered
            // listeners.
            ho.tv_delete.setOnClickListener(this);
            ho.rl_baby_heart_item.setOnClickListener(this);
        } else if (holder instanceof BabyHeartAdapter.FootViewHolder) {
            final FootViewHolder mFootHolderView = (FootViewHolder) holder;
            //根据加载状态显示底部提示
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    mFootHolderView.pull_to_load_footer_content.setVisibility(View.VISIBLE);
                    mFootHolderView.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    mFootHolderView.foot_view_item_tv.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    mFootHolderView.pull_to_load_footer_content.setVisibility(View.VISIBLE);
                    mFootHolderView.pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
                    mFootHolderView.foot_view_item_tv.setText("正在加载更多数据...");
                    break;
                // Only the progress bar and text change here, so the final message shows briefly
                // before the delayed task hides the whole footer container.
                case NO_MORE:
                    mFootHolderView.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    mFootHolderView.foot_view_item_tv.setText("已全部加载");
                    //1秒后隐藏
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFootHolderView.pull_to_load_footer_content.setVisibility(View.GONE);
                        }
                    }, 1000);
                    break;
                // Any other status leaves the footer as it was last bound.
                default:
                    break;
            }
        }
    }

    /**
     * ViewHolder中持有条目的各个控件，避免重复findViewById的过程，提高RecyclerView的性能
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_baby_heart_item;
        TextView tv_delete, tv_pregmentDay, tv_duration, tv_time, tv_score;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_delete = itemView.findViewById(R.id.tv_delete);
            rl_baby_heart_item = itemView.findViewById(R.id.rl_baby_heart_item);
            tv_pregmentDay = itemView.findViewById(R.id.tv_pregmentDay);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_score = itemView.findViewById(R.id.tv_score);
        }
    }

    /**
     * Holds the footer's hint text, its progress bar and their container, looked up once per
     * inflated footer.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder {
        private TextView foot_view_item_tv;
        private ProgressBar pull_to_load_footer_progressbar;
        private LinearLayout pull_to_load_footer_content;

        public FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
            pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
            pull_to_load_footer_content = (LinearLayout) view.findViewById(R.id.pull_to_load_footer_content);
        }
    }
}
