/*
 * Backs a two-level expandable list of areas. Each group is an AreaVo from parents, and its
 * children are that AreaVo's own child list. Callers add provinces with addParents and fill in a
 * province's cities later with addChilds or addChild; each method notifies the list to redraw.
 * Both row kinds use the platform's simple layouts and set only the name into text1.
 */
package com.cyvaza.bbcat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyvaza.bbcat.bean.AreaVo;
import com.obdatia.networkapp.activity.BaseActivity;

import java.util.List;

/**
 * Provinces and, under each, its cities once loaded.
 */
public class AreaListAdapter extends BaseExpandableListAdapter {

    private final BaseActivity activity;
    /**
     * The caller's list is stored as is. addParents and addChilds change it in place, so the
     * caller sees the same changes.
     */
    private final List<AreaVo> parents;

    public AreaListAdapter(BaseActivity activity, List<AreaVo> parents) {
        this.activity = activity;
        this.parents = parents;
    }

    public void addParents(List<AreaVo> areas) {
        parents.addAll(areas);
        notifyDataSetChanged();
    }

    public void addChilds(int groupPosition, List<AreaVo> children) {
        // Appends to the group's existing child list, so that list must be non-null. Only
        // getChildrenCount treats null as zero.
        parents.get(groupPosition).getChild().addAll(children);
        notifyDataSetChanged();
    }

    public void addChild(int groupPosition, AreaVo child) {
        parents.get(groupPosition).getChild().add(child);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return parents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AreaVo> children = parents.get(groupPosition).getChild();
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parents.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, and hasStableIds returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, convertView, parent, parents.get(groupPosition).getName());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, convertView, parent, ((AreaVo) getChild(groupPosition, childPosition)).getName());
    }

    private View row(int layout, View convertView, ViewGroup parent, String name) {
        // Inflates with the parent but without attaching, so the list can lay the row out itself.
        // A recycled view is reused as is.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(name);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so a child click listener on the list receives taps on cities.
        return true;
    }
}
