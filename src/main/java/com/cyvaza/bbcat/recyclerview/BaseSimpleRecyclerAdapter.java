/*
 * RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to the subclass's
 * createRecyclerViewHolder and bindViewHolder. It also asks each item for its view type, so one
 * adapter can mix layouts, and binding attaches the row's click handler.
 */
package com.cyvaza.bbcat.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用RecyclerView适配器: rows of {@link BaseRecyclerItem}s; a subclass makes and fills the
 * holders, and a tap on a row reports its item to the click listener.
 */
public abstract class BaseSimpleRecyclerAdapter<VH extends RecyclerView.ViewHolder, T extends BaseRecyclerItem>
        extends RecyclerView.Adapter<VH> {

    /**
     * The caller's list itself, not a copy; after changing it the caller must notify the adapter.
     * It also has to back getItemCount, which the subclass supplies.
     */
    protected List<T> mRecyclerItems;
    private OnRecyclerItemClickListener<T> onRecyclerItemClickListener;

    public BaseSimpleRecyclerAdapter(List<T> recyclerItems) {
        this.mRecyclerItems = recyclerItems;
    }

    public abstract VH createRecyclerViewHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(VH holder, T item);

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener<T> listener) {
        this.onRecyclerItemClickListener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecyclerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        final T item = mRecyclerItems.get(position);
        bindViewHolder(holder, item);
        // A fresh listener on every bind replaces the one left by whatever item this recycled
        // holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    // The item is the one bound, while the position is read at tap time and is
                    // RecyclerView.NO_POSITION (-1) if the row was just removed. The last argument
                    // is always 0.
                    onRecyclerItemClickListener.onItemClick(v, item, holder.getAdapterPosition(), 0);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here reaches createRecyclerViewHolder as viewType.
        return mRecyclerItems.get(position).getViewType();
    }
}
