/*
 * Pages through a fixed list of prebuilt views in a ViewPager. A page's view is added to the
 * container when the page is created and removed when it is destroyed.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FirstInstallViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<View> mContentArray;

    public FirstInstallViewPagerAdapter(Context context, List<View>list){
        mContext = context;
        mContentArray = list;
    }

    @Override
    public int getCount() {
        return mContentArray.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mContentArray.get(position));
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // the two by identity.
        return mContentArray.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mContentArray.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
