/*
 * Runs a keyword search screen. On start it asks the server for hot search tags and shows them in
 * a tag cloud. Every search goes through btnDoing, which posts the keyword, a fixed category and
 * the stored coordinates, then replaces the result list with the response. A search starts from
 * the search icon, a tapped hot tag (its keyword is copied into the input first), pull-to-refresh,
 * load-more, or once automatically at startup. The tag list and the result adapter are created in
 * initBusiness before the requests whose callbacks fill them are sent.
 */
package com.cyvaza.bbcat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.widget.CustomRecyclerView;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.DocAdapter;
import com.cyvaza.bbcat.adapter.TagBaseAdapter;
import com.cyvaza.bbcat.bean.CircleTagVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.SearchTagVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TagCloudLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocSearchActivity extends SimpleActivity {

    @ViewInject(R.id.et_search)
    private EditText mEt;

    @ViewInject(R.id.iv_search)
    private ImageView mSearch;

    @ViewInject(R.id.tagcontainer)
    private TagCloudLayout mTagLayout;

    /**
     * This list is shared by reference with mTagAdapter. The hot-tag callback adds to it and then
     * notifies the adapter, and the click listener reads keywords back from it by position.
     */
    private List<SearchTagVo> mTagListData;
    private TagBaseAdapter mTagAdapter;

    @ViewInject(R.id.ultimate_recycler_view)
    private CustomRecyclerView listView;
    private DocAdapter adapter;
    private int pageNum = 1;

    /**
     * The coordinates are read once in initBusiness and sent as strings with every search request.
     */
    private double lat = 0d;
    private double lng = 0d;


    @OnClick(R.id.back_btn)
    void back (View v) {
        finish();
    }

    @Override
    public void initBusiness() {
        mTagListData = new ArrayList<>();
        mTagAdapter = new TagBaseAdapter(this, mTagListData);
        mTagLayout.setAdapter(mTagAdapter);
        // The casts assume the values stored under "0" and "1" are Doubles.
        lat = (Double) getVo("0");
        lng = (Double) getVo("1");
        PostParams params = new PostParams();
        params.put("category_id", "6");
        HttpUtils.postJSONObject(activity, "http://api.server.example/api/index/getHotSearch", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject result) {
                dismissDialog();
                RespVo respVo = GsonTools.getVo(result.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    List<SearchTagVo> itemList = respVo.getListData(activity, result, SearchTagVo.class);
                    mTagListData.addAll(itemList);
                    // When the server returns no tags, one placeholder keyword is added so the
                    // cloud is not empty. The tag click listener recognises this same string and
                    // ignores it.
                    if (mTagListData.size() == 0) {
                        SearchTagVo vo = new SearchTagVo();
                        vo.setKeyword("暂无热门搜索标签");
                        mTagListData.add(vo);
                    }
                    mTagAdapter.notifyDataSetChanged();
                } else {
                    activity.toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                activity.toast("链接服务器失败");
            }

        });

        adapter = new DocAdapter(activity, new ArrayList<>(), 1);
        listView.addFooter(adapter);
        listView.setAdapter(adapter);
        // This is set again after every successful search. It means the load-more listener's
        // canLoadMore check decides whether scrolling fires another request.
        listView.setNoMoreData();
        listView.setRefreshHeaderMode(1);

        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                if (listView.canLoadMore()) {
                    btnDoing();
                }
            }
        });
        listView.setOnCustomRefreshListener(new CustomRecyclerView.OnCustomRefreshListener() {
            @Override
            public void OnCustomRefresh(PtrFrameLayout frame) {
                btnDoing();
            }
        });

        // Runs an initial search right away, using whatever text the input holds, trimmed.
        btnDoing();

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnDoing();
            }
        });

        mTagLayout.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // the placeholder tag shown when there are no hot tags is not searchable
                if (!"暂无热门搜索标签".equals(mTagListData.get(position).getKeyword())) {
                    mEt.setText(mTagListData.get(position).getKeyword());
                    btnDoing();
                }

            }
        });
    }

    /**
     * Each call sends the full query again and sends no page number. On success it clears the
     * adapter before adding the returned items, so results are replaced, not appended. This holds
     * for refresh and load-more as well as the search icon.
     */
    private void btnDoing() {
        showDialog();
        PostParams params = new PostParams();
        params.put("category_id", "6");
        // The keyword is trimmed, so for example " cat " is sent as "cat".
        params.put("keyword", mEt.getText().toString().trim());
        params.put("lng", lng + "");
        params.put("lat", lat + "");
        HttpUtils.postJSONObject(activity, "http://api.server.example/api/index/search", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject result) {
                dismissDialog();
                RespVo respVo = GsonTools.getVo(result.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    List<CircleTagVo> itemList = respVo.getListData(activity, result, CircleTagVo.class);
                    // Clearing first stops a repeated search from duplicating rows already shown.
                    adapter.removeAll();
                    adapter.addItems(itemList);
                    listView.setNoMoreData();
                } else {
                    activity.toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                // On failure the callback shows a toast, hides the progress dialog and stops the
                // pull-to-refresh indicator.
                toast("查询失败");
                dismissDialog();
                listView.setRefreshing(false);
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_search;
    }
}
