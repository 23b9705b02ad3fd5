/*
 * Shows food categories in a RecyclerView, each row with a round icon and a title. Tapping a row
 * opens FoodListActivity through BaseActivity.skip, passing the whole category object. The list
 * given to the constructor is held by reference, not copied, so the caller's changes appear only
 * after the caller notifies the adapter.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.food.FoodListActivity;
import com.cyvaza.bbcat.bean.FoodCategoryVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CircleImageView;

import java.util.List;

public class FoodCategoryAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater mInflater;
    private List<FoodCategoryVo> mTitles = null;//保存标题数据
    private Context mContext;

    public FoodCategoryAdapter(Context ctx, List<FoodCategoryVo> mTitles) {

        mInflater = LayoutInflater.from(ctx);
        this.mContext = ctx;
        // Kept by reference and must not be null, since getItemCount reads its size.
        this.mTitles = mTitles;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only one row layout exists, so viewType is not checked.
        View view = mInflater.inflate(R.layout.food_category_item_layout,
                    parent, false);
            ViewHolder mh = new ViewHolder(view);
            return mh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // This cast always succeeds because onCreateViewHolder only creates this ViewHolder.
        ViewHolder vh = ((ViewHolder) holder);
        final FoodCategoryVo foodCategoryVo = mTitles.get(position);
        // The icon path goes through SimpleUtils.getImageUrl, and Glide loads it with the
        // application context.
        Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(foodCategoryVo.getIcon())).into(vh.pc_head);
        vh.category_name.setText(foodCategoryVo.getTitle());

        // The click casts mContext to BaseActivity, so the adapter must be created with such an
        // activity. The final foodCategoryVo pins the item bound to this row.
        vh.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) mContext).skip(
                        FoodListActivity.class,foodCategoryVo
                );
            }
        });



    }


    @Override
    public int getItemCount() {

        return mTitles.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {




        CircleImageView pc_head;
        TextView category_name;
        RelativeLayout ll_item;

        public ViewHolder(View view) {
            super(view);
            pc_head = (CircleImageView) view
                    .findViewById(R.id.pc_head);
            category_name = (TextView) view
                    .findViewById(R.id.category_name);
            ll_item = (RelativeLayout) view
                    .findViewById(R.id.ll_item);


        }
    }



}
