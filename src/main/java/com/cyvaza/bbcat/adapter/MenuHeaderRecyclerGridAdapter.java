/*
 * Shows the user's own tools as a grid of name and icon cells. Every cell has a badge that shows
 * the delete image and is visible only in editor mode. A tap on the badge goes to the registered
 * delete listener together with the tool and its current position. The base adapter holds the
 * items, and bindViewHolder receives each cell's item from it.
 */
package com.cyvaza.bbcat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.holder.MenuRecyclerGridHolder;
import com.cyvaza.bbcat.bean.MenuItem;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.recyclerview.BaseSimpleRecyclerAdapter;

import java.util.List;

/**
 * The grid of the user's own tools; in editor mode each cell has a delete badge.
 */
public class MenuHeaderRecyclerGridAdapter extends BaseSimpleRecyclerAdapter<MenuRecyclerGridHolder, MenuItem> {

    public interface OnDeleteClickListener {
        void onDeleteClick(View view, MenuItem menu, int position);
    }

    private OnDeleteClickListener onDeleteClickListener;
    private boolean isEditor;

    public MenuHeaderRecyclerGridAdapter(List<MenuItem> items) {
        super(items);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        onDeleteClickListener = listener;
    }

    public void setShowEditor(boolean isEditor) {
        // This does not notify the adapter. The caller must refresh the grid for existing cells to
        // show or hide their badges.
        this.isEditor = isEditor;
    }

    @Override
    public int getItemCount() {
        return mRecyclerItems.size();
    }

    @Override
    public MenuRecyclerGridHolder createRecyclerViewHolder(ViewGroup parent, int viewType) {
        return new MenuRecyclerGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_grid, parent, false));
    }

    @Override
    public void bindViewHolder(final MenuRecyclerGridHolder holder, final MenuItem item) {
        holder.tv_name.setText(item.getName());
        Glide.with(holder.itemView.getContext().getApplicationContext()).load(SimpleUtils.getImageUrl(item.getIcon())).into(holder.iv_icon);
        // The badge view is the same one used for adding tools elsewhere, so the image is set to
        // the delete one on every bind.
        holder.add_tool.setImageResource(R.drawable.delete_tool);
        // INVISIBLE rather than GONE keeps the badge's space, so cells do not shift when editor
        // mode changes.
        holder.add_tool.setVisibility(isEditor ? View.VISIBLE : View.INVISIBLE);
        holder.add_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    // The position is read when the badge is clicked rather than when the cell is
                    // bound, so it stays correct after earlier cells are removed. It is
                    // RecyclerView.NO_POSITION, which is -1, if the cell has already left the
                    // adapter.
                    onDeleteClickListener.onDeleteClick(v, item, holder.getAdapterPosition());
                }
            }
        });
    }
}
