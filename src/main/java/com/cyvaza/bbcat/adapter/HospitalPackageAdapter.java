/*
 * Feeds a RecyclerView with a list of WebHospitalVo rows plus one trailing footer row that shows
 * load-more progress. getItemCount and getItemViewType agree that the footer exists only when the
 * list is non-empty and always sits at the last position. onCreateViewHolder inflates either the
 * row layout or the footer layout for that type, and onBindViewHolder fills whichever holder it
 * receives. Callers replace the data with addItem, append pages with addMoreItem and set the
 * footer state with changeMoreStatus, and each of these redraws the whole list. Row taps go to the
 * OnItemClickListener if one is set.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.WebHospitalVo;

import java.util.ArrayList;
import java.util.List;

public class HospitalPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    /**
     * Created empty in the constructor and only mutated in place afterwards, so addItem and
     * addMoreItem always work on the same list instance.
     */
    private List<WebHospitalVo> mListHospital = null;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; the two values
     * must stay distinct or footers would be inflated as rows.
     */
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;

    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE = 2;
    /**
     * Current footer state, one of PULLUP_LOAD_MORE, LOADING_MORE or NO_MORE, starting at
     * PULLUP_LOAD_MORE; it is read only when the footer is bound, so any other value leaves the
     * recycled footer's text and spinner as they were.
     */
    private int load_more_status = 0;
    private Context mContext;

    public HospitalPackageAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mListHospital = new ArrayList<>();
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            final View view = mInflater.inflate(R.layout.item_hospitalpackage, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            final View view = mInflater.inflate(R.layout.pull_to_load_footer, parent, false);
            return new FootViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            final ViewHolder holder_Item = (ViewHolder) holder;
            // The position indexes the list directly because item holders are only produced for
            // positions 0 to size-1, while the footer takes position size.
            final WebHospitalVo webHospitalVo = mListHospital.get(position);
            holder_Item.tv_hospital_name.setText(webHospitalVo.getName());
            // The click captures this bind's item and position, but the listener field is read at
            // click time, so a listener set after binding still receives the click.
            holder_Item.mHospital_package.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(webHospitalVo, position);
                    }
                }
            });

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder holder_foot;
            holder_foot = (FootViewHolder) holder;
            // The spinner shows only while loading; the idle and finished states hide it and
            // change just the hint text.
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    holder_foot.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    holder_foot.foot_view_item_tv.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    holder_foot.pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
                    holder_foot.foot_view_item_tv.setText("正在加载更多数据...");
                    break;
                case NO_MORE:
                    holder_foot.pull_to_load_footer_progressbar.setVisibility(View.GONE);
                    holder_foot.foot_view_item_tv.setText("已全部加载");
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (getItemCount() == 1) {
            return TYPE_ITEM;
        } else if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0 rows, so no footer appears before the first data arrives;
        // otherwise one extra row is counted for the footer.
        if (mListHospital.size() == 0) {
            return 0;
        } else {
            return mListHospital.size() + 1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_hospital_name;
        RelativeLayout mHospital_package = null;

        public ViewHolder(View view) {
            super(view);
            tv_hospital_name = (TextView)
                    view.findViewById(R.id.tv_hospital_name);
            mHospital_package = (RelativeLayout) view.findViewById(R.id.hospital_package_layout);
        }
    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar pull_to_load_footer_progressbar;

        public FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
            pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
        }

        private TextView foot_view_item_tv;
    }

    public void addItem(List<WebHospitalVo> list) {
        // Replaces the whole contents; clearing first keeps the adapter's own list instance
        // instead of adopting the caller's list.
        mListHospital.clear();
        mListHospital.addAll(list);
        notifyDataSetChanged();
    }

    public void addMoreItem(List<WebHospitalVo> list) {
        // Appends without clearing and does not touch the footer state; changeMoreStatus is what
        // changes the footer.
        mListHospital.addAll(list);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        // Any int is stored, but only the three status constants change the footer;
        // notifyDataSetChanged rebinds it so the new text shows.
        load_more_status = status;
        notifyDataSetChanged();
    }


    /**
     * onItemClick receives the tapped row's data and the adapter position it had when it was
     * bound.
     */
    public interface OnItemClickListener {
        void onItemClick(WebHospitalVo webHospitalVo, int position);

        void JudgeToRead(WebHospitalVo webHospitalVo, String imUrl);
    }
}
