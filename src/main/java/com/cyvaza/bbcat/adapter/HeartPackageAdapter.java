/*
 * Lists HeartPackageVo packages in a ListView, each with a name, description, price and buy
 * button. What the buy button does depends on the packageTimes value given at construction: above
 * zero it shows a toast, otherwise it opens HeartPayActivity with the chosen package. The context
 * must be a SimpleActivity, since the click handler casts it.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.taixinyi.bean.HeartPackageVo;
import com.cyvaza.bbcat.taixinyi.ui.HeartPayActivity;

import java.util.List;

public class HeartPackageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<HeartPackageVo> list;
    /**
     * Count supplied by the caller; only whether it is above zero matters, and the initial -1 is
     * always replaced by the constructor argument.
     */
    private int packageTimes = -1;

    public HeartPackageAdapter(Context context, List<HeartPackageVo> list,int packageTimes) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.packageTimes = packageTimes;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Standard ListView recycling: a row is inflated and its holder stored in the tag only
        // when there is no view to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.heart_package_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final HeartPackageVo heartPackageVo = list.get(i);
        holder.package_name.setText(heartPackageVo.getName());
        holder.package_des.setText(heartPackageVo.getDescription());
        holder.price_txt.setText(heartPackageVo.getPrice());
        // The listener is reset on each bind so a reused row acts on the package at its current
        // index.
        holder.bug_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any positive count blocks a second purchase with a toast; zero or a negative
                // count leads to payment.
                if(packageTimes > 0){
                    ((SimpleActivity)mContext).toast("您已购买套餐，无需重复购买！");
                }else{
                    ((SimpleActivity)mContext).skip(HeartPayActivity.class,heartPackageVo);
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        private TextView package_name;
        private TextView package_des;
        private TextView price_txt;
        private TextView bug_btn;

        public ViewHolder(View view) {
            package_name = (TextView) view.findViewById(R.id.package_name);
            package_des = (TextView) view.findViewById(R.id.package_des);
            price_txt = (TextView) view.findViewById(R.id.price_txt);
            bug_btn = (TextView) view.findViewById(R.id.bug_btn);
        }
    }
}
