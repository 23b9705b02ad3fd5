/*
 * Pages through one category's posts from the server. pageNum starts at 1, and each successful
 * response appends its list and advances pageNum. Pull-to-refresh resets pageNum to 1, so the next
 * response clears the adapter before adding. A page of fewer than 10 items marks the end and stops
 * load-more. The category id comes from newInstance through the arguments under "id".
 */
package com.cyvaza.bbcat.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.HomeNewsAdapter;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.bean.HomeDataVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.widget.CustomRecyclerView;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * One page of the news tab: the posts of one category (a forum), page by page; pulling down
 * reloads it.
 */
public class FragmentNewsRec extends BaseFragment {

    @ViewInject(R.id.home_list)
    private CustomRecyclerView news_recycler;
    private HomeNewsAdapter adapter;
    /**
     * The page the next request asks for, one past the last page loaded.
     */
    private int pageNum = 1;

    public static FragmentNewsRec newInstance(String categoryId) {
        FragmentNewsRec fragment = new FragmentNewsRec();
        Bundle args = new Bundle();
        args.putString("id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_news_rec;
    }

    @Override
    protected void setListener() {
        adapter = new HomeNewsAdapter(activity, new ArrayList<HeadLineNewsVo>());
        news_recycler.addFooter(adapter);
        news_recycler.setAdapter(adapter);
        news_recycler.setRefreshHeaderMode(1);
        news_recycler.setLayoutManager(new LinearLayoutManager(activity));
        news_recycler.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Skips the request while the list is flagged as having no more data.
                if (news_recycler.canLoadMore()) {
                    queryData();
                }
            }
        });
        news_recycler.setOnCustomRefreshListener(new CustomRecyclerView.OnCustomRefreshListener() {
            @Override
            public void OnCustomRefresh(PtrFrameLayout frame) {
                // Reset before the request, so the response sees page 1 and clears the old items.
                pageNum = 1;
                queryData();
            }
        });
        queryData();
    }

    private void queryData() {
        PostParams p = new PostParams();
        p.put("id", getArguments().getString("id"));
        p.put("page", "" + pageNum);
        HttpUtil.postJSONObject(activity, "http://api.example/api/circle/forumList", SimpleUtils.buildUrl(activity, p), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                // Stops the refresh spinner on every response, including one the server rejects.
                news_recycler.setRefreshing(false);
                RespVo vo = GsonTools.getVo(resp.toString(), RespVo.class);
                if (!vo.isSuccess()) {
                    activity.toast(vo.getMessage());
                    return;
                }
                List<HeadLineNewsVo> list = vo.getData(activity, resp, HomeDataVo.class).getList();
                // Page 1 replaces the content, on first load or after a refresh. Example: after
                // two pages pageNum is 3; a refresh sets it to 1, the response clears the list and
                // adds page 1, and pageNum becomes 2.
                if (pageNum == 1) {
                    adapter.removeAll();
                }
                // A page of fewer than 10 items is taken as the last one: 7 items stops further
                // loads, while 10 keeps load-more on.
                if (Utils.isEmpty(list) || list.size() < 10) {
                    news_recycler.setNoMoreData();
                } else {
                    news_recycler.setCanLoadMore();
                }
                adapter.addItems(list);
                // Advanced only after a successful response, so a rejected or failed request asks
                // for the same page again.
                pageNum++;
            }

            @Override
            public void doFailed() {
                news_recycler.setRefreshing(false);
                activity.toast("链接服务器失败");
            }
        });
    }
}
