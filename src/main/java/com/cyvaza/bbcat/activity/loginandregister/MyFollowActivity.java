/*
 * Shows the user's followed accounts as a paged list with pull-to-refresh and load-more. pageNum
 * holds the next page to fetch: it starts at 1, a refresh resets it to 1, and each successful
 * reply advances it by one. On a reply, queryData either replaces the adapter's items (page 1) or
 * appends to them. It then decides from the item count whether more pages may exist. The first
 * load runs at the end of initBusiness behind a progress dialog.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.support.v7.widget.LinearLayoutManager;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.widget.CustomRecyclerView;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.FollowAdapter;
import com.cyvaza.bbcat.bean.FollowVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFollowActivity extends SimpleActivity {
    @ViewInject(R.id.follow_list)
    private CustomRecyclerView follow_list;
    private FollowAdapter adapter;
    private int pageNum = 1;

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setTitle("我的关注");
        // The adapter starts empty, and items arrive only through queryData's reply handler.
        adapter = new FollowAdapter(activity, new ArrayList<FollowVo>());
        follow_list.addFooter(adapter);
        follow_list.setAdapter(adapter);
        follow_list.setRefreshHeaderMode(1);
        follow_list.setLayoutManager(new LinearLayoutManager(activity));
        follow_list.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(final int itemsCount, final int maxLastVisiblePosition) {
                // After a short or empty page has marked no more data, this check stops further
                // requests until a refresh re-enables loading.
                if (follow_list.canLoadMore()) {
                    queryData("");
                }
            }
        });
        follow_list.setOnCustomRefreshListener(new CustomRecyclerView.OnCustomRefreshListener() {
            @Override
            public void OnCustomRefresh(PtrFrameLayout frame) {
                // Resetting before the request makes the reply handler clear the old items instead
                // of appending to them.
                pageNum = 1;
                queryData("");
            }
        });
        // Only the first load shows the dialog, but every reply dismisses it, including refresh
        // and load-more replies where none was shown.
        showDialog();
        queryData("");
    }

    private void queryData(final String key) {
        PostParams params = new PostParams();
        params.put("page", pageNum + "");
        HttpUtils.postJSONObject(activity,
                "https://v2.petapp.example/api/user/myFollows"
                , SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject response) {
                        dismissDialog();
                        // The refresh indicator is stopped for every reply, whether or not it
                        // reports success.
                        follow_list.setRefreshing(false);
                        RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            List<FollowVo> data = vo.getListData(activity, response, FollowVo.class);
                            // On page 1 the list is cleared and load-more is re-enabled, so a
                            // refresh after reaching the end can page again.
                            if (pageNum == 1) {
                                adapter.removeAll();
                                follow_list.setCanLoadMore();
                            }
                            if (Utils.isEmpty(data)) {
                                follow_list.setNoMoreData();
                            } else {
                                // A full page is taken as 10 items. Ten returned keeps load-more
                                // on, while seven or an empty page marks the end. A total of
                                // exactly 10 therefore costs one extra request that comes back
                                // empty.
                                if (data.size() < 10) {
                                    follow_list.setNoMoreData();
                                } else {
                                    follow_list.setCanLoadMore();
                                }
                                adapter.addItems(data);
                            }
                            // pageNum advances even for an empty page, so after fetching page 3
                            // the next request asks for page 4.
                            pageNum++;
                        } else {
                            // pageNum is left unchanged here, so the next load asks for the same
                            // page again.
                            activity.toast(vo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                        // A failed request also leaves pageNum as it was, and the list's own
                        // indicator is cleared before the toast.
                        follow_list.setRefreshing(false);
                        toast("查询失败");
                        dismissDialog();
                    }
                });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_follow;
    }
}
