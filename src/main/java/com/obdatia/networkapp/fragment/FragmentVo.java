package com.obdatia.networkapp.fragment;

import android.support.v4.app.Fragment;

/**
 * One page of a FragPagerAdapter: the fragment and its title.
 */
public class FragmentVo {

    private final Fragment fragment;
    private final String title;

    public FragmentVo(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
