/*
 * Lists users from a list handed in by the caller, showing each one's avatar and nickname. In edit
 * mode each row's layout is scrolled sideways once by a dimension-resource offset, and a Boolean
 * tag on the layout records whether the shift is already applied. Leaving edit mode scrolls each
 * row back to 0 and resets that tag. The list is kept by reference, so removeItem also changes the
 * caller's list.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.CamShareUserVo;

import java.util.ArrayList;

public class ShareUserAdapter extends  RecyclerView.Adapter {

    private ArrayList<CamShareUserVo> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Set back to false whenever a new holder is created; while true, binding in edit mode skips
     * the sideways shift.
     */
    public boolean isScroll;
    /**
     * Callers need to refresh the list after changing this flag for rows to shift or reset.
     */
    public boolean editor; //用来控制是否显示删除按钮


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

    public ShareUserAdapter(Context context, ArrayList<CamShareUserVo> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_share_user_item_layout, parent, false);
        ShareCamViewHolder holder = new ShareCamViewHolder(view);
        isScroll = false;
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareCamViewHolder holder1 = (ShareCamViewHolder) holder;
        CamShareUserVo s = mList.get(position);
        if (editor){
            // scrollBy is relative, so without the tag a recycled row would be shifted again on
            // every bind. A fresh view has a null tag and gets shifted.
            if (!isScroll && (holder1.layout.getTag() == null || !(boolean) (holder1.layout.getTag()))){
                holder1.layout.scrollBy(mContext.getResources().getDimensionPixelSize(R.dimen.uc_news_header_title_init_offset), 0);
                holder1.layout.setTag(true);
            }
        }else {
            // scrollTo is absolute, so this undoes any number of earlier shifts.
            holder1.layout.scrollTo(0, 0);
            holder1.layout.setTag(false);
        }
        // A null entry is skipped, and the row keeps whatever avatar and name it showed before.
        if (s != null){
            Glide.with(mContext.getApplicationContext()).load(s.getAvatar64()).into(holder1.item_header_img);
            holder1.user_name.setText(s.getNickname());
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList != null ? mList.size() : 0;
    }

    public void removeItem(int position){
        // Mutates the caller's list, then redraws every row.
        mList.remove(position);
        notifyDataSetChanged();
    }
}
