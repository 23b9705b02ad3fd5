/*
 * Fetches a list of meal entries and shows each one as a WebView page in a ViewPager, with a
 * sliding tab strip labelled by the entry titles. initBusiness sets the bar title, wires the back
 * button and calls GetTitle. GetTitle's success callback stores the list and calls initUI, which
 * builds the pages and binds the pager and tabs. The loading dialog opened in GetTitle is closed
 * by a failed or rejected request, by an empty result, or by any page reaching full progress in
 * MyWebChromeClient.
 */
package com.cyvaza.bbcat.activity.tools;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.PhysicalViewPagerAdapter;
import com.cyvaza.bbcat.bean.MonthMealVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 宝宝辅食
 */
public class BabyFoodActivity extends SimpleActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_bar_title)
    TextView tv_bar_title;
    @ViewInject(R.id.tablayout)
    SlidingTabLayout tablayout;
    @ViewInject(R.id.viewpage)
    ViewPager viewpage;
    private List<View> viewList = new ArrayList<View>();
    private String[] mTitles;
    private List<MonthMealVo> dList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_baby_food;
    }

    @Override
    public void initBusiness() {
        tv_bar_title.setText("宝宝辅食 ");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If initUI has added no page yet, or the list came back empty, there is no page
                // to navigate, so the button just closes the activity.
                if (viewList.isEmpty()) {
                    finish();
                    return;
                }
                // viewList holds only WebViews, in pager order, so the current item index picks
                // the visible page. Back first walks that page's history and finishes only when it
                // has none.
                WebView view = (WebView) viewList.get(viewpage.getCurrentItem());
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    finish();
                }
            }
        });

        GetTitle();
    }

    private void initUI() {
        if (dList != null) {
            mTitles = new String[dList.size()];
            // Cleared so a repeated call does not stack new pages onto old ones. mTitles is
            // reallocated to the list size, one title per page.
            viewList.clear();
            for (int i = 0; i < dList.size(); i++) {
                WebView web = new WebView(this);
                web.setWebChromeClient(new MyWebChromeClient());
                WebViewClient wvc = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links containing the app server prefix load in the same WebView. Every
                        // other link is swallowed, because returning true without loading leaves
                        // the page where it is.
                        if (url.contains("http://v2.appserver.example/")) {
                            view.loadUrl(url);
                        } else {
                            return true;
                        }
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        view.loadUrl("about:blank");

                    }
                };

                web.setWebViewClient(wvc);

                web.loadUrl(HostSetting.rewrite(SimpleUtils.getImageUrl(dList.get(i).getUrl())));
                viewList.add(web);
                mTitles[i] = dList.get(i).getTitle();
            }

            // Adapter and tabs are bound after the loop, so the tab strip gets a title array with
            // one entry per page.
            PhysicalViewPagerAdapter viewAdapter = new PhysicalViewPagerAdapter(this, viewList);
            viewpage.setAdapter(viewAdapter);
            tablayout.setViewPager(viewpage, mTitles);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Fires for whichever page finishes first, and that closes the dialog opened in
            // GetTitle.
            if (newProgress == 100) {
                dismissDialog();
            }
        }
    }

    public void GetTitle() {
        // On success with pages to show the dialog is not dismissed here. It stays open until a WebView reports full
        // progress.
        showDialog();
        HttpUtils.getJSONObject(activity, "http://v2.appserver.example/api/news/assist", new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    dList = GsonTools.getList(object.optJSONArray("data"), MonthMealVo.class);
                    initUI();
                    // An empty list creates no WebView, so no progress callback would ever close
                    // the dialog; it is closed here instead.
                    if (viewList.isEmpty()) {
                        dismissDialog();
                    }
                } else {
                    dismissDialog();
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });

    }

}
