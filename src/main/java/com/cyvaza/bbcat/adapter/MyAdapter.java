/*
 * Shows CommunityMessageVo items in a RecyclerView with an edit mode driven by the caller.
 * setSel_map must be called before the first bind, because onBindViewHolder reads the map to set
 * each row's checkbox. In edit mode each row's layout is shifted sideways once, and a Boolean tag
 * on the layout records that the shift has been done. Leaving edit mode scrolls each layout back
 * to 0. isScroll lets the caller suppress the shift, and every newly created holder clears it
 * again.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.CommunityMessageVo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapter extends RecyclerView.Adapter {
    // 声明一个LayoutInflater成员变量
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, so removeItem changes the caller's list as well.
     */
    private ArrayList<CommunityMessageVo> mList;
    /**
     * When this is true, binding in edit mode skips the sideways shift.
     */
    public boolean isScroll;

    public HashMap<Integer, CommunityMessageVo> getSel_map() {
        return sel_map;
    }

    public boolean isScroll() {
        return isScroll;
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    public boolean isEditor() {
        return editor;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }


    /**
     * Keys are adapter positions, and a non-null value marks that row as checked.
     */
    private HashMap<Integer, CommunityMessageVo> sel_map;
    public boolean editor;

    public void setSel_map(HashMap<Integer, CommunityMessageVo> sel_map) {
        this.sel_map = sel_map;
    }

    private Context mContext;

    public MyAdapter(Context mContext, ArrayList<CommunityMessageVo> mList) {
        this.mContext = mContext;
        // 通过inflater，将xml布局文件转换为一个View
        this.mInflater = LayoutInflater.from(mContext);
        this.mList = mList;
    }

    // 创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 通过mInflater将视图转换成View
        View view = mInflater.inflate(R.layout.recyclerview_item_layout, parent, false);
        // 将view传递给ViewHolder
        MyViewHolder holder = new MyViewHolder(view);
        // Creating any holder resets isScroll, so rows bound after this are shifted again while in
        // edit mode.
        isScroll = false;

        return holder;
    }

    // 绑定ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyViewHolder holder = (MyViewHolder) viewHolder;

        CommunityMessageVo vo = mList.get(position);
        // Both branches are needed because holders are recycled, and a reused row would otherwise
        // keep its old check state.
        if (sel_map.get(position) != null) {
            holder.item_select.setChecked(true);
        } else {
            holder.item_select.setChecked(false);
        }
        if (editor) {//如果isEditor等于true表示处于编辑模式
            if (!isScroll) {
                // A fresh holder has a null tag, and a shifted one has true. The tag check keeps a
                // rebind from shifting a row twice.
                if (holder.layout.getTag() == null || (Boolean) holder.layout.getTag() == false) {

                    // scrollBy is relative, so it moves the layout by the pixel size of
                    // uc_news_header_title_init_offset from wherever it currently is.
                    holder.layout.scrollBy(mContext.getResources().getDimensionPixelSize(R.dimen.uc_news_header_title_init_offset),
                            0);
                    holder.layout.setTag(true);
                }
            }
        } else {
            // scrollTo is absolute, so the layout returns to 0 however often it was shifted.
            holder.layout.scrollTo(0, 0);
            holder.layout.setTag(false);
        }
        if (vo != null) {
            Glide.with(mContext.getApplicationContext()).load(vo.getUserInfo().getAvatar()).into(holder.item_header_img);
            holder.date_txt.setText(vo.getCreate_time());
            // Only an is_read of "0" shows the red dot. Any other value, including null, hides it.
            if ("0".equals(vo.getIs_read())) {
                holder.red_point.setVisibility(View.VISIBLE);
            } else {
                holder.red_point.setVisibility(View.GONE);
            }
            holder.title_txt.setText(vo.getUserInfo().getNickname());
            holder.message_content.setText(vo.getRemark());
        }

    }

    // 获取数据的数量
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }


    /**
     * The sel_map keys are not shifted here, so after removing position 2, an entry keyed 3 now
     * marks the item that moved into position 3.
     */
    public void removeItem(int pos) {
        mList.remove(pos);
        this.notifyDataSetChanged();
    }
}
