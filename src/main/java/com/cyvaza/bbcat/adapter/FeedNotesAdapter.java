/*
 * Lists feed records grouped by day: each row shows the day and builds one child view per feed
 * entry inside a container. The base adapter is given the holder class, R.id.class, the data and
 * the row layout. onBindViewHolder reads the day group with getItem and rebuilds the child views
 * on every bind. Tapping a child opens AddFeedNotesActivity with that entry.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.UltimatCommonAdapter;
import com.obdatia.networkapp.utils.Utils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.bracelet.AddFeedNotesActivity;
import com.cyvaza.bbcat.bean.FeedInoVo;

import java.util.List;

public class FeedNotesAdapter extends UltimatCommonAdapter<FeedInoVo,FeedNotesAdapter.ViewHolder> {

    public FeedNotesAdapter(BaseActivity activity, List<FeedInoVo> data) {
        super(activity, FeedNotesAdapter.ViewHolder.class,R.id.class,data, R.layout.inflater_feednote);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder holder, int position) {
        if(holder instanceof ViewHolder){
            ViewHolder myHolder = (ViewHolder) holder;
            final FeedInoVo vo = getItem(position);
            myHolder.tv_time.setText(vo.getDay());
            // Rows are recycled, so the children from the previous binding are removed before this
            // group's entries are added; without this, entries from other days would pile up in
            // the row.
            myHolder.ll_container.removeAllViews();
            if(!Utils.isEmpty(vo.getList())){
                for (final FeedInoVo.FeedInfo feedInfo : vo.getList()){
                    // Each entry gets a freshly made view, so no icon or text is left over from an
                    // earlier entry.
                    View view = activity.makeView(R.layout.item_feed_list_new);
                    ImageView iv_type = (ImageView)view.findViewById(R.id.iv_type);
                    TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
                    TextView tv_type = (TextView)view.findViewById(R.id.tv_type);
                    TextView feed_type = (TextView) view.findViewById(R.id.feed_type);
                    // The icon is picked from the entry name for three fixed names. Any other name
                    // falls back to the type: type 4 gets the same icon as the third name, and
                    // other types get no icon background.
                    if("奶粉".equals(feedInfo.getName())){
                        iv_type.setBackgroundResource(R.drawable.naifeng2);
                    }else if("哺乳".equals(feedInfo.getName())){
                        iv_type.setBackgroundResource(R.drawable.muru2);
                    }else if("辅食".equals(feedInfo.getName())){
                        iv_type.setBackgroundResource(R.drawable.fushi2);
                    }else{
                        if(feedInfo.getType() == 4){
                            iv_type.setBackgroundResource(R.drawable.fushi2);
                        }
                    }
                    tv_time.setText(feedInfo.getTime());
                    // Shows the name and the amount separated by two spaces; for example, name N
                    // with amount 120 reads "N  120".
                    feed_type.setText(feedInfo.getName()+"  "+feedInfo.getNum());
                    tv_type.setText(feedInfo.getDesc());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the entry itself and its name to the editing screen.
                            activity.skip(AddFeedNotesActivity.class,feedInfo,feedInfo.getName());
                        }
                    });
                    myHolder.ll_container.addView(view);
                }
            }
        }
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        TextView tv_time;
        LinearLayout ll_container;
        public ViewHolder(View v) {
            super(v);
        }

    }
}
