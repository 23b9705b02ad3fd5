/*
 * Binds a list to a RecyclerView with one layout for all rows. onCreateViewHolder inflates it and
 * builds the holder K by reflection, and onBindViewHolder passes that holder and the item at the
 * position to the subclass's bindData. It has no methods that change data, so callers edit data
 * and notify the adapter themselves.
 */
package com.obdatia.networkapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.RUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * 万能adapter for a RecyclerView: rows from one layout, each with a holder whose fields are bound
 * to the views of the same id names; a subclass fills a row in bindData.
 */
public abstract class RecyclerCommonAdapter<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {

    public List<T> data;
    private int resId;
    private Class<?> holderCls;
    private Class<?> rCls;
    protected BaseActivity activity;

    /**
     * holderCls must be K or a subclass of it, with a constructor taking the row View and fields
     * named after ids in rCls.
     */
    public RecyclerCommonAdapter(BaseActivity activity, Class<?> holderCls, Class<?> rCls, List<T> data, int resId) {
        this.activity = activity;
        this.holderCls = holderCls;
        this.rCls = rCls;
        this.data = data;
        this.resId = resId;
    }

    public abstract void bindData(K holder, T t);

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(resId, parent, false);
        try {
            // The inflated row is passed in because RecyclerView.ViewHolder needs it as its
            // itemView.
            Constructor<?> cs = holderCls.getDeclaredConstructor(View.class);
            cs.setAccessible(true);
            K k = (K) cs.newInstance(view);
            // getDeclaredFields lists only holderCls's own fields, so those inherited from
            // RecyclerView.ViewHolder are left alone; a field with no matching id name throws and
            // creation fails.
            for (Field f : holderCls.getDeclaredFields()) {
                f.setAccessible(true);
                f.set(k, view.findViewById(RUtils.getId(f.getName(), rCls)));
            }
            return k;
        } catch (Exception e) {
            throw new RuntimeException("holder初始化出错    " + e);
        }
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        bindData(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        // Null data shows no rows.
        return data == null ? 0 : data.size();
    }
}
