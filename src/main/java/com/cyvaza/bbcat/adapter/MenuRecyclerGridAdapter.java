/*
 * Shows MenuItem entries as grid cells, each with a name, an icon and an add-tool button whose
 * look depends on editor mode. BaseSimpleRecyclerAdapter holds the item list in mRecyclerItems and
 * passes each cell's holder and item to bindViewHolder. Clicks on the add-tool button go to an
 * OnAddToolClickListener if one is set.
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
import com.cyvaza.bbcat.recyclerview.OnAddToolClickListener;
import com.cyvaza.bbcat.tools.ContextUtil;
import com.cyvaza.bbcat.tools.ImageKit;

import java.util.List;

public class MenuRecyclerGridAdapter extends BaseSimpleRecyclerAdapter<MenuRecyclerGridHolder, MenuItem> {
    private OnAddToolClickListener onAddToolClickListener;
    /**
     * Fixed at construction; the one-argument constructor leaves it false, so the add-tool button
     * stays hidden.
     */
    private boolean isEditor;

    public OnAddToolClickListener getOnAddToolClickListener() {
        return onAddToolClickListener;
    }

    public void setOnAddToolClickListener(OnAddToolClickListener onAddToolClickListener) {
        this.onAddToolClickListener = onAddToolClickListener;
    }

    public MenuRecyclerGridAdapter(List<MenuItem> menuItemList, boolean isEditor) {
        super(menuItemList);
        this.isEditor = isEditor;
    }

    public MenuRecyclerGridAdapter(List<MenuItem> menuEntityList) {
        super(menuEntityList);
    }


    @Override
    public MenuRecyclerGridHolder createRecyclerViewHolder(ViewGroup parent, int viewType) {
        MenuRecyclerGridHolder holder = new MenuRecyclerGridHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_grid, parent, false));
        return holder;
    }

    @Override
    public void bindViewHolder(final MenuRecyclerGridHolder holder, final MenuItem item) {
        holder.tv_name.setText(item.getName());
        // An itemId of -1 marks a local icon, which ImageKit resolves by name to a mipmap
        // resource; other items load their icon from the URL that SimpleUtils.getImageUrl builds.
        if (item.getItemId() == -1) {
            holder.iv_icon.setImageResource(ImageKit.getMipMapImageSrcIdWithReflectByName(item.getIcon()));
        } else {
            Glide.with(ContextUtil.getContext().getApplicationContext()).load(SimpleUtils.getImageUrl(item.getIcon())).into(holder.iv_icon);
        }
        // In editor mode, selected "1" shows the selected image and disables the button, and "0"
        // shows the add image and enables it; any other value keeps the recycled button's earlier
        // state, and getSelected() must not be null because equals is called on it.
        if (isEditor) {
            if (item.getSelected().equals("1")) {
                holder.add_tool.setVisibility(View.VISIBLE);
                holder.add_tool.setImageResource(R.drawable.selected_tool);
                holder.add_tool.setEnabled(false);
            } else if (item.getSelected().equals("0")) {
                holder.add_tool.setVisibility(View.VISIBLE);
                holder.add_tool.setImageResource(R.drawable.add_tool);
                holder.add_tool.setEnabled(true);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the cell, so the grid layout
            // stays the same in both modes.
            holder.add_tool.setVisibility(View.INVISIBLE);
        }

        // The listener is set in every mode, but it fires only while the button is visible and
        // enabled, so already selected items in editor mode never report clicks.
        holder.add_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddToolClickListener != null) {
                    onAddToolClickListener.ItemAddToolClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells.
        return mRecyclerItems == null ? 0 : mRecyclerItems.size();
    }


}
