/*
 * Lists the dishes of one category, passed in under key "0", in a vertical RecyclerView with
 * pull-to-refresh and scroll-to-end paging, and titles the screen with the category's name.
 * GetDate builds each request from the category and shares pageNum, loading, noMore and requestSeq
 * with the listeners. A refresh rewinds to page 1, reaching the end fetches the next page, and
 * each successful reply advances the page.
 */
package com.cyvaza.bbcat.activity.food;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.FoodAdapter;
import com.cyvaza.bbcat.bean.FoodCategoryVo;
import com.cyvaza.bbcat.bean.FoodVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoodListActivity extends SimpleActivity {



    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipe_layout;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    private FoodAdapter foodAdapter ;

    private LinearLayoutManager linearLayoutManager ;
    private List<FoodVo>  foodlist = new ArrayList<FoodVo>() ;

    private int lastVisibleItem;			//recycleview滚动最后显示item
    private int pageNum = 1 ;			// 页码


    /**
     * Passed in by the caller; its id or api field picks the endpoint on every page request.
     */
    private FoodCategoryVo foodCategoryVo ;

    private boolean loading = false ;
    private boolean noMore = false ;
    /**
     * Numbers each request so that replies to superseded requests are dropped.
     */
    private int requestSeq ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initBusiness() {

        foodCategoryVo = (FoodCategoryVo) getVo("0");

        new TitleBar(activity).setTitle(foodCategoryVo.getTitle()).back();

        foodAdapter = new FoodAdapter(activity);
        recycleview.setAdapter(foodAdapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleview.setLayoutManager(linearLayoutManager);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing noMore and rewinding to page 1 makes the next reply go through addItem
                // and lets paging restart after an earlier empty page.
                noMore = false;
                pageNum = 1;
                GetDate(false);
            }
        });
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last adapter position visible, for example
                // lastVisibleItem 19 with 20 items, as long as no request is running and the end
                // has not been reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && !noMore
                        && lastVisibleItem + 1 == foodAdapter.getItemCount()) {			//滑动
                    foodAdapter.changeMoreStatus(FoodAdapter.LOADING_MORE);
                    GetDate(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        GetDate(true);
    }

    /**
     * 获取菜谱
     * @param isProgress
     */
    private void GetDate(boolean isProgress) {
        loading = true;
        // Captured per request; its reply is ignored once a newer request has bumped requestSeq.
        final int seq = ++requestSeq;
        if (isProgress)
            showDialog();
        PostParams params = new PostParams();
        String url_path = "";
        //##自定义入口
        if (foodCategoryVo.getId() == null) {
            url_path = foodCategoryVo.getApi();
        } else {
            params.put("cid", "" + foodCategoryVo.getId());
            url_path = "http://v2.foodapi.example/api/Delicacy/lists";
        }

        // The page number is sent on both paths.
        params.put("page", pageNum+"");
        HttpUtils.postJSONObject(activity, url_path, SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                dismissDialog();
                // A stale reply, such as a page load overtaken by a refresh, would otherwise
                // append old items and advance pageNum past the refreshed first page.
                if (seq != requestSeq)
                    return;
                loading = false;
                swipe_layout.setRefreshing(false);
                RespVo resp = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (resp.isSuccess()) {
                    List<FoodVo> data = GsonTools.getList(jsonObject.optJSONObject("data").optJSONArray("list"), FoodVo.class);
                    // An empty page sets NO_MORE and noMore, so scrolling stops requesting; a
                    // non-empty page 1 goes through addItem, and later pages through addMoreItem.
                    if (Utils.isEmpty(data)) {
                        foodAdapter.changeMoreStatus(FoodAdapter.NO_MORE);
                        noMore = true;
                    } else {
                        if (pageNum == 1)
                            foodAdapter.addItem(data);
                        else
                            foodAdapter.addMoreItem(data);
                        foodAdapter.changeMoreStatus(FoodAdapter.PULLUP_LOAD_MORE);
                    }
                    // Advances after every successful reply; failures keep pageNum, so the same
                    // page is requested again.
                    pageNum++;
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                // Stale failures are ignored, so they cannot clear loading while a newer request
                // is still running.
                if (seq != requestSeq)
                    return;
                loading = false;
                swipe_layout.setRefreshing(false);
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_food_list;
    }
}
