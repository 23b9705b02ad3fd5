/*
 * Generic UltimateRecyclerView adapter that inflates one row layout and fills a ViewHolder by
 * reflection. onCreateViewHolder inflates resId, then buildHolder builds an instance of holderCls
 * and gives each of its declared fields the view whose id RUtils.getId returns for that field's
 * name in rCls. The data list is used in place: every mutator edits it and then calls
 * notifyDataSetChanged. getItem shifts positions by one when a custom header view is set.
 */
package com.obdatia.networkapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.RUtils;
import com.obdatia.networkapp.utils.Utils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 *
 * Desc 万能adapter
 */
public abstract class UltimatCommonAdapter<T, K extends UltimateRecyclerviewViewHolder> extends UltimateViewAdapter {

    /**
     * Held by reference, not copied, so the caller's own edits show up on the next notify. A null
     * list counts as zero items, but addItems, removeAll and getItem need it to be non-null.
     */
    public List<T> data; // 数据列表
    private int resId; // 布局文件id
    private Class<?> holderCls; // ViewHolder类
    /**
     * Passed with each holder field name to RUtils.getId to look up that field's view id.
     */
    private Class<?> rCls; // R.id类
    protected BaseActivity activity; // 上下文


    public UltimatCommonAdapter(BaseActivity activity, Class holderCls, Class<?> rCls, List<T> data, int resId) {
        this.activity = activity;
        this.data = data;
        this.resId = resId;
        this.holderCls = holderCls;
        this.rCls = rCls;
    }


    @Override
    public K onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the parent only supplies layout params and RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(activity).inflate(resId, viewGroup, false);
        return buildHolder(v);
    }


    // 通过反射创建holder，并按字段名绑定对应id的view
    private K buildHolder(View view) {
        K k;
        try {
            // getConstructors returns public constructors in no fixed order, so holderCls should
            // declare only one, and it must take the inflated View as its sole argument.
            Constructor cs = holderCls.getConstructors()[0];
            k = (K) cs.newInstance(view);
            // getDeclaredFields includes private fields (hence setAccessible) but not inherited
            // ones, and every field listed here is assigned, so each needs a matching id name.
            Field[] fields = holderCls.getDeclaredFields();
            for (Field f : fields) {
                String fieldName = f.getName();
                f.setAccessible(true);
                int id = RUtils.getId(fieldName, rCls);
                // If the looked-up id is not in this row's layout, findViewById yields null and
                // the field stays null instead of failing.
                f.set(k, view.findViewById(id));
            }
        } catch (Exception e) {
            // Any reflection or lookup failure becomes an unchecked exception carrying the cause's
            // text, so a mismatched holder crashes when the row is created.
            throw new RuntimeException("holder初始化出错    " + e);
        }
        return k;
    }


    @Override
    public int getAdapterItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * 获取指定索引的item
     *
     * @param position
     * @return
     */
    public T getItem(int position) {
        int p = position;
        // With a header, adapter position 0 is the header, so position 3 maps to data index 2;
        // without one, positions map directly.
        if (getCustomHeaderView() != null) {
            p = position - 1;
        }
        return data.get(p);
    }


    /**
     * 添加多项数据
     *
     * @param items
     */
    public void addItems(List<T> items) {
        // Empty input returns early, so no refresh is triggered.
        if (Utils.isEmpty(items)) return;
        data.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * 删除全部
     */
    public void removeAll() {
        data.clear();
        this.notifyDataSetChanged();
    }


    /**
     * 替换指定索引的数据
     *
     * @param item
     * @param index
     */
    public void replace(T item, int index) {
        // Only an empty list is skipped; an index outside the list still throws from remove.
        // Removing and then re-adding at the same index keeps the other items in place, e.g.
        // replacing index 1 of [a,b,c] with x gives [a,x,c].
        if (Utils.isEmpty(data)) return;
        data.remove(index);
        data.add(index, item);
        this.notifyDataSetChanged();
    }

    /**
     * 删除指定索引的数据
     *
     * @param index
     */
    public void remove(int index) {
        if (Utils.isEmpty(data)) return;
        data.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Header support is stubbed: every position reports header id 0, and no header holder is
     * created or bound.
     */
    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }
}
