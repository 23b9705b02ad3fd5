/*
 * Hosts two child pages, consultation (ExpertFragment) and hospital (MedicalOnlineFragment), in a
 * pager that ignores swipes. The pager is switched by the two tab labels or by a ChangeEvent
 * posted on EventBus. setListener sizes a filler view to the status bar height, registers with
 * EventBus and builds the pager; onDestroy unregisters. changeBtn keeps the underline under the
 * selected tab, and hiding this page pauses the expert page's audio.
 */
package com.cyvaza.bbcat.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.networkapp.adapter.FragPagerAdapter;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.fragment.FragmentVo;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.NoScrollViewPage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ServicePage extends BaseFragment {

    /**
     * Kept so onHiddenChanged can pause its audio; the hospital page is created inline and not
     * kept.
     */
    private ExpertFragment expertFragment;

    @ViewInject(R.id.tv_zixun)
    private TextView tv_zixun;
    @ViewInject(R.id.v_line2)
    private View v_line2;
    @ViewInject(R.id.v_line3)
    private View v_line3;
    @ViewInject(R.id.vp_pager)
    private NoScrollViewPage vp_pager;
    @ViewInject(R.id.fillStatusBarView)
    private View fillStatusBarView;
    /**
     * 使用NewInstance 创建对象
     */
    public static ServicePage newInstance() {
        return new ServicePage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_service;
    }

    @Override
    protected void setListener() {

        // Before Lollipop the filler is hidden; its height is still set below.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            fillStatusBarView.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fillStatusBarView.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // getStatusBar returns the height in pixels, or -1 when the system has no
        // status_bar_height resource.
        layoutParams.height = getStatusBar();
        fillStatusBarView.setLayoutParams(layoutParams);
        EventBus.getDefault().register(this);

        // Swiping is turned off, so pages change only through setCurrentItem, called from the tabs
        // or from a ChangeEvent.
        vp_pager.setNoScroll(true);
        ArrayList<FragmentVo> vos = new ArrayList<FragmentVo>();
        expertFragment = ExpertFragment.newInstance();
        vos.add(new FragmentVo(expertFragment, "咨询"));
        vos.add(new FragmentVo(new MedicalOnlineFragment(), "医院"));

        FragPagerAdapter pagerAdapter = new FragPagerAdapter(getChildFragmentManager(), vos);
        vp_pager.setAdapter(pagerAdapter);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeBtn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the underline for page 0 directly, since the listener only reacts to page changes.
        changeBtn(0);
        vp_pager.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @OnClick(R.id.tv_zixun)
    void right(View view){
        vp_pager.setCurrentItem(0);
    }
    @OnClick(R.id.tv_yiyuan)
    void hospital(View view){
        vp_pager.setCurrentItem(1);
    }

    /**
     * Positions other than 0 and 1 leave both underlines as they were.
     */
    private void changeBtn(int position) {
        if (position == 0) {
            v_line3.setVisibility(View.INVISIBLE);
            v_line2.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            v_line3.setVisibility(View.VISIBLE);
            v_line2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding acts, by pausing the expert page's audio; showing the page again does not
        // resume it.
        if (hidden) {
            if (expertFragment != null) {
                expertFragment.audioPause();
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ChangeEvent while the fragment is
     * registered; the position goes straight to setCurrentItem, so 0 shows consultation and 1
     * shows the hospital page.
     */
    public void onEventMainThread(ChangeEvent changeEvent) {
        vp_pager.setCurrentItem(changeEvent.getPosition());
    }

    /**
     * Event carrying the pager index to show; posted through EventBus and handled by
     * onEventMainThread.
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

    public int getStatusBar() {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, which leads to the -1 result
        // here.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            return -1;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Matches the register call in setListener so EventBus no longer holds this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
