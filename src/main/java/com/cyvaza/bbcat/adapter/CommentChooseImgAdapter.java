/*
 * Shows the images picked for a comment as thumbnails, with a trailing add cell until maxSize
 * images are chosen. The caller owns the path list. The adapter removes entries from it in place
 * when a delete icon is tapped, then tells the OnDataChangeListener. A tap on the add cell goes to
 * the OnHolderClickListener with that cell's position.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;

import java.util.ArrayList;

/**
 * Describetion:评论选择图片适配器
 */


public class CommentChooseImgAdapter extends RecyclerView.Adapter<CommentChooseImgAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Local file paths of the chosen images; the constructor keeps the caller's list itself rather
     * than a copy.
     */
    private ArrayList<String> mList;
    private int maxSize;
    private int resizeSize;


    public CommentChooseImgAdapter(Context context, ArrayList<String> list, int maxSize) {
        this.mContext = context;
        this.mList = list;
        this.maxSize = maxSize;
        resizeSize = (int) context.getResources().getDimension(R.dimen.space_109);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_choose_img, null);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A position equal to the list size is the extra add cell, which exists only while there
        // are fewer than maxSize images. For example, with 2 of 3 images, positions 0 and 1 are
        // thumbnails and position 2 is the add cell.
        if (position == mList.size()) {
            holder.imgChoose.setImageResource(R.drawable.icon_choose_add);// 最后一张特殊处理
            holder.imgDelete.setVisibility(View.GONE);
            holder.imgChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnHolderClickListener != null) {
                        mOnHolderClickListener.onClick(position);
                    }
                }
            });

        } else {
            ImageView imageView = holder.imgChoose;
            Uri parse;
            if ("file://" + mList.get(position) != null) {
                parse = Uri.parse("file://" + mList.get(position));
            } else {
                parse = null;
            }
            Glide.with(mContext.getApplicationContext()).load(parse).into(imageView);
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgChoose.setOnClickListener(null);// 解除点击事件
        }

        // A delete tap removes the image at this position from the caller's list and rebinds every
        // cell, since each later position shifts down by one. On the add cell this icon is hidden.
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList.remove(position);
                notifyDataSetChanged();
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onChange();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is the list size plus the add cell, capped at maxSize. With maxSize 3, an
        // empty list gives 1, two images give 3 and three images give 3.
        if (mList == null)
            return 0;
        else if (mList.size() >= maxSize)
            return maxSize;
        return mList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgChoose, imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            imgChoose = (ImageView) itemView.findViewById(R.id.img_choose);
            imgDelete = (ImageView) itemView.findViewById(R.id.img_choose_delete);
        }
    }


    /**
     * Receives the position of the tapped add cell, which equals the current number of images.
     */
    public interface OnHolderClickListener {
        void onClick(int position);
    }

    private OnHolderClickListener mOnHolderClickListener;

    public void setOnHolderClickListener(OnHolderClickListener onHolderClickListener) {
        mOnHolderClickListener = onHolderClickListener;
    }

    /**
     * 数据改变的监听
     */

    public interface OnDataChangeListener {
        /**
         * Called after an image is deleted and the adapter has been refreshed.
         */
        void onChange();
    }

    private OnDataChangeListener mOnDataChangeListener;

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
}
