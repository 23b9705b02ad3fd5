/*
 * Shows the user's orders as a paged list, requesting one page at a time by POST and appending the
 * next page when a downward scroll stops at the last row. initBusiness sets up the views, the
 * reload button and the scroll listener, then fetches page 1 without opening a progress dialog
 * first. getOrderlist sends pageNum and expects "data" to be the order array itself. Each
 * non-empty page goes to the adapter and then pageNum advances. The scroll listener reads
 * lastVisibleItem, ispull and isLoading, and the request callbacks clear isLoading, so a scroll
 * cannot trigger a second request while one is pending.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.HeartOrderAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.bean.HeartOrderVo;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends SimpleActivity {

    @ViewInject(R.id.order_recycle)
    private RecyclerView order_recycle;
    private HeartOrderAdapter heartOrderAdapter;
    /**
     * Next page to request, starting at 1. It stays the same after an empty, failed or unparsable
     * page, so that page is asked for again.
     */
    private int pageNum = 1;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last visible adapter position, updated on each scroll for the end-of-list check.
     */
    private int lastVisibleItem;
    /**
     * True only when the latest scroll delta was positive, i.e. the content moved toward later
     * rows.
     */
    private boolean ispull;
    /**
     * True from just before the post until either callback runs, so the scroll listener can skip
     * overlapping requests.
     */
    private boolean isLoading;
    @ViewInject(R.id.btn_reload)
    private TextView btn_reload;
    @ViewInject(R.id.ll_no_network)
    private RelativeLayout ll_no_network;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout empty_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initBusiness() {
        initUi();
        getOrderlist();
    }

    public void initUi(){
        TitleBar titleBar = new TitleBar(activity);
        titleBar.setTitle("我的订单").back();
        heartOrderAdapter = new HeartOrderAdapter(activity);
        order_recycle.setAdapter(heartOrderAdapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        order_recycle.setLayoutManager(linearLayoutManager);
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only with network available; the list view is shown again before the
                // request goes out.
                if(!Utils.NetworkAvailable(activity)){
                    ll_no_network.setVisibility(View.VISIBLE);
                    order_recycle.setVisibility(View.GONE);
                }
                else{
                    ll_no_network.setVisibility(View.GONE);
                    order_recycle.setVisibility(View.VISIBLE);
                    showDialog();
                    getOrderlist();
                }
            }
        });
        order_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling settles and the last row is visible. For example, with 20
                // items, lastVisibleItem 19 matches 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == heartOrderAdapter.getItemCount()) {
                    if(ispull && !isLoading) {
                        getOrderlist();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy>0)
                {
                    ispull = true;
                }else
                {
                    ispull = false;
                }
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void getOrderlist(){
        // Offline, no request is made, isLoading is left untouched and any open dialog is closed.
        if(!Utils.NetworkAvailable(activity)){
            ll_no_network.setVisibility(View.VISIBLE);
            order_recycle.setVisibility(View.GONE);
            dismissDialog();
            return;
        }
        isLoading = true;
        PostParams params = new PostParams();
        params.put("page",pageNum+"");
        HttpUtils.postJSONObject(activity, "http://v2.service.example/api/babyheart/myorder", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                isLoading = false;
                dismissDialog();
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if(vo.isSuccess()){
                    try {
                        // Unlike the consulting list, "data" here is the array itself, not an
                        // object holding a list.
                        JSONArray array = obj.getJSONArray("data");
                        List<HeartOrderVo> heartOrderVoList = GsonTools.getList(array,HeartOrderVo.class);
                        // An empty first page shows the empty layout. An empty later page only
                        // ends paging, and the rows already shown stay.
                        if(heartOrderVoList==null||heartOrderVoList.size()==0)
                        {
                            if(pageNum ==1)
                            {
                                order_recycle.setVisibility(View.GONE);
                                empty_layout.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        // Page 1 uses addItem and later pages use addMoreItem; the choice is made
                        // before pageNum is incremented.
                        if(pageNum == 1) {
                            heartOrderAdapter.addItem(heartOrderVoList);
                        }
                        else
                            heartOrderAdapter.addMoreItem(heartOrderVoList);
                        pageNum++;
                    } catch (JSONException e) {
                        // A parse failure is only logged: no empty layout is shown, and pageNum
                        // stays for the next attempt.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void doFailed() {
                // Clearing isLoading here lets a later scroll retry the same page.
                isLoading = false;
                dismissDialog();
            }
        });
    }
}
