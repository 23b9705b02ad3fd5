/*
 * Hospital chooser that loads a paged hospital list from the server into a RecyclerView and
 * fetches the next page when the user scrolls down to the last row. The paging fields are shared
 * between the scroll listener and getHospitallist, which reads and advances them. Picking a
 * hospital posts uid, code and token from the "sp_bbcat" preferences, together with the hospital
 * id, to a second endpoint. If that succeeds, the screen either returns to taixinyiActivity or
 * hands the name and id back to its caller as a result, depending on the activity_type extra. When
 * there is no network it switches to a no-network view, and the reload button retries.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.NewToast;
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

/**
 * Describe:选择医院
 */
public class HospitalPackageActivity extends SimpleActivity {

    @ViewInject(R.id.hospital_recycle)
    private RecyclerView hospital_recycle;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout empty_layout;
    @ViewInject(R.id.ll_no_network)
    private RelativeLayout ll_no_network;
    /**
     * Used both as the list's layout manager and by the scroll listener to read the last visible
     * position.
     */
    private LinearLayoutManager linearLayoutManager;
    @ViewInject(R.id.btn_reload)
    private TextView btn_reload;

    private HospitalPackageAdapter hospitalPackageAdapter;
    /**
     * Created in initBusiness before initUi. The item click handler reads uid, code and token from
     * it.
     */
    private SpUtil sp;

    /**
     * Adapter position of the last visible row, refreshed on every scroll event.
     */
    private int lastVisibleItem;
    /**
     * True when the latest scroll moved with dy > 0, so a load-more starts only after a downward
     * scroll.
     */
    private boolean ispull;
    /**
     * Set just before a page request and cleared in both getResp and doFailed, which keeps two
     * page requests from running at once.
     */
    private boolean loading;
    /**
     * Set once a later page comes back empty or with fewer than 10 rows; after that the scroll
     * listener stops requesting.
     */
    private boolean noMore;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page has been added.
     */
    private int pageNum = 1;
    @ViewInject(R.id.editt_hospital)
    private TextView editt_hospital;
    @ViewInject(R.id.currentHospital)
    private LinearLayout currentHospital;

    NewToast newToast = new NewToast(activity);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void initBusiness() {
        // sp must be ready before initUi installs the click handler and before the first list
        // request.
        sp = new SpUtil(activity, "sp_bbcat");
        initUi();
        getHospitallist();
    }

    /**
     * 初始化当前页面
     */
    public void initUi() {
        //设置标题
        new TitleBar(activity).setTitle("选择医院").back();

        hospitalPackageAdapter = new HospitalPackageAdapter(activity);
        hospital_recycle.setAdapter(hospitalPackageAdapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        hospital_recycle.setLayoutManager(linearLayoutManager);

        // Reload checks the network again. When it is back, the list views are restored, a dialog
        // is shown and the current pageNum is requested again, so the page that was not loaded is
        // retried.
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.NetworkAvailable(activity)) {
                    ll_no_network.setVisibility(View.VISIBLE);
                    hospital_recycle.setVisibility(View.GONE);
                    currentHospital.setVisibility(View.GONE);
                } else {
                    ll_no_network.setVisibility(View.GONE);
                    hospital_recycle.setVisibility(View.VISIBLE);
                    currentHospital.setVisibility(View.VISIBLE);
                    showDialog();
                    getHospitallist();
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });


        /**
         * 加载更多：
         * 给recycle添加滚动监听
         */
        hospital_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All five conditions must hold: scrolling has stopped, the last row is visible,
                // the last scroll went down, no request is running, and more pages may exist. For
                // example, with 11 adapter items and last visible position 10, 10 + 1 == 11
                // passes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == hospitalPackageAdapter.getItemCount()
                        && ispull && !loading && !noMore) {
                    // The footer shows the loading state before the request starts.
                    hospitalPackageAdapter.changeMoreStatus(HospitalPackageAdapter.LOADING_MORE);
                    //加载更多数据
                    getHospitallist();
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
        hospitalPackageAdapter.setOnItemClickListener(new HospitalPackageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final WebHospitalVo bean, int pos) {

                final String hospitalID = bean.getId();
                final String hospitalname = bean.getName();

                PostParams params = new PostParams();
                // The three preference values are sent as stored. This class does not check them
                // before the post.
                params.put("uid",sp.getStringValue("bbcat_uid"));
                params.put("hospital_id",bean.getId());
                params.put("code",sp.getStringValue("taixinyi_code"));
                params.put("token",sp.getStringValue("bbcat_token"));

                HttpUtils.postJSONObject(activity, "https://app-server.example/api/babyheart/rentExpire", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObject) {
                        RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);

                        if (respVo.isSuccess()){
                            try{
                                // The isEmpty check comes first so that equals is never called on
                                // a missing extra. When the caller is taiXinYiActivity, it is
                                // brought forward with CLEAR_TOP; any other caller gets the name
                                // and id through setResult, and this screen finishes.
                                if (!com.obdatia.networkapp.utils.Utils.isEmpty(getIntent().getStringExtra("activity_type")) && getIntent().getStringExtra("activity_type").equals("taiXinYiActivity")){
                                    newToast.newToastShow("您选择了"+hospitalname+"！");
                                    final Intent intent = new Intent(activity, taixinyiActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                }else {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", hospitalname);
                                    intent.putExtra("result_id",hospitalID);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                        }else {
                            // When the server rejects the choice, a message is shown and the
                            // screen stays open.
                            newToast.newToastShow("当前模式异常,您的胎儿监护仪模式是否已变换，如果是请回到主界面重新进入胎儿监护仪界面！");
                        }
                    }
                    @Override
                    public void doFailed() {

                    }


                });



            }

            @Override
            public void JudgeToRead(WebHospitalVo bean, String state) {

            }
        });
    }

    //获取医院列表，或者加载更多医院数据
    public void getHospitallist() {
        // Offline, the code swaps to the no-network view and dismisses any dialog shown by reload.
        // It returns before setting loading, so the scroll listener is not blocked.
        if (!Utils.NetworkAvailable(activity)) {
            ll_no_network.setVisibility(View.VISIBLE);
            hospital_recycle.setVisibility(View.GONE);
            currentHospital.setVisibility(View.GONE);
            dismissDialog();
            return;
        }
        PostParams params = new PostParams();
        params.put("page", pageNum + "");
        loading = true;
        HttpUtils.postJSONObject(activity, "https://app-server.example/api/babyheart/rentHospital", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                dismissDialog();
                loading = false;

                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                // A non-success response shows the empty layout whatever page was asked for.
                if (respVo.isSuccess()) {
                    try {
                        JSONObject response = jsonObject.getJSONObject("data");
                        List<WebHospitalVo> webHospitalVos = GsonTools.getList(response.getJSONArray("hospital"), WebHospitalVo.class);
                        // An empty first page shows the empty view. An empty later page marks the
                        // end of the list and returns without touching pageNum.
                        if (webHospitalVos == null || 0 == webHospitalVos.size()) {
                            if (pageNum == 1) {
                                hospital_recycle.setVisibility(View.GONE);
                                empty_layout.setVisibility(View.VISIBLE);
                                currentHospital.setVisibility(View.GONE);
                            } else {
                                hospitalPackageAdapter.changeMoreStatus(HospitalPackageAdapter.NO_MORE);
                                noMore = true;
                            }
                            return;
                        }
                        // The current hospital label is set from "current" on every non-empty
                        // page.
                        editt_hospital.setText(response.getString("current"));
                        // Page 1 goes through addItem and sets the footer to pull-up; later pages
                        // go through addMoreItem.
                        if (pageNum == 1) {
                            hospitalPackageAdapter.addItem(webHospitalVos);
                            hospitalPackageAdapter.changeMoreStatus(HospitalPackageAdapter.PULLUP_LOAD_MORE);
                        } else {
                            hospitalPackageAdapter.addMoreItem(webHospitalVos);
                        }
                        //判断是否已分页加载完全部数据
                        if (com.obdatia.networkapp.utils.Utils.isEmpty(webHospitalVos)) {
                            hospitalPackageAdapter.changeMoreStatus(HospitalPackageAdapter.NO_MORE);
                        } else {
                            // 10 is the full page size here, so a shorter page is taken as the
                            // last. For example, if page 3 returns 7 rows, noMore is set and
                            // pageNum becomes 4, but the scroll listener no longer fires.
                            if (webHospitalVos.size() < 10) {
                                hospitalPackageAdapter.changeMoreStatus(HospitalPackageAdapter.NO_MORE);
                                noMore = true;
                            } else {
                                hospitalPackageAdapter.changeMoreStatus(HospitalPackageAdapter.PULLUP_LOAD_MORE);
                            }
                        }
                        // pageNum changes only here, so an empty page or a parse error leaves it
                        // on the same page.
                        pageNum++;
                    } catch (JSONException e) {
                        // A parse error shows the server's message, and loading has already been
                        // cleared.
                        activity.toast(respVo.getMessage());
                    }
                } else {
                    hospital_recycle.setVisibility(View.GONE);
                    empty_layout.setVisibility(View.VISIBLE);
                    currentHospital.setVisibility(View.GONE);

                }
            }

            // On failure, loading is cleared so a later scroll can try the same page again.
            @Override
            public void doFailed() {
                dismissDialog();
                loading = false;
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_hospitalpackage;
    }
}
