/*
 * Lists tool groups, one row each, with the group title over a four-column grid of that group's
 * tools. Every bind builds a fresh MenuRecyclerGridAdapter from the group's items, the current
 * editor flag and the stored listeners. Changing either of those therefore takes effect only when
 * rows are rebound. The notify methods find a group by key and rebind only that row;
 * notifyChildDataAdded first marks the tool as not selected in that group, adding the tool when it
 * is missing.
 */
package com.cyvaza.bbcat.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.EditItem;
import com.cyvaza.bbcat.bean.MenuItem;
import com.cyvaza.bbcat.recyclerview.OnAddToolClickListener;
import com.cyvaza.bbcat.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * The groups of tools, one row each: the group's title over a four-column grid of its tools
 * (add badges in editor mode).
 */
public class MenuRecyclerListAdapter extends RecyclerView.Adapter<MenuRecyclerListAdapter.GroupHolder> {

    /**
     * Stored by reference. notifyChildDataAdded changes the item lists inside it in place.
     */
    private final List<EditItem> groups;
    private OnAddToolClickListener onAddToolClickListener;
    private OnRecyclerItemClickListener<MenuItem> childItemClickListener;
    private boolean isEditor;

    public MenuRecyclerListAdapter(List<EditItem> groups) {
        this.groups = groups;
    }

    public void setOnItemAddToolClickListener(OnAddToolClickListener listener) {
        onAddToolClickListener = listener;
    }

    public void setChildItemClickListener(OnRecyclerItemClickListener<MenuItem> listener) {
        childItemClickListener = listener;
    }

    /**
     * Rebinds every group, so each grid is rebuilt with the new editor flag.
     */
    public void setShowEditor(boolean isEditor) {
        this.isEditor = isEditor;
        notifyDataSetChanged();
    }

    /** The tool's state changed: its group is shown again. */
    public void notifyChildDataRefresh(String group, MenuItem item) {
        // Rebinding that group's row gives it a new grid adapter built from the group's current
        // items.
        notifyItemChanged(indexOf(group));
    }

    /** The tool left the user's own: it is free again in its group (added if the group lacks it). */
    public void notifyChildDataAdded(String group, MenuItem item) {
        // A negative index occurs only when there are no groups at all, because indexOf otherwise
        // falls back to the first group.
        int index = indexOf(group);
        if (index < 0) {
            return;
        }
        boolean found = false;
        for (MenuItem m : groups.get(index).getItems()) {
            // Matches by id rather than by object, and skips items without an id. Every item with
            // a matching id is reset to "0", not just the first one.
            if (m.getId() != null && m.getId().equals(item.getId())) {
                m.setSelected("0");
                found = true;
            }
        }
        // A tool the group lacks is appended at the end of the group's list, already marked "0".
        if (!found) {
            item.setSelected("0");
            groups.get(index).getItems().add(item);
        }
        notifyItemChanged(index);
    }

    /** The group of that key; tools of another group (such as "favorite") belong to the first. */
    private int indexOf(String group) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getKey().equals(group)) {
                return i;
            }
        }
        // An unknown key falls back to group 0. For example, with groups "a" and "b", the key
        // "favorite" gives 0. Only an empty list of groups gives -1.
        return groups.isEmpty() ? -1 : 0;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        EditItem group = groups.get(position);
        holder.tv_group.setText(group.getTitle());
        // A new grid adapter on each bind carries the current isEditor and listeners. The grid
        // shares the group's item list, so changes made in notifyChildDataAdded appear in it.
        MenuRecyclerGridAdapter grid = new MenuRecyclerGridAdapter(group.getItems(), isEditor);
        grid.setOnAddToolClickListener(onAddToolClickListener);
        grid.setOnRecyclerItemClickListener(childItemClickListener);
        holder.grid.setAdapter(grid);
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public final TextView tv_group;
        public final RecyclerView grid;

        public GroupHolder(View itemView) {
            super(itemView);
            tv_group = (TextView) itemView.findViewById(R.id.tv_group);
            grid = (RecyclerView) itemView.findViewById(R.id.grid);
            // The four-column layout manager is set once per holder, and every bind sets only the
            // adapter.
            grid.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
        }
    }
}
