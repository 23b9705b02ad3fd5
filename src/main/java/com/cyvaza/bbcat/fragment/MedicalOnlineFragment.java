/*
 * Loads the hospital list from the server page by page into HospitalAdapter. setListener requests
 * the first page. Later pages load when scrolling stops with the last adapter position visible,
 * and isLoading prevents overlapping requests. Each response sets the adapter's more-status to
 * no-more or pull-up, and a failure sets pull-up.
 */
package com.cyvaza.bbcat.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.HospitalAdapter;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONObject;

/**
 * The "医院" page of the service tab: the hospital list (item_dedical_online), a page at a time;
 * a row opens HospitalDetailActivity.
 */
public class MedicalOnlineFragment extends BaseFragment {

    @ViewInject(R.id.rv_hospital)
    private RecyclerView rv_hospital;
    private HospitalAdapter hospitalAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated on every scroll, so the idle check can compare it with the item count.
     */
    private int lastVisibleItem;
    /**
     * The page to request next: 1 before the first load, advanced after each non-empty page.
     */
    private int pageNum;
    /**
     * True from a scroll-triggered request until its response or failure arrives.
     */
    private boolean isLoading;

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_medical_online;
    }

    @Override
    protected void setListener() {
        linearLayoutManager = new LinearLayoutManager(activity);
        rv_hospital.setLayoutManager(linearLayoutManager);
        hospitalAdapter = new HospitalAdapter(activity);
        rv_hospital.setAdapter(hospitalAdapter);
        rv_hospital.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped at the last position, at least one
                // page has arrived (pageNum > 1) and no request is in flight. Example: with 11
                // items, a last visible index of 10 and pageNum 2, page 2 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == hospitalAdapter.getItemCount()
                        && pageNum > 1 && !isLoading) {
                    // Set before the request, so further idle events can't start a second one.
                    isLoading = true;
                    hospitalAdapter.changeMoreStatus(HospitalAdapter.LOADING_MORE);
                    getHospitalList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        pageNum = 1;
        getHospitalList();
    }

    public void getHospitalList() {
        PostParams mPostParams = new PostParams();
        mPostParams.put("page", pageNum + "");
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/hospital/list", SimpleUtils.buildUrl(activity, mPostParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                // Cleared first, so any response, successful or not, allows the next load.
                isLoading = false;
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    List<NewsVo> list = respVo.getListData(activity, jsonObject, NewsVo.class);
                    if (pageNum == 1) {
                        // Page 1 goes in through addItem and later pages are appended with
                        // addMoreItem; an empty later page adds nothing.
                        hospitalAdapter.addItem(list);
                    } else if (!Utils.isEmpty(list)) {
                        hospitalAdapter.addMoreItem(list);
                    }
                    // Fewer than 10 items marks the end: 4 items shows no-more, 10 shows pull-up.
                    hospitalAdapter.changeMoreStatus(list.size() < 10 ? HospitalAdapter.NO_MORE : HospitalAdapter.PULLUP_LOAD_MORE);
                    if (!Utils.isEmpty(list)) {
                        // An empty page leaves pageNum unchanged, so a later scroll asks for the
                        // same page again.
                        pageNum++;
                    }
                } else {
                    activity.toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                isLoading = false;
                // Restores the pull-up state, so a later scroll retries the same page.
                hospitalAdapter.changeMoreStatus(HospitalAdapter.PULLUP_LOAD_MORE);
            }
        });
    }
}
