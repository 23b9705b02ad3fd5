/*
 * Shows a growing list of arbitrary objects, each rendered as its String.valueOf text in one
 * recycled row. addItem appends to the caller's own list and refreshes, so the adapter and the
 * caller always see the same items.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.bbcat.R;

import java.util.List;

/**
 * The rows of the talk list, one line of text each.
 */
public class TalkAdapter extends BaseAdapter {

    private final List<Object> list;
    private final Context context;

    public TalkAdapter(List<Object> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void addItem(Object item) {
        // Writes into the list passed to the constructor, so that list must accept additions.
        list.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated once per recycled slot; later calls reuse convertView and only reset its
            // text.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_talk, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_talk)).setText(String.valueOf(getItem(position)));
        // String.valueOf turns a null item into the text "null" instead of throwing.
        return convertView;
    }
}
