/*
 * Lists HelperVo entries in a RecyclerView, each showing a title, a description and an image. Data
 * arrives through addItem, which replaces the list, or addMoreItem, which appends to it, and each
 * call rebinds all rows. Clicks do not navigate by themselves. They are handed to an optional
 * OnItemClickListener that the owner sets, along with the item and its position. There is a single
 * row type and no footer.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.bean.HelperVo;

import java.util.ArrayList;
import java.util.List;

public class HeartHelperAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater mInflater;
    /**
     * Starts empty and is filled only through addItem and addMoreItem.
     */
    private List<HelperVo> mTitles = null;//保存标题数据

    private int TYPE_ITEM = 0;

    private Context mContext;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * May stay null, and the click handler checks it before calling.
     */
    private  OnItemClickListener onItemClickListener;

    public HeartHelperAdapter(Context ctx) {

        mInflater = LayoutInflater.from(ctx);
        mTitles = new ArrayList<HelperVo>();
        this.mContext = ctx;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_ITEM, so this branch handles every row.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.heart_helper_item,
                    parent, false);
            ViewHolder mh = new ViewHolder(view);
            return mh;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof ViewHolder) {
            ViewHolder vh = ((ViewHolder) holder);
            final HelperVo   helperVo = mTitles.get(position);

            vh.helper_name.setText(helperVo.getTitle());

            vh.helper_des.setText(helperVo.getDesc());
            // Unlike the other adapters, Glide here receives the adapter's own context rather than
            // the application context, so the load follows that context.
            Glide.with(mContext).load(SimpleUtils.getImageUrl(helperVo.getImg())).into(vh.helper_icon);


            // The listener field is read at click time, so a listener set after binding still
            // receives clicks. The position is the one captured at bind.
            vh.heleper_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(helperVo ,position);
                    }
                }
            });


        }


    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;

    }

    @Override
    public int getItemCount() {

        // Both branches return the list size, so an empty list gives zero rows.
        if (mTitles.size() == 0) {
            return 0;
        }
        return mTitles.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

           RelativeLayout heleper_layout;
        ImageView helper_icon;
           TextView helper_name;
           TextView helper_des;

        public ViewHolder(View view) {
            super(view);
            helper_name = (TextView) view
                    .findViewById(R.id.helper_name);
            helper_des = (TextView) view.findViewById(R.id.helper_des);
            helper_icon = (ImageView) view
                    .findViewById(R.id.helper_icon);
            heleper_layout = (RelativeLayout) view
                    .findViewById(R.id.heleper_layout);


        }
    }




    /**
     * Clears and refills the list. The elements are copied in, and the passed list itself is not
     * kept.
     */
    public void addItem(List<HelperVo> list) {
        mTitles.clear();
        mTitles.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Appends after the existing items without touching earlier ones.
     */
    public void addMoreItem(List<HelperVo> list) {

        mTitles.addAll(list);
        notifyDataSetChanged();
    }


    public interface OnItemClickListener {
        /**
         * Receives the tapped item together with its adapter position at bind time.
         */
        void onItemClick(HelperVo helperVo, int pos);

    }
}
