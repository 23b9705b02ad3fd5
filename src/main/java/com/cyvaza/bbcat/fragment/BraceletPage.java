/*
 * Hosts a ViewPager whose two child fragments are created once in setListener. It registers with
 * EventBus so that a posted ChangeEvent switches to the page it names, and it unregisters in
 * onDestroy.
 */
package com.cyvaza.bbcat.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cyvaza.bbcat.R;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The band tab: its pages, page 0 the thermometer band (FragmentBracelet), page 1 the cameras
 * (FragmentYingShiCamera). A ChangeEvent posted
 * on EventBus shows another page.
 */
public class BraceletPage extends BaseFragment {

    @ViewInject(R.id.vp_bracelet)
    private ViewPager vp_bracelet;

    /**
     * The order is fixed: index 0 is the band and index 1 the cameras. ChangeEvent positions refer
     * to these indices.
     */
    private final List<Fragment> pages = new ArrayList<>();

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_bracelet_page;
    }

    @Override
    protected void setListener() {
        // Paired with the unregister in onDestroy, so events reach this fragment for as long as it
        // exists, not only while it is visible.
        EventBus.getDefault().register(this);
        pages.add(new FragmentBracelet());
        pages.add(new FragmentYingShiCamera());
        // Uses the child fragment manager because the pages are nested in this fragment; getItem
        // hands out the stored instances.
        vp_bracelet.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread. ViewPager clamps a
     * position outside 0..1 to the nearest page.
     */
    public void onEventMainThread(ChangeEvent changeEvent) {
        vp_bracelet.setCurrentItem(changeEvent.getPosition());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A new event keeps the default position 0 and shows the band page.
     */
    public static class ChangeEvent {
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
