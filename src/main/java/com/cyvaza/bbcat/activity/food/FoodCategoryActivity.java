/*
 * Shows a horizontal strip of food categories above a vertical, paged list of dishes, and fills
 * each with its own POST request. initBusiness sets up both RecyclerViews, the pull-to-refresh,
 * the scroll-to-end trigger and the search button. It then fires the category request and the
 * first page request. GetDate shares pageNum, isLoading, noMore and requestSeq with the listeners:
 * a refresh rewinds pageNum to 1, reaching the end asks for the next page, and each successful
 * reply advances pageNum. The dish request always sends an empty cid.
 */
package com.cyvaza.bbcat.activity.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.FoodAdapter;
import com.cyvaza.bbcat.adapter.FoodCategoryAdapter;
import com.cyvaza.bbcat.bean.FoodCategoryVo;
import com.cyvaza.bbcat.bean.FoodVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FoodCategoryActivity extends SimpleActivity {


    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipe_layout;
    @ViewInject(R.id.category_recycleview)
    private RecyclerView category_recycleview;
    @ViewInject(R.id.food_recycleview)
    private RecyclerView food_recycleview;
    @ViewInject(R.id.iv_search)
    private RelativeLayout iv_search;



    private FoodAdapter foodAdapter ;
    private LinearLayoutManager linearLayoutManager ;
    private List<FoodVo>  foodlist = new ArrayList<FoodVo>() ;

    private int lastVisibleItem;			//recycleview滚动最后显示item
    private int pageNum = 1 ;			// 页码
    /**
     * True from the moment a dish request is sent until its matching reply or failure arrives;
     * while it is set, the scroll listener will not start another page.
     */
    private boolean isLoading;
    /**
     * Set once a page comes back empty and cleared only by pull-to-refresh, so scrolling to the
     * end stops requesting pages after the list runs out.
     */
    private boolean noMore;
    /**
     * Counter bumped by each dish request; a reply whose captured number no longer equals it is
     * ignored.
     */
    private int requestSeq;


    private List<FoodCategoryVo> dataList = new ArrayList<FoodCategoryVo>();
    private FoodCategoryAdapter foodCategoryAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initBusiness() {

        foodAdapter = new FoodAdapter(activity);
        food_recycleview.setAdapter(foodAdapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        food_recycleview.setLayoutManager(linearLayoutManager);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rewinding to page 1 makes the next reply go through addItem rather than
                // addMoreItem, and clearing noMore lets paging resume after an earlier empty page.
                noMore = false;
                pageNum = 1;
                GetDate(false);
            }
        });
        food_recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only once scrolling stops with the last adapter position on screen.
                // With 10 items and lastVisibleItem 9, 9 + 1 == 10 triggers a request, unless one
                // is already running or the end was reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !isLoading && !noMore && lastVisibleItem + 1 == foodAdapter.getItemCount()) {			//滑动
                    foodAdapter.changeMoreStatus(FoodAdapter.LOADING_MORE);
                    GetDate(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above compares against the latest
                // position.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        // The category strip gets its own horizontal layout manager; linearLayoutManager stays
        // with the dish list because the scroll listener reads positions from it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        category_recycleview.setLayoutManager(layoutManager);
        foodCategoryAdapter = new FoodCategoryAdapter(activity,dataList);
        category_recycleview.setAdapter(foodCategoryAdapter);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FoodCategoryActivity.this, FoodSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        // Both requests run at once and both ask for the progress dialog.
        GetCategoryDate(true);
        GetDate(true);

    }


    /**
     * 获取分类
     * @param isProgress
     */
    private void GetCategoryDate(boolean isProgress) {
        if (isProgress) {
            showDialog();
        }
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity, "http://v2.foodapi.example/api/delicacy/getCategory", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                swipe_layout.setRefreshing(false);
                dismissDialog();
                RespVo resp = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                // The category and icon arrays under data are joined, categories first, and
                // replace the whole strip contents; on an unsuccessful result the old entries
                // stay.
                if (resp.isSuccess()) {
                    List<FoodCategoryVo> data = GsonTools.getList(jsonObject.optJSONObject("data").optJSONArray("category"), FoodCategoryVo.class);
                    data.addAll(GsonTools.getList(jsonObject.optJSONObject("data").optJSONArray("icon"), FoodCategoryVo.class));
                    dataList.clear();
                    dataList.addAll(data);
                    foodCategoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                swipe_layout.setRefreshing(false);
            }
        });


    }

    /**
     * 获取菜品
     * @param isProgress
     */
    private void GetDate(boolean isProgress) {
        if (isProgress)
            showDialog();
        isLoading = true;
        // Captures this request's number so that a later refresh or page load makes this reply
        // stale.
        final int seq = ++requestSeq;
        PostParams params = new PostParams();
        params.put("cid", "");
        params.put("page", pageNum+"");
        HttpUtils.postJSONObject(activity, "http://v2.foodapi.example/api/Delicacy/lists", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                // The dialog is dismissed before the staleness check, so it closes even for
                // dropped replies.
                dismissDialog();
                // Drops stale replies. For example, a page-3 load (seq 4) may still be in flight
                // when the user refreshes (seq 5). Without this check it would append page 3 and
                // push pageNum to 2, so the refresh's own reply would be added as more items
                // instead of going through addItem.
                if (seq != requestSeq)
                    return;
                swipe_layout.setRefreshing(false);
                isLoading = false;
                RespVo resp = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (resp.isSuccess()) {
                    List<FoodVo> data = GsonTools.getList(jsonObject.optJSONObject("data").optJSONArray("list"), FoodVo.class);
                    // An empty page marks the end: the footer state switches to NO_MORE and noMore
                    // blocks further scroll loads.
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
                    // Advances on every successful reply, empty or not; failures leave pageNum
                    // unchanged, so the same page is asked for again next time.
                    pageNum++;
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                // Stale failures are ignored too, so they cannot clear isLoading while a newer
                // request is still running.
                if (seq != requestSeq)
                    return;
                isLoading = false;
                swipe_layout.setRefreshing(false);
            }
        });
    }


    @Override
    public int setLayoutResID() {
        return R.layout.activity_food_category;
    }

}
