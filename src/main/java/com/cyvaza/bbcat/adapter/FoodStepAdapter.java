/*
 * Supplies a ListView-style widget with cooking steps from a FoodDetailVo.Step list. Each row is
 * numbered from its position and shows the step's optional image and its description. Rows are
 * recycled through convertView, with the ViewHolder kept as the view's tag. The step list from the
 * constructor is held by reference.
 */
package com.cyvaza.bbcat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.utils.Utils;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.FoodDetailVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

public class FoodStepAdapter extends BaseAdapter {

    private Activity mContext;
    private List<FoodDetailVo.Step> dataList;
    private LayoutInflater layout_inflater;

    public FoodStepAdapter(Activity m, List<FoodDetailVo.Step> list) {
        this.mContext = m;
        this.dataList = list;
        layout_inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        com.cyvaza.bbcat.adapter.FoodStepAdapter.ViewHolder holder = null;
        FoodDetailVo.Step strep = dataList.get(position);
        if (convertView == null) {
            // With a null parent, the inflater does not apply the layout params of the row's root
            // element.
            convertView = layout_inflater.inflate(R.layout.food_step_item_layout, null);
            holder = new ViewHolder(convertView);
            // Storing the holder as the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The label is the step word followed by a 1-based number, so position 0 becomes step 1.
        holder.txt_step.setText("步骤"+(position+1));

        // Visibility is set in both branches because a recycled row may still carry the previous
        // step's state. A step with an empty cover hides its image.
        if (Utils.isEmpty(strep.getCover())){
            holder.img_step.setVisibility(View.GONE);
        }else{
            holder.img_step.setVisibility(View.VISIBLE);
            Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(strep.getCover())).into(holder.img_step);
        }

        holder.txt_step_des.setText(strep.getDescription());


        return convertView;
    }


    public class ViewHolder {

        private TextView txt_step;
        private TextView txt_step_des;
        private ImageView img_step;


        public ViewHolder(View rootView) {
            this.txt_step = (TextView) rootView.findViewById(R.id.txt_step);
            this.img_step = (ImageView) rootView.findViewById(R.id.img_step);
            this.txt_step_des = (TextView) rootView.findViewById(R.id.txt_step_des);
        }
    }
}
