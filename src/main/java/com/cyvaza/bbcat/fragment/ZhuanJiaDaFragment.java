/*
 * Shows a paged list of experts for one category, with pull-to-refresh and load-more on scroll.
 * Tapping an expert opens the detail page, and an icon opens the user's expert center after a
 * login check. getDoctorList posts the current pageNum and cid; pageNum 1 marks a fresh load, and
 * each successful reply advances it. The scroll listener sets ispull and lastVisibleItem, while
 * isLoadingMore blocks a second load-more until the current reply or failure arrives. Size
 * thresholds on each reply decide whether the footer offers more.
 */
package com.cyvaza.bbcat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.expertanswer.ExpertDetailActivity;
import com.cyvaza.bbcat.activity.expertanswer.ExpertPersonalCenterActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.ExpertAdapter;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 专家答
 */
public class ZhuanJiaDaFragment extends BaseFragment {

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.exoert_personal_center_img)
    private ImageView exoert_personal_center_img;
    private ExpertAdapter refreshAdapter;
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page to request next; reset to 1 by refresh and by the initial load, then incremented after
     * each successful reply.
     */
    private int pageNum;
    /**
     * Category id from the "cid" argument, sent with every list request.
     */
    private String cid;
    /**
     * True when the last scroll step moved down (dy > 0); load-more runs only then.
     */
    private boolean ispull;
    /**
     * Set when a load-more starts and cleared in both callbacks, so scrolling cannot start a
     * second load-more while one is pending.
     */
    private boolean isLoadingMore;
    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipe_layout;

    /**
     * 使用NewInstance 创建对象
     */
    public static ZhuanJiaDaFragment newInstance(String cid) {
        ZhuanJiaDaFragment zhuanJiaDaFragment = new ZhuanJiaDaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        zhuanJiaDaFragment.setArguments(bundle);
        return zhuanJiaDaFragment;
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_zhuan_jia_da;
    }

    @Override
    protected void setListener() {
        if (getArguments() != null) {
            cid = getArguments().getString("cid");
        }
        linearLayoutManager = new LinearLayoutManager(activity);
        recycleview.setHasFixedSize(true);
        recycleview.setLayoutManager(linearLayoutManager);
        refreshAdapter = new ExpertAdapter(activity);
        recycleview.setAdapter(refreshAdapter);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1; the reply then takes the first-page branch, which
                // calls addItem and stops the spinner.
                pageNum = 1;
                getDoctorList();
            }
        });
        refreshAdapter.setOnItemClickListener(new ExpertAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ExpertVo expertVo, int position) {
                activity.skip(ExpertDetailActivity.class, expertVo.getId());
            }
        });
        exoert_personal_center_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to LoginActivity instead of the expert center.
                if (!SimpleUtils.isLogin(activity)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                activity.skip(ExpertPersonalCenterActivity.class);
            }
        });
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more needs the scroll to stop with the last adapter position visible, e.g.
                // lastVisibleItem 9 with 10 items, plus a downward last scroll and no load-more
                // pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == refreshAdapter.getItemCount()) {
                    if (ispull && !isLoadingMore) {
                        isLoadingMore = true;
                        refreshAdapter.changeMoreStatus(ExpertAdapter.LOADING_MORE);
                        getDoctorList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    ispull = true;
                } else {
                    ispull = false;
                }
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // Loads the first page as soon as the views are set up.
        pageNum = 1;
        getDoctorList();
    }

    public void getDoctorList() {
        PostParams mPostParams = new PostParams();
        mPostParams.put("page", pageNum + "");
        mPostParams.put("cid", cid);
        // The parameters go through SimpleUtils.buildUrl before posting.
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/doctor/lists", SimpleUtils.buildUrl(activity, mPostParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                // Cleared first so any reply, successful or not, re-enables load-more.
                isLoadingMore = false;
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    List<ExpertVo> list = respVo.getListData(activity, jsonObject, ExpertVo.class);
                    // First page: fewer than 5 items means there is nothing more, e.g. 3 experts
                    // gives NO_MORE and 5 or more gives PULLUP_LOAD_MORE. pageNum then becomes 2
                    // and the later-page branch is skipped.
                    if (pageNum == 1) {
                        swipe_layout.setRefreshing(false);
                        refreshAdapter.addItem(list);
                        if (list.size() < 5) {
                            refreshAdapter.changeMoreStatus(ExpertAdapter.NO_MORE);
                        } else {
                            refreshAdapter.changeMoreStatus(ExpertAdapter.PULLUP_LOAD_MORE);
                        }
                        pageNum++;
                        return;
                    }
                    // Later pages: an empty list or fewer than 10 items ends paging, e.g. 7 items
                    // on page 3 are appended with footer NO_MORE; pageNum still advances.
                    if (Utils.isEmpty(list)) {
                        refreshAdapter.changeMoreStatus(ExpertAdapter.NO_MORE);
                    } else {
                        if (list.size() < 10) {
                            refreshAdapter.changeMoreStatus(ExpertAdapter.NO_MORE);
                        } else {
                            refreshAdapter.changeMoreStatus(ExpertAdapter.PULLUP_LOAD_MORE);
                        }
                        refreshAdapter.addMoreItem(list);
                    }
                    pageNum++;
                } else {
                    // A reply not marked as success stops the refresh spinner, shows the server
                    // message and keeps pageNum.
                    swipe_layout.setRefreshing(false);
                    activity.toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                // A network failure keeps pageNum, so the next load-more asks for the same page
                // again.
                isLoadingMore = false;
                swipe_layout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
