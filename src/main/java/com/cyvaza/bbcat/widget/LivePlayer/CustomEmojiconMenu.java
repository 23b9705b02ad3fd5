/*
 * Places a seven-column GridView in the menu. init flattens every group's emoji into one list, in
 * group order, and binds the grid to that list, so nothing shows until init runs. A tapped cell's
 * position indexes the list, and the emoji goes to the listener inherited from
 * EaseEmojiconMenuBase when one is set.
 */
package com.cyvaza.bbcat.widget.LivePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.domain.EaseEmojiconGroupEntity;
import com.easemob.easeui.widget.EaseEmojiconMenuBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel of the live chat input: the emoji of all groups in one grid of seven columns; a
 * tap hands the emoji to the input menu.
 */
public class CustomEmojiconMenu extends EaseEmojiconMenuBase {

    private final List<EaseEmojicon> emojicons = new ArrayList<>();
    private final GridView grid;

    public CustomEmojiconMenu(Context context) {
        super(context);
        grid = new GridView(context);
        grid.setNumColumns(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(List<EaseEmojiconGroupEntity> groups) {
        // Clearing first makes a repeated init replace the emoji rather than add them twice.
        emojicons.clear();
        for (EaseEmojiconGroupEntity group : groups) {
            emojicons.addAll(group.getEmojiconList());
        }
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.size();
            }

            @Override
            public Object getItem(int position) {
                return emojicons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid offers one and only changes its picture.
                ImageView icon = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                icon.setImageResource(emojicons.get(position).getIcon());
                return icon;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The grid's position matches the flattened list because the adapter reads
                    // that same list.
                    listener.onExpressionClicked(emojicons.get(position));
                }
            }
        });
    }
}
