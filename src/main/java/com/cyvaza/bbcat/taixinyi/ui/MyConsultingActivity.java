/*
 * Shows the user's consultation questions as a paged list, one POST per page, and loads the next
 * page when a downward scroll stops with the last row visible. initBusiness builds the views and
 * listeners, then requests page 1. GetConsultingList sends the current pageNum. On success it
 * turns each item's nested data string into an integer list for a line chart, hands the items to
 * the adapter and advances pageNum. The scroll listener and the request callbacks share
 * lastVisibleItem, ispull and isLoading, so scrolling cannot start a second request while one is
 * pending. With no network, the no-network panel replaces the list and the reload button retries.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.HeartHistoryAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.bean.HeartHistoryVo;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConsultingActivity extends SimpleActivity {

    /**
     * Page sent with the next request, starting at 1. It is incremented only after a non-empty
     * page is shown, so an empty or failed page is asked for again next time.
     */
    private int pageNum = 1;

    @ViewInject(R.id.consulting_recycle_view)
    private RecyclerView consulting_recycle_view;
    private HeartHistoryAdapter heartHistoryAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Adapter position of the last visible row, refreshed on every scroll and compared with the
     * item count to detect the end of the list.
     */
    private int lastVisibleItem;
    private boolean ispull;
    /**
     * Set just before a request is posted and cleared in both callbacks. The scroll listener will
     * not load while it is true.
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
        return R.layout.activity_my_consulting;
    }

    @Override
    public void initBusiness() {
        // initUi must run before the first request, because the callback and the scroll listener
        // use the adapter and layout manager it creates.
        initUi();
        showDialog();
        GetConsultingList();
    }

    public void initUi() {
        TitleBar titleBar = new TitleBar(activity);
        titleBar.setTitle("我的咨询").back();
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload requests only when the network is back. Otherwise the no-network panel
                // stays in place of the list.
                if(!Utils.NetworkAvailable(activity)){
                    ll_no_network.setVisibility(View.VISIBLE);
                    consulting_recycle_view.setVisibility(View.GONE);
                }
                else{
                    ll_no_network.setVisibility(View.GONE);
                    consulting_recycle_view.setVisibility(View.VISIBLE);
                    showDialog();
                    GetConsultingList();
                }
            }
        });
        heartHistoryAdapter = new HeartHistoryAdapter(activity,1);
        consulting_recycle_view.setAdapter(heartHistoryAdapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        consulting_recycle_view.setLayoutManager(linearLayoutManager);
        consulting_recycle_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more once scrolling has settled with the final row visible. For example,
                // with 10 items, lastVisibleItem 9 gives 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == heartHistoryAdapter.getItemCount()) {
                    if(ispull && !isLoading) {
                        GetConsultingList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of zero counts as not pulling, so only a downward scroll arms the load.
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

    public void GetConsultingList(){
        // With no network, nothing is sent and pageNum is unchanged. The dialog opened by the
        // caller is closed here.
        if(!Utils.NetworkAvailable(activity)){
            ll_no_network.setVisibility(View.VISIBLE);
            consulting_recycle_view.setVisibility(View.GONE);
            dismissDialog();
            return;
        }
        PostParams params = new PostParams();
        params.put("page",pageNum+"");
        isLoading = true;
        HttpUtils.postJSONObject(activity, "http://v2.service.example/api/babyheart/questionlist", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                isLoading = false;
                dismissDialog();
                // A non-success response leaves the list and pageNum as they are.
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if(vo.isSuccess()){
                    try {
                        Gson gson = new Gson();
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        List<HeartHistoryVo> heartHistoryVoList = GsonTools.getList(array,HeartHistoryVo.class);
                        // An empty page 1 means there are no consultations, so the empty layout
                        // replaces the list. An empty later page only ends paging, and the rows
                        // already shown stay.
                        if(heartHistoryVoList==null||heartHistoryVoList.size()==0)
                        {
                            if(pageNum==1)
                            {
                                empty_layout.setVisibility(View.VISIBLE);
                                consulting_recycle_view.setVisibility(View.GONE);
                            }
                            return;
                        }
                        System.out.print(""+heartHistoryVoList.size());
                        for(HeartHistoryVo vo1 : heartHistoryVoList){
                            JSONArray array1 = new JSONArray();
                            // The nested string holds chart values as JSON. "[1,2,3]" parses to
                            // three integers; a bare "5" is first wrapped to "[5]".
                            String str = vo1.getData().getData();
                            // a single value is wrapped so it parses as a JSON array
                            if(!str.contains("[")){
                                str = "["+str+"]";
                            }
                            List<Integer> listOpen = gson.fromJson(str,new TypeToken<List<Integer> >(){}.getType());
                            vo1.getData().setLineChartDataSet(listOpen);
                        }

                        // The branch depends on pageNum before the increment below: page 1 goes to
                        // addItem, later pages to addMoreItem.
                        if(pageNum == 1) {
                            heartHistoryAdapter.addItem(heartHistoryVoList);
                        }
                        else
                            heartHistoryAdapter.addMoreItem(heartHistoryVoList);
                        // Advances only after a non-empty page has reached the adapter, so the
                        // next scroll asks for the following page.
                        pageNum++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(pageNum==1)
                        {
                            empty_layout.setVisibility(View.VISIBLE);
                            consulting_recycle_view.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void doFailed() {
                isLoading = false;
                dismissDialog();
            }
        });
    }

}
