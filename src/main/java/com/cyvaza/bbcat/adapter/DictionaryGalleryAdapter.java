/*
 * Shows dictionary entry titles, one text row each, and reports taps by position. The adapter
 * keeps the caller's list reference rather than copying it, so the caller must call a notify
 * method after changing that list; a null list simply yields no rows. Taps go to the optional
 * OnItemClickListener, which is read when the tap happens, so it may be set at any time.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.MotherDictionaryVo;

import java.util.List;

/**
 * 孕妇词典
 */

public class DictionaryGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MotherDictionaryVo.Child> dictionaryList;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(DictionaryGalleryAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public DictionaryGalleryAdapter(Context mContext, List<MotherDictionaryVo.Child> dictionaryList) {
        this.mContext=mContext;
        this.dictionaryList = dictionaryList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // There is a single view type, so the viewType argument is ignored and every row
            // inflates item_dictionary.
            View view= mInflater.inflate(R.layout.item_dictionary, viewGroup, false);
            RecyclerView.ViewHolder holder = new ItemViewHolder(view);
            return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position is captured as final by the click listener, so a tap reports the index the
        // row had when it was last bound.
        final MotherDictionaryVo.Child motherDictionaryVo = dictionaryList.get(position);

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tv_dictionary.setText(motherDictionaryVo.getTitle());
            itemViewHolder.tv_dictionary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at tap time, so one set after binding still
                    // receives taps, and a null one makes the tap do nothing.
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(position);
                }
            });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (dictionaryList == null) {
            return 0;
        }
        return dictionaryList.size();
    }

    /**
     * The holder binds its one TextView directly by id.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dictionary;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_dictionary = (TextView) itemView.findViewById(R.id.tv_dictionary);

        }
    }

    public interface OnItemClickListener {
        void onItemClick( int position);
    }
}
