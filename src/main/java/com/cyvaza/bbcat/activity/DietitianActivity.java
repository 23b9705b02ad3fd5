/*
 * Shows a paged forum list for the id passed in by the launching screen, with pull-to-refresh and
 * load-more. initBusiness reads the id and title, wires the recycler and add button, then loads
 * page 1. Every load goes through queryData, which posts the current pageNum and fills the adapter
 * from the reply. pageNum is shared between the refresh listener, which resets it, and the
 * response handler, which advances it.
 */
package com.cyvaza.bbcat.activity;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.widget.CustomRecyclerView;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.community.SendCommunityActivity;
import com.cyvaza.bbcat.adapter.HomeNewsAdapter;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.bean.HomeDataVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.widget.TitleBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DietitianActivity extends BaseActivity {
    @ViewInject(R.id.home_list)
    private CustomRecyclerView news_recycler;
    @ViewInject(R.id.btn_add)
    private ImageView mBtnAdd;
    private HomeNewsAdapter adapter;
    /**
     * Next page to request. It starts at 1, is reset to 1 on pull-to-refresh, and only advances
     * after a successful reply.
     */
    private int pageNum = 1;
    private BbcatApp app;

    private String id;
    private String title;
    SpUtil sp = null;
    @ViewInject(R.id.tv_no_net)
    private TextView tv_no_net;
    Handler handler = new Handler();
    /**
     * Hides the no-network banner that doFailed shows, and drops any pending copy of this task
     * from the handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_no_net.setVisibility(View.GONE);
            handler.removeCallbacks(this);
        }
    };



    @Override
    public void initBusiness() {

        // The id and title arrive under keys "0" and "1". The id is sent with every list request
        // and passed on to SendCommunityActivity.
        id = (String) getVo("0");
        title = (String) getVo("1");
        new TitleBar(activity).setTitle(title).back();


        sp = new SpUtil(activity, "sp_bbcat");

        adapter = new HomeNewsAdapter(activity, new ArrayList<HeadLineNewsVo>());

        // The add button is hidden for these two ids; its click listener is still attached below.
        if("64".equals(id)||"65".equals(id)){
            mBtnAdd.setVisibility(View.GONE);
        }
        mBtnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.skip(SendCommunityActivity.class, id);
            }
        });


        news_recycler.addFooter(adapter);
        news_recycler.setAdapter(adapter);
        news_recycler.setRefreshHeaderMode(1);
        news_recycler.setLayoutManager(new LinearLayoutManager(activity));
        news_recycler.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Only fetch when the recycler still allows loading more, which setNoMoreData
                // turns off.
                if (news_recycler.canLoadMore()) {
                    queryData();
                }
            }
        });
        news_recycler.setOnCustomRefreshListener(new CustomRecyclerView.OnCustomRefreshListener() {
            @Override
            public void OnCustomRefresh(PtrFrameLayout frame) {
                // Resetting to 1 makes the response handler clear the old items before adding the
                // new ones.
                pageNum = 1;
                queryData();
            }
        });
        queryData();

    }

    /**
     * 查询论坛列表数据
     */
    private void queryData() {
        PostParams p = new PostParams();
        p.put("id", id);
        p.put("page", "" + pageNum);
        // Location is always sent as zeros.
        p.put("lng", "0");
        p.put("lat", "0");
        p.put("type", "android");
        HttpUtil.postJSONObject(activity, "http://api.example/api/circle/forumList", p, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                RespVo vo = GsonTools.getVo(resp.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    HomeDataVo data = vo.getData(activity, resp, HomeDataVo.class);
                    // Returning here skips pageNum++, so the next load asks for the same page
                    // again.
                    if (data == null) return;
                    List<HeadLineNewsVo> list = data.getList();

                    // On a first page, old items are dropped and the whole list is hidden when the
                    // page comes back empty.
                    if (pageNum == 1) {
                        adapter.removeAll();
                        news_recycler.setCanLoadMore();
                        if (Utils.isEmpty(list))
                            news_recycler.setVisibility(View.GONE);
                        else
                            news_recycler.setVisibility(View.VISIBLE);
                    }
                    // For example, 10 items keep load-more on and pageNum becomes 2, while 7 items
                    // mark the end.
                    if (Utils.isEmpty(list)) {
                        news_recycler.setNoMoreData();
                    } else {
                        // fewer than a full page (10) means this is the last page
                        if (list.size() < 10) news_recycler.setNoMoreData();
                        else news_recycler.setCanLoadMore();
                        adapter.addItems(list);
                    }
                    pageNum++;
                } else {
                    // A failed status only shows the server message; pageNum stays the same.
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                // Stops the refresh indicator and shows the banner, which the runnable hides after
                // 2000 ms.
                news_recycler.setRefreshing(false);
                tv_no_net.setVisibility(View.VISIBLE);
                handler.postDelayed(runnable, 2000);
            }
        });

    }


    @Override
    public int setLayoutResID() {
        return R.layout.fragment_dietitian;
    }
}
