/*
 * Loads a paged article list for the category given at launch and appends each page to the
 * adapter. initBusiness requests page 1. The scroll listener asks for the next page whenever the
 * last row comes into view. loading keeps a second request from starting while one is in flight,
 * and hasMore stops paging after a page comes back empty. listUrl is the only point a subclass
 * overrides to list another source with the same paging.
 */
package com.cyvaza.bbcat.activity.news;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.MainFavAdapter;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of one category ("0" category id, "1" title), page by page as the list is scrolled
 * to its end; a row opens the article.
 */
public class InfoListActivity extends SimpleActivity {

    @ViewInject(R.id.list_view)
    private ListView list_view;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private MainFavAdapter adapter;
    /**
     * The next page to request. It advances only on a successful reply, so a failed page is
     * requested again.
     */
    private int page = 1;
    /**
     * Set before each request and cleared in both callbacks, so a failure allows a retry on the
     * next scroll.
     */
    private boolean loading;
    private boolean hasMore = true;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_info_list;
    }

    /** Where the articles are listed. */
    protected String listUrl() {
        return "http://v2.app.example/api/news/lists";
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle((String) getVo("1")).back();
        adapter = new MainFavAdapter(activity, new ArrayList<NewsVo>());
        list_view.setAdapter(adapter);
        list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible. total > 0 keeps an empty list from firing,
                // so the first page comes only from initBusiness.
                if (total > 0 && first + visible >= total && hasMore && !loading) {
                    getData();
                }
            }
        });
        getData();
    }

    private void getData() {
        loading = true;
        PostParams params = new PostParams();
        params.put("category_id", (String) getVo("0"));
        params.put("page", page + "");
        HttpUtils.postJSONObject(activity, listUrl(), SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject result) {
                loading = false;
                RespVo respVo = GsonTools.getVo(result.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    List<NewsVo> list = respVo.getListData(activity, result, NewsVo.class);
                    // An empty page ends paging. The page counter still advances.
                    hasMore = !list.isEmpty();
                    page++;
                    adapter.addItems(list);
                } else {
                    toast(respVo.getMessage());
                }
                // The empty view depends on the adapter count, not on this reply, so a failed
                // later page keeps earlier rows on screen.
                tv_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void doFailed() {
                loading = false;
                toast("链接服务器失败");
            }
        });
    }
}
