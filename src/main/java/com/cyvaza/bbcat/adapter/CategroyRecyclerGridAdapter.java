/*
 * Binds a list of categories to grid cells, each showing the category's cover image. Glide loads
 * the image from the URL that SimpleUtils builds from the cover path.
 */
package com.cyvaza.bbcat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.holder.CategroyRecyclerGridHolder;
import com.cyvaza.bbcat.bean.CategoryVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.recyclerview.BaseSimpleRecyclerAdapter;
import com.cyvaza.bbcat.tools.ContextUtil;

import java.util.List;

public class CategroyRecyclerGridAdapter extends BaseSimpleRecyclerAdapter<CategroyRecyclerGridHolder, CategoryVo> {
    public CategroyRecyclerGridAdapter(List<CategoryVo> data) {
        super(data);
    }

    @Override
    public CategroyRecyclerGridHolder createRecyclerViewHolder(ViewGroup parent, int viewType) {
        return new CategroyRecyclerGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_categroy_grid, parent, false));
    }

    @Override
    public void bindViewHolder(CategroyRecyclerGridHolder holder, CategoryVo data) {

        // Glide gets the application context, so the load is tied to the app rather than to one
        // activity's lifecycle.
        Glide.with(ContextUtil.getContext()
                .getApplicationContext())
                .load(SimpleUtils.getImageUrl(data.getCover()))
                .into(holder.iv_icon);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mRecyclerItems == null ? 0 : mRecyclerItems.size();
    }
}
