/*
 * Supplies ListView rows from a shared list. The layout resId is inflated only when there is no
 * view to recycle, and each new view gets a holder built by reflection and stored as its tag. On
 * every getView that tag is copied into the protected holder field before doExtra runs, so a
 * subclass reads holder only inside doExtra. addItems, remove and removeAll change data in place
 * and then call notifyDataSetChanged so the list redraws.
 */
package com.obdatia.networkapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.RUtils;
import com.obdatia.networkapp.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 万能adapter for a ListView: rows from one layout, each with a holder whose fields are bound to
 * the views of the same id names; a subclass fills a row in doExtra through {@code holder}.
 */
public abstract class ListViewCommonAdapter<T> extends BaseAdapter {

    /**
     * Public and shared: direct edits are not shown until notifyDataSetChanged is called.
     */
    public List<T> data;
    private int resId;
    private Class<?> holderCls;
    private Class<?> rCls;
    protected BaseActivity activity;
    /** The holder of the row being filled. */
    protected Object holder;

    /**
     * holderCls needs a no-argument constructor and one field per view, each named after an id in
     * rCls, for example the generated R.id class.
     */
    public ListViewCommonAdapter(List<T> data, BaseActivity activity, int resId, Class<?> holderCls, Class<?> rCls) {
        this.data = data;
        this.activity = activity;
        this.resId = resId;
        this.holderCls = holderCls;
        this.rCls = rCls;
    }

    public abstract void doExtra(View convertView, T t, int position);

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never asked for a row.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view gets a holder; a recycled view keeps the tag it got when first
        // inflated.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(resId, parent, false);
            convertView.setTag(buildHolder(convertView));
        }
        // holder is overwritten on every call, so its value belongs to the row being bound at that
        // moment.
        holder = convertView.getTag();
        doExtra(convertView, getItem(position), position);
        return convertView;
    }

    private Object buildHolder(View view) {
        try {
            Constructor<?> cs = holderCls.getDeclaredConstructor();
            cs.setAccessible(true);
            Object h = cs.newInstance();
            for (Field f : holderCls.getDeclaredFields()) {
                f.setAccessible(true);
                // A field name with no id in rCls makes RUtils.getId throw, which fails the whole
                // build; an id that exists but not in this layout leaves the field null.
                f.set(h, view.findViewById(RUtils.getId(f.getName(), rCls)));
            }
            return h;
        } catch (Exception e) {
            throw new RuntimeException("holder初始化出错    " + e);
        }
    }

    public void addItems(List<T> items) {
        // Null or empty input returns without a redraw.
        if (Utils.isEmpty(items)) return;
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first element equal to item, and notifies even when nothing matched.
        data.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }
}
