/*
 * Serves the fragment and title for each position from the FragmentVo list it was given, holding
 * that list itself rather than a copy.
 */
package com.obdatia.networkapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdatia.networkapp.fragment.FragmentVo;

import java.util.ArrayList;

/**
 * Pages of fragments, each with its title.
 */
public class FragPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<FragmentVo> vos;

    public FragPagerAdapter(FragmentManager fm, ArrayList<FragmentVo> vos) {
        super(fm);
        this.vos = vos;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the position
        // yet.
        return vos.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return vos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return vos.get(position).getTitle();
    }
}
