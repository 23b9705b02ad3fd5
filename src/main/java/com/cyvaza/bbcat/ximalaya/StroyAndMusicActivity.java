/*
 * Fetches story and song categories from the server and shows one tab and page per category.
 * initBusiness sets the title bar and calls getCategories. On a successful response, getCategories
 * passes the parsed list to initUI. initUI fills the parallel mFragments and mTitles collections
 * and then attaches MyPagerAdapter and the sliding tab layout. The adapter reads those shared
 * collections directly, so they must be filled before it is set.
 */
package com.cyvaza.bbcat.ximalaya;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.CategoryVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.fragment.StroyAndMusicFragment;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.widget.FixedViewPager;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StroyAndMusicActivity extends SimpleActivity {
    @ViewInject(R.id.audio_category_tab_layout)
    private SlidingTabLayout audio_category_tab_layout;
    @ViewInject(R.id.audio_view_page)
    private FixedViewPager audio_view_page;
    private MyPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Kept parallel to mFragments: entry i is the tab title for fragment i.
     */
    private String[] mTitles ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_stroy_and_music;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("故事儿歌").back();
        getCategories();
    }

    public void getCategories() {
        PostParams postRequestParams = new PostParams();
        // Posts an empty parameter set; the response is handled asynchronously, and the tabs
        // appear only after it arrives.
        HttpUtil.postJSONObject(activity, "http://v2.app.example/api/story/getcategory", postRequestParams, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject json) {
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                // On failure, the server message is shown as a toast and no tabs are built.
                if (vo.isSuccess()) {
                    List<CategoryVo> categoryVos = vo.getListData(activity, json, CategoryVo.class);
                    initUI(categoryVos);
                } else {
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
            }
        });
    }
    public void initUI(List<CategoryVo> categoryVos){
        // Sizing the titles to the list keeps them index-aligned with the fragments, and an empty
        // list yields zero pages.
        mTitles= new String[categoryVos.size()];
        // Clearing first prevents duplicate pages if initUI runs more than once.
        mFragments.clear();
        for (int i = 0; i < categoryVos.size(); i++) {
            mFragments.add(StroyAndMusicFragment.newInstance(categoryVos.get(i).getId(),categoryVos.get(i).getType()));
            mTitles[i]=categoryVos.get(i).getTitle();
        }
        mAdapter = new MyPagerAdapter(activity.getSupportFragmentManager());
        audio_view_page.setAdapter(mAdapter);
        // The tab layout receives the same titles and fragments as the adapter, so tabs and pages
        // stay in step.
        audio_category_tab_layout.setViewPager(audio_view_page, mTitles, activity, mFragments);
        audio_view_page.setCurrentItem(0);
    }
    /**
     * Reads the outer activity's lists on each call, so getCount and getItem follow whatever
     * initUI last stored.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
