/*
 * Shows the hospitals available for rental as a paged list in a RecyclerView backed by
 * HospitalPackageAdapter. initBusiness builds the title bar, adapter and scroll listener, then
 * requests page 1. pageNum only advances after a page comes back with items, and scrolling down to
 * the last row asks for the next page. An empty first page shows the empty layout, no network
 * shows the no-network panel, and the reload button retries.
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
import com.cyvaza.bbcat.adapter.HospitalPackageAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.WebHospitalVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Hospital_packageActivity extends SimpleActivity {
    @ViewInject(R.id.hospital_recycle)
    private RecyclerView hospital_recycle;
    private HospitalPackageAdapter hospitalAdapter;
    @ViewInject(R.id.btn_reload)
    private TextView btn_reload;//重新加载
    @ViewInject(R.id.empty_layout)
    private RelativeLayout empty_layout;

    /**
     * True when the latest scroll movement was downward (dy > 0); it decides whether reaching the
     * end loads more.
     */
    private boolean ispull;
    /**
     * Adapter position of the last visible row, refreshed on every onScrolled callback.
     */
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Next page to request, starting at 1. Since it is incremented only after a non-empty page, an
     * empty, failed or unparseable response leads to the same page being requested again.
     */
    private int pageNum=1;
    @ViewInject(R.id.ll_no_network)
    private RelativeLayout ll_no_network;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initBusiness() {
        initUi();
        getHospitallist();
    }
    public void initUi(){
        new TitleBar(activity).setTitle("选择医院").back();
        hospitalAdapter = new HospitalPackageAdapter(activity);
        hospital_recycle.setAdapter(hospitalAdapter);
        linearLayoutManager=new LinearLayoutManager(activity);
        hospital_recycle.setLayoutManager(linearLayoutManager);

        //加载
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.NetworkAvailable(activity)) {
                    ll_no_network.setVisibility(View.VISIBLE);
                    hospital_recycle.setVisibility(View.GONE);
                } else {
                    ll_no_network.setVisibility(View.GONE);
                    hospital_recycle.setVisibility(View.VISIBLE);
                    // The loading dialog opened here is closed in getResp or doFailed, or right
                    // away by getHospitallist if the network is lost.
                    showDialog();
                    getHospitallist();
                }
            }
        });
        hospital_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 items and lastVisibleItem at 9, 9 + 1 == 10, so when scrolling
                // stops after a downward move the next page is requested.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && hospitalAdapter != null && (lastVisibleItem + 1 == hospitalAdapter.getItemCount())) {
                    if (ispull) {
                        getHospitallist();
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any dy of 0 or less clears the flag, so stopping at the end after an upward move
                // does not trigger a load.
                if (dy > 0) {
                    ispull = true;
                } else {
                    ispull = false;
                }
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 获取套餐医院
     */
    public void getHospitallist(){
        // Dismissing here also closes a dialog that the reload button may have just opened.
        if (!Utils.NetworkAvailable(activity)) {
            ll_no_network.setVisibility(View.VISIBLE);
            hospital_recycle.setVisibility(View.GONE);
            dismissDialog();
        } else {
            PostParams postParams = new PostParams();

            // The page number is sent as a string parameter.
            postParams.put("page", "" + pageNum);//页码
            HttpUtils.postJSONObject(activity, "http://v2.rental-service.example/api/babyheart/rentHospital", SimpleUtils.buildUrl(activity,postParams),
                    new RespJSONObjectListener(activity) {
                        @Override
                        public void getResp(JSONObject respObj) {
                            dismissDialog();
                            RespVo vo = GsonTools.getVo(respObj.toString(), RespVo.class);
                            if (vo.isSuccess()) {
                                try {
                                    List<WebHospitalVo> mlist = GsonTools.getList(respObj.getJSONObject("data").getJSONArray(
                                            "hospital"), WebHospitalVo.class);
                                    // An empty page after the first one changes nothing on screen
                                    // and leaves pageNum unchanged.
                                    if (mlist == null || mlist.size() == 0) {
                                        if (pageNum==1) {
                                            hospital_recycle.setVisibility(View.GONE);
                                            empty_layout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Page 1 is passed to addItem and later pages to
                                        // addMoreItem, so the first load and the pages that follow
                                        // go through separate adapter methods.
                                        if (pageNum == 1) {
                                            hospitalAdapter.addItem(mlist);
                                        } else {
                                            hospitalAdapter.addMoreItem(mlist);
                                        }
                                        pageNum++;
                                    }
                                } catch (JSONException e) {
                                    // A parse error or a non-success response only dismisses the
                                    // dialog; the list stays as it was.
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void doFailed() {
                            dismissDialog();
                        }

                    });
        }
    }
    /**
     * Layout resource used by SimpleActivity for this screen.
     */
    @Override
    public int setLayoutResID() {
        return R.layout.activity_hospital_package;
    }
}
