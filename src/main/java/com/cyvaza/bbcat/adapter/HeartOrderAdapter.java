/*
 * A RecyclerView adapter that lists heart-service orders with name, date, price and remaining
 * times. Rows whose status is "0" get the unpaid icon, hide the times and pass clicks to
 * OnItemClickListener. Every other status gets the paid icon, shows the times and drops the click
 * handling. addItem replaces the data and addMoreItem appends to it, and both redraw every row.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.taixinyi.bean.HeartOrderVo;

import java.util.ArrayList;
import java.util.List;

public class HeartOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HeartOrderVo> mTitles = null;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    private int TYPE_ITEM = 0;

    public HeartOrderAdapter(Context mContext) {
        this.mInflater = LayoutInflater.from(mContext);
        mTitles = new ArrayList<HeartOrderVo>();
        this.mContext = mContext;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(HeartOrderVo home_active_item, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns TYPE_ITEM, so any other type would return null.
        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.heart_order_item, parent, false);
            return new ViewHolder(v);
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final HeartOrderVo heartOrderVo = mTitles.get(position);
            viewHolder.order_name.setText(heartOrderVo.getName());
            viewHolder.order_date.setText(heartOrderVo.getCreate_time());
            viewHolder.order_price.setText(heartOrderVo.getPrice());
            viewHolder.package_times.setText(heartOrderVo.getLeft_times());

            // Only the exact string "0" counts as unpaid; any other value is shown as paid.
            if (heartOrderVo.getOrdstatus().equals("0")) {
                viewHolder.pay_status_img.setImageResource(R.drawable.order_no_pay_icon);
                // INVISIBLE, unlike GONE, keeps the times row's space in the layout.
                viewHolder.package_times_layout.setVisibility(View.INVISIBLE);
                viewHolder.order_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener set, clicks are ignored. The position is the one
                        // captured at bind time.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(heartOrderVo, position);
                        }
                    }
                });
            } else {
                viewHolder.pay_status_img.setImageResource(R.drawable.order_has_pay_icon);
                viewHolder.package_times_layout.setVisibility(View.VISIBLE);
                // Holders are recycled, so a listener set for an unpaid row must be cleared here.
                // setOnClickListener makes the view clickable even when given null, which is why
                // clickable is switched off afterwards.
                viewHolder.order_layout.setOnClickListener(null);
                viewHolder.order_layout.setClickable(false);
            }


        }

    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mTitles.size() == 0) {
            return 0;
        }

        return mTitles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView order_name;
        TextView order_date;
        TextView order_price;
        ImageView pay_status_img;
        LinearLayout package_times_layout;
        TextView package_times;
        RelativeLayout order_layout;

        public ViewHolder(View view) {
            super(view);
            order_name = view.findViewById(R.id.order_name);
            order_date = view.findViewById(R.id.order_date);
            order_price = view.findViewById(R.id.order_price);
            pay_status_img = view.findViewById(R.id.pay_status_img);
            package_times_layout = view.findViewById(R.id.package_times_layout);
            package_times = view.findViewById(R.id.package_times);
            order_layout = view.findViewById(R.id.order_layout);
        }
    }

    /**
     * Replaces all orders, for example on refresh, then redraws every row.
     */
    public void addItem(List<HeartOrderVo> mDatas) {

        mTitles.clear();
        mTitles.addAll(mDatas);
        notifyDataSetChanged();
    }

    /**
     * Appends orders after the current ones without clearing them, then redraws every row.
     */
    public void addMoreItem(List<HeartOrderVo> mDatas) {

        mTitles.addAll(mDatas);
        notifyDataSetChanged();
    }


}
