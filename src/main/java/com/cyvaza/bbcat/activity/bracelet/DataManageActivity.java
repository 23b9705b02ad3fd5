/*
 * Shows the user's body data records as a paged list, fetched by POST from a remote endpoint and
 * fed into a DataManageAdapter. Every fetch sends pageNum. Opening or resuming the screen and
 * pulling to refresh reset it to 1, while scrolling to the end requests the next page. A
 * successful response increments pageNum, replaces the list on page 1 or appends on later pages,
 * and uses the page size to enable or disable further loading. An empty first page hides the list
 * and shows a placeholder whose button opens AddBabyDataActivity.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.cyvaza.bbcat.activity.tools.AddBabyDataActivity;
import com.cyvaza.bbcat.adapter.DataManageAdapter;
import com.cyvaza.bbcat.bean.DataManageVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//  数据管理
public class DataManageActivity extends SimpleActivity {


    @ViewInject(R.id.baby_data_list)
    private CustomRecyclerView mListView;
    @ViewInject(R.id.ll_nodate)
    private LinearLayout ll_nodate;
    @ViewInject(R.id.tv_add_data)
    private TextView tv_add_data;


    DataManageAdapter adapter;
    /**
     * This is a one-based page index. It advances only after a successful response, so a failed
     * request retries the same page.
     */
    private int pageNum = 1;

    @Override
    public void initBusiness() {

        new TitleBar(activity).setTitle("数据管理").back();
        adapter = new DataManageAdapter(activity, new ArrayList<DataManageVo>());
        tv_add_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(AddBabyDataActivity.class);
            }
        });
        mListView.addFooter(adapter);
        mListView.setAdapter(adapter);
        mListView.setRefreshHeaderMode(1);
        mListView.getCustomRefreshHeaderView().setBackgroundColor(0xffefefef);
        mListView.setLayoutManager(new LinearLayoutManager(activity));
        mListView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // This guard stops requests once setNoMoreData has been called for the current
                // list.
                if (mListView.canLoadMore()) {
                    queryData();
                }
            }
        });
        mListView.setOnCustomRefreshListener(new CustomRecyclerView.OnCustomRefreshListener() {
            @Override
            public void OnCustomRefresh(PtrFrameLayout frame) {
                pageNum = 1;
                queryData();
            }
        });
        // Loading more stays off until the first response decides, based on its size.
        mListView.setNoMoreData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on every resume, so records added elsewhere appear when the
        // user returns.
        pageNum = 1;
        queryData();
    }

    private void queryData() {
        showDialog();
        PostParams postParams = new PostParams();
        postParams.put("page", pageNum + "");
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/body/getBodyList", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject object) {
                dismissDialog();
                // Ends any pull-to-refresh animation, whether or not the response reports success.
                mListView.setRefreshing(false);
                RespVo Vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (Vo.isSuccess()) {

                    List<DataManageVo> listData = Vo.getListData(activity, object, DataManageVo.class);
                    // Page 1 replaces the list. removeAll clears items from an earlier load before
                    // the new items are appended below, and the empty check swaps the list for the
                    // placeholder.
                    if (pageNum == 1) {
                        if (listData == null || listData.size() == 0) {
                            mListView.setVisibility(View.GONE);
                            ll_nodate.setVisibility(View.VISIBLE);
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                            ll_nodate.setVisibility(View.GONE);
                        }
                        adapter.removeAll();
                        mListView.setCanLoadMore();
                        if (Utils.isEmpty(listData)) {
                            mListView.setVisibility(View.GONE);
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (Utils.isEmpty(listData)) {
                        mListView.setNoMoreData();
                    } else {
                        // A page of fewer than 10 items is taken as the last one. For example, 7
                        // items turn off loading, while exactly 10 leave it on and allow another
                        // request.
                        if (listData.size() < 10) {
                            mListView.setNoMoreData();
                        } else {
                            mListView.setCanLoadMore();
                        }
                        adapter.addItems(listData);
                    }
                    // This also increments after an empty page, so the next load-more would ask
                    // for the page after it.
                    pageNum++;
                } else {
                    // On a reported failure, the server's message is shown and pageNum and the
                    // list are left unchanged.
                    activity.toast(Vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                mListView.setRefreshing(false);
                toast("查询失败");
                dismissDialog();
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_data_manage;
    }

}
