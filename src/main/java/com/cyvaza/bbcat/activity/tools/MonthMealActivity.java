/*
 * Shows a series of meal pages as swipeable tabs. GetTitle requests the page list while a progress
 * dialog is shown. On success it stores the parsed items in dList, and initUI builds one WebView
 * per item, loads its address and passes the views and titles to the pager and the tab strip.
 * dList, viewList and mTitles are shared between these methods, and the dialog is closed by
 * whichever path finishes first.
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

public class MonthMealActivity extends SimpleActivity {

	@ViewInject(R.id.tv_bar_title)
	TextView tv_bar_title;

	@ViewInject(R.id.iv_back)
	ImageView iv_back;

	@ViewInject(R.id.viewpage)
	ViewPager viewpage;

	private List<View> viewList = new ArrayList<View>();

	@ViewInject(R.id.tablayout)
	SlidingTabLayout tablayout;

	private String[] mTitles;

	private List<MonthMealVo> dList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBusiness() {

		tv_bar_title.setText("月子餐 ");
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GetTitle();

	}

	private void initUI() {
		if (dList == null) {
			return;
		}
		mTitles = new String[dList.size()];
		// Clearing first means a second call replaces the pages instead of adding to them. mTitles
		// is also reallocated to the new size.
		viewList.clear();
		// The single index i keeps viewList and mTitles in step, so tab i gets the title of item
		// i.
		for (int i = 0; i < dList.size(); i++) {
			WebView web = new WebView(this);
			web.setWebChromeClient(new MyWebChromeClient());
			web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("http://v2.service.example/")) {
						view.loadUrl(url);
						return true;
					} else {
						return true;
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Replaces the WebView's built-in error page with a blank page.
					view.loadUrl("about:blank");
				}
			});
			// The item's url passes through getImageUrl and then HostSetting.rewrite before it is
			// loaded.
			web.loadUrl(HostSetting.rewrite(SimpleUtils.getImageUrl(dList.get(i).getUrl())));
			viewList.add(web);
			mTitles[i] = dList.get(i).getTitle();
		}
		PhysicalViewPagerAdapter physicalViewPagerAdapter = new PhysicalViewPagerAdapter(MonthMealActivity.this, viewList);
		viewpage.setAdapter(physicalViewPagerAdapter);
		tablayout.setViewPager(viewpage, mTitles);
	}

	public void GetTitle() {
		// The dialog is closed when a page reaches 100% progress, when there is no page to load or when the request fails.
		showDialog();
		HttpUtils.getJSONObject(this.activity, "http://v2.service.example/api/body/confinement", new RespJSONObjectListener(this.activity) {

			@Override
			public void getResp(JSONObject object) {

				RespVo baseVo = GsonTools.getVo(object.toString(), RespVo.class);

				if (baseVo.isSuccess()) {
					dList = GsonTools.getList(object.optJSONArray("data"), MonthMealVo.class);
					initUI();
					// For a null or empty list no WebView is created, so no progress callback will
					// ever close the dialog. It must be closed here.
					if (dList == null || dList.isEmpty()) {
						dismissDialog();
					}
				}else {
					dismissDialog();
					toast(baseVo.getMessage());
				}

			}


			@Override
			public void doFailed() {
				dismissDialog();
			}

		});
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// All pages share this behaviour, so the first page to finish closes the dialog even
			// while the other pages are still loading.
			if (newProgress == 100) {
				dismissDialog();
			}
		}
	}

	@Override
	public int setLayoutResID() {
		return R.layout.activity_month_meal;
	}
}
