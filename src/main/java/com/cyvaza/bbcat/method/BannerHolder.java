/*
 * Wraps a FlyBanner carousel: the constructor inflates it into a given container, and
 * setBannerInfo fills it with cover images and routes taps by banner type. Image order comes from
 * the covers list while taps index the banner list, so both must describe the same slides in the
 * same order.
 */
package com.cyvaza.bbcat.method;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.BbcatWebViewActivity;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.bean.CircleVo;
import com.cyvaza.bbcat.bean.HomeVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.fragment.BraceletPage;
import com.cyvaza.bbcat.widget.FlyBanner;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播器封装
 *
 */
public class BannerHolder {
    private FlyBanner banner;
    private List<String> imagesUrl;
    private Context mContext;
    private List<HomeVo.Banner> Bannerlist;
    SpUtil sp = null;

    private ArrayList<CircleVo.ItemCircle.Cover> advertiseInfos;

    public BannerHolder(Context mContext, ViewGroup viewgroup) {
        this.mContext = mContext;
        initView(viewgroup);
    }

    private void initView(ViewGroup viewgroup) {
        // Inflated without a parent and then added to viewgroup, so the layout root takes the
        // container's default layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fly_banner, null);
        banner = (FlyBanner) view.findViewById(R.id.banner);
        viewgroup.addView(view);
    }

    public void setBannerInfo(List<CircleVo.ItemCircle.Cover> covers, List<HomeVo.Banner> bannerList) {
        this.Bannerlist = bannerList;
        sp = new SpUtil(mContext, "sp_bbcat");
        // The URL list is reused and cleared, so repeated calls replace the slides instead of
        // appending to them.
        if (imagesUrl == null) {
            imagesUrl = new ArrayList<>();
        } else {
            imagesUrl.clear();
        }
        for (int i = 0; i < covers.size(); i++) {
            imagesUrl.add(covers.get(i).getImg());
        }
        banner.setImagesUrl(imagesUrl);
        // Each call installs a new listener reading the Bannerlist field, so taps use the latest
        // bannerList.
        banner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position is a cover index, so bannerList needs at least as many entries as
                // covers. Type 1 opens the bracelet tab at page 0 when logged in, type 2 opens a
                // news item by tid, type 3 opens a web page, and other types do nothing; mContext
                // must be a MainActivity.
                HomeVo.Banner dep = Bannerlist.get(position);
                String type = dep.getType();
                if ("1".equals(type)) {
                    if (SimpleUtils.isLogin(mContext)) {
                        ((MainActivity) mContext).switchFragment(R.id.tv_tab3);
                        BraceletPage.ChangeEvent event = new BraceletPage.ChangeEvent();
                        event.setPosition(0);
                        EventBus.getDefault().post(event);
                    } else {
                        ((MainActivity) mContext).skip(LoginActivity.class);
                    }


                } else if ("2".equals(type)) {
                    ((MainActivity) mContext).skip(NewsDetailActivity.class, dep.getTid());
                } else if ("3".equals(type)) {
                    if (SimpleUtils.isLogin(mContext)) {
                        // The link must already carry a query string, since parameters are
                        // appended with &; phone and nickname are URL-encoded, e.g. nickname "a b"
                        // becomes a%20b.
                        String link = dep.getLink();
                        ((MainActivity) mContext).skip(BbcatWebViewActivity.class, link +
                                "&username=" + Uri.encode(sp.getStringValue("bbcat_phone"))+"&nickname="+Uri.encode(sp.getStringValue("bbcat_nickname"))+"&indexback=1");
                    } else {
                        ((MainActivity) mContext).skip(LoginActivity.class);
                    }
                }
            }
        });
    }
}
