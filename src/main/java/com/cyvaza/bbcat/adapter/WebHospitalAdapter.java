/*
 * Shows WebHospitalVo names in a RecyclerView, one item_web_hospital row each, and reports a tap
 * on a name as its row position to an optional OnItemClickListener. The listener can be set or
 * replaced at any time, because each click reads the field when it fires.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.WebHospitalVo;

import java.util.List;

public class WebHospitalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WebHospitalVo> webHospitalList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * May be null, in which case taps on names are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public WebHospitalAdapter(Context mContext, List<WebHospitalVo> webHospitalList) {
        this.mContext = mContext;
        this.webHospitalList = webHospitalList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent gives correct layout params, while passing false leaves
        // attaching the row to the RecyclerView.
        View view = mInflater.inflate(R.layout.item_web_hospital, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The list is held by reference, so the caller's changes show up once the adapter is
        // notified.
        final WebHospitalVo webHospitalVo = webHospitalList.get(position);
        ((ItemViewHolder) viewHolder).tv_his.setText(webHospitalVo.getName());
        ((ItemViewHolder) viewHolder).tv_his.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; the listener field is read only at
                // click time.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, not an error.
        if (webHospitalList == null) {
            return 0;
        }
        return webHospitalList.size();
    }

    /**
     * Holds the single name view; onCreateViewHolder creates only this type, so the cast in
     * onBindViewHolder always holds.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_his;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_his = (TextView) itemView.findViewById(R.id.tv_his);
        }
    }

    /**
     * Receives the tapped row's position.
     */
    public interface OnItemClickListener {
        void onItemClick(int p);
    }

}
