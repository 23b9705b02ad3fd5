package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Pages of prebuilt views (growth report pages, food articles, recipe steps): the same pager as
 * the first-install guide's.
 */
public class PhysicalViewPagerAdapter extends FirstInstallViewPagerAdapter {

    public PhysicalViewPagerAdapter(Context context, List<View> list) {
        super(context, list);
    }
}
