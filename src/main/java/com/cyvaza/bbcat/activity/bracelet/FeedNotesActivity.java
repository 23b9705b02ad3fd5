/*
 * Lists feeding records grouped by day, with pull-to-refresh and load-more. onResume and a refresh
 * both reset to page 1, so coming back from the add screen reloads the list. queryData is the only
 * loader. pageNum is the next page to ask for, and loadSeq numbers each restart from page 1. A
 * response that matches neither the current sequence nor the current page is dropped, so a late
 * answer from an older load cannot mix into the list.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.FeedNotesAdapter;
import com.cyvaza.bbcat.bean.FeedInoVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obdatia.networkapp.network.HttpUtils;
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
 * 喂养记录: the feeds by day, newest first, ten days a page; "添加" and a tapped feed open
 * AddFeedNotesActivity.
 */
public class FeedNotesActivity extends SimpleActivity {

    @ViewInject(R.id.feed_list)
    private CustomRecyclerView mListView;
    @ViewInject(R.id.ll_nodate)
    private LinearLayout ll_nodate;

    private FeedNotesAdapter adapter;
    /**
     * The page the next queryData asks for; it moves on only after a matching successful response.
     */
    private int pageNum = 1;
    /**
     * Incremented on each load from page 1; a response that carries an older value is ignored.
     */
    private int loadSeq;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_feed_notes;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("喂养记录").back().showRight("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(AddFeedNotesActivity.class);
            }
        });
        adapter = new FeedNotesAdapter(activity, new ArrayList<FeedInoVo>());
        mListView.addFooter(adapter);
        mListView.setAdapter(adapter);
        mListView.setRefreshHeaderMode(1);
        mListView.setLayoutManager(new LinearLayoutManager(activity));
        mListView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Asks for the next page only while the list allows more; setCanLoadMore and
                // setNoMoreData below switch this.
                if (mListView.canLoadMore()) {
                    queryData();
                }
            }
        });
        mListView.setOnCustomRefreshListener(new CustomRecyclerView.OnCustomRefreshListener() {
            @Override
            public void OnCustomRefresh(PtrFrameLayout frame) {
                // Going back to page 1 makes queryData start a new load sequence.
                pageNum = 1;
                queryData();
            }
        });
        // Load-more stays off until the first page shows there is more.
        mListView.setNoMoreData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the top each time the screen comes back, e.g. after saving on the add
        // screen.
        pageNum = 1;
        queryData();
    }

    private void queryData() {
        if (pageNum == 1) {
            // Only a restart opens a new sequence; later pages keep the number of the load they
            // continue.
            loadSeq++;
        }
        // seq and page capture this request's own sequence and page for the check in getResp.
        final int seq = loadSeq;
        final int page = pageNum;
        PostParams params = new PostParams();
        params.put("page", pageNum + "");
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/Band/feedList", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                // Example: a refresh sends page 1 with seq 3. An older page 2 answer with seq 2
                // that arrives afterwards is discarded. A second answer for a page already
                // consumed is dropped too, because pageNum has moved on.
                if (seq != loadSeq || page != pageNum) {
                    return;
                }
                mListView.setRefreshing(false);
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (!vo.isSuccess()) {
                    toast(vo.getMessage());
                    return;
                }
                List<FeedInoVo> days = vo.getListData(activity, object, FeedInoVo.class);
                // The first page replaces the list and shows or hides the empty view.
                if (pageNum == 1) {
                    adapter.removeAll();
                    ll_nodate.setVisibility(Utils.isEmpty(days) ? View.VISIBLE : View.GONE);
                }
                if (!Utils.isEmpty(days)) {
                    adapter.addItems(days);
                }
                // A page with fewer than ten entries is the last one: seven days returned turns
                // load-more off, ten keep it on.
                if (Utils.isEmpty(days) || days.size() < 10) {
                    mListView.setNoMoreData();
                } else {
                    mListView.setCanLoadMore();
                }
                // Advanced only after a successful answer, so a page that failed is asked for
                // again next time.
                pageNum++;
            }

            @Override
            public void doFailed() {
                mListView.setRefreshing(false);
                toast("查询失败");
            }
        });
    }
}
