/*
 * Switches a load-more footer between a loading message with a visible spinner and a no-more-data
 * message with the spinner hidden, using views looked up once in the activity's layout.
 */
package com.obdatia.networkapp.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdatia.networkapp.R;
import com.obdatia.networkapp.activity.BaseActivity;

public class RecyclerViewFooter {
    private TextView textView;
    private ProgressBar bar;
    private BaseActivity activity;

    public RecyclerViewFooter(BaseActivity activity){
        this.activity = activity;
        // findViewById returns null if the layout lacks these ids, and both setters then throw.
        textView = (TextView)activity.findViewById(R.id.no_more_textView);
        bar = (ProgressBar)activity.findViewById(R.id.google_progress);
    }

    public void setNoMoreData(){
        textView.setText("无更多数据");
        bar.setVisibility(View.GONE);
    }
    
    public void setMoreData(){
        textView.setText("正在加载……");
        bar.setVisibility(View.VISIBLE);
    }
    
}
