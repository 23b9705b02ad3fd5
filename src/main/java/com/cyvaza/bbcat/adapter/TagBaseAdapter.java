/*
 * Adapts a list of search tags, each drawn in one recycled item layout showing the tag's keyword.
 * The list is held by reference, so edits the caller makes appear after notifyDataSetChanged.
 * Positions double as ids.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.SearchTagVo;

import java.util.List;

/**
 * The hot-search tags of the search screen, one keyword each, for a TagCloudLayout.
 */
public class TagBaseAdapter extends BaseAdapter {

    private final Context context;
    private final List<SearchTagVo> list;

    public TagBaseAdapter(Context context, List<SearchTagVo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchTagVo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no view is recycled. Passing parent supplies layout params
            // without attaching the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tag_btn)).setText(getItem(position).getKeyword());
        // A recycled view has its text overwritten, so no stale keyword survives reuse.
        return convertView;
    }
}
