/*
 * Lists per-day records, showing birthday, date, height, weight and head values, with the height,
 * weight and head rows each opening their own edit screen. The base UltimatCommonAdapter receives
 * ViewHolder.class, R.id.class, the data and the item_data_manage layout. The holder's constructor
 * assigns nothing, so its fields must be filled by the base through those arguments. Each tap
 * passes the current value and the record's day to the edit activity through the inherited
 * activity's skip.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.UltimatCommonAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.tools.ModifyHeadActivity;
import com.cyvaza.bbcat.activity.tools.ModifyHeightActivity;
import com.cyvaza.bbcat.activity.tools.ModifyWeightActivity;
import com.cyvaza.bbcat.bean.DataManageVo;

import java.util.List;

public class DataManageAdapter extends UltimatCommonAdapter<DataManageVo, DataManageAdapter.ViewHolder> {
    public DataManageAdapter(BaseActivity act, List<DataManageVo> datas) {

        super(act, ViewHolder.class, R.id.class, datas, R.layout.item_data_manage);
    }


    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        // Only holders of this class are bound; data and activity are fields inherited from the
        // base adapter.
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final DataManageVo dataVo=data.get(position);
            viewHolder.tv_birth.setText(dataVo.getBirthday());
            viewHolder.tv_date.setText(dataVo.getDay());
            viewHolder.tv_height.setText(dataVo.getHeight());
            viewHolder.tv_weight.setText(dataVo.getWeight());
            viewHolder.tv_head.setText(dataVo.getHead());
            // Each listener captures the final dataVo, so a recycled row opens the record it
            // currently shows, passing the value first and the day second.
            viewHolder.rl_height.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(ModifyHeightActivity.class,dataVo.getHeight(),dataVo.getDay());
                }
            });
            viewHolder.rl_weight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(ModifyWeightActivity.class,dataVo.getWeight(),dataVo.getDay());
                }
            });
            viewHolder.rl_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(ModifyHeadActivity.class,dataVo.getHead(),dataVo.getDay());
                }
            });
        }
    }


    /**
     * Its fields are assigned nowhere in this class; onBindViewHolder relies on the base adapter
     * having filled them before binding.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tv_date, tv_birth, tv_height,tv_weight,tv_head;
        RelativeLayout rl_height,rl_weight,rl_head;
        public ViewHolder(View v) {
            super(v);

        }
    }
}
