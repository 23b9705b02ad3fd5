/*
 * Shows a list of history records fetched from a server endpoint and, depending on the "type"
 * extra, lets a caller pick one record as this activity's result. The base activity's initBusiness
 * builds the UI first, then shows a progress dialog and runs GethistoryList. That method's
 * callback turns each record's chart data string into a list of integers and then hands the whole
 * list to the adapter. Type 1 returns a record as soon as it is tapped, type 2 returns the
 * adapter's selected record when the title bar's confirm button is pressed, and any other type
 * only displays the list. A no-network panel with a reload button, or an empty panel, replaces the
 * list when there is no connection or no data.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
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

public class TestHistoryActivity extends SimpleActivity {

    @ViewInject(R.id.test_history_recycle_view)
    private RecyclerView test_history_recycle_view;
    @ViewInject(R.id.ll_no_network)
    private RelativeLayout ll_no_network;
    @ViewInject(R.id.btn_reload)
    private TextView btn_reload;
    @ViewInject(R.id.empty_layout)
    private RelativeLayout empty_layout;

    private HeartHistoryAdapter heartHistoryAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set in initUi from the "type" intent extra, which defaults to 0, so this -1 is always
     * replaced before any code reads it.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBusiness() {
        // initUi must run first because the fetch callback uses heartHistoryAdapter, which only
        // initUi creates; every exit path of GethistoryList dismisses the dialog shown next.
        initUi();
        showDialog();
        GethistoryList();
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_test_history;
    }

    public void initUi() {
        type = getIntent().getIntExtra("type", 0);
        TitleBar BAR = new TitleBar(activity).setTitle("我的记录").back();
        if (type == 2) {
            BAR.showRight("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null selection means nothing has been picked, so the activity stays open
                    // and only shows a toast.
                    if (heartHistoryAdapter.getSelecthistoryVo() != null) {
                        Intent intent = new Intent();
                        // Uses the same "HistoryVo" key as the type 1 tap path, so the caller
                        // reads both results the same way.
                        intent.putExtra("HistoryVo", heartHistoryAdapter.getSelecthistoryVo());
                        setResult(Activity.RESULT_OK, intent);
                        TestHistoryActivity.this.finish();
                    } else {
                        toast("请选择一条记录");
                    }
                }
            });
        }
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panels before fetching; GethistoryList checks the network again
                // itself.
                if (!Utils.NetworkAvailable(activity)) {
                    ll_no_network.setVisibility(View.VISIBLE);
                    test_history_recycle_view.setVisibility(View.GONE);
                } else {
                    ll_no_network.setVisibility(View.GONE);
                    test_history_recycle_view.setVisibility(View.VISIBLE);
                    showDialog();
                    GethistoryList();
                }
            }
        });
        // The adapter also receives type, so it can match the selection behaviour to the mode.
        heartHistoryAdapter = new HeartHistoryAdapter(activity, type);
        test_history_recycle_view.setAdapter(heartHistoryAdapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        test_history_recycle_view.setLayoutManager(linearLayoutManager);
        if (type == 1) {
            heartHistoryAdapter.setOnItemClickListener(new HeartHistoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HeartHistoryVo vo, int position) {
                    Intent intent = new Intent();
                    intent.putExtra("HistoryVo", vo);
                    setResult(Activity.RESULT_OK, intent);
                    TestHistoryActivity.this.finish();
                }
            });
        }
    }

    public void GethistoryList() {
        // When offline, the dialog that the caller opened is closed here because no callback will
        // run.
        if (!Utils.NetworkAvailable(activity)) {
            ll_no_network.setVisibility(View.VISIBLE);
            test_history_recycle_view.setVisibility(View.GONE);
            dismissDialog();
            return;
        }
        PostParams params = new PostParams();
        String url = "http://v2.app.example/api/babyheart/datalist";
        HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity,
                params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject result) {
                dismissDialog();
                // A response that is not successful only closes the dialog; the list and panels
                // stay as they were.
                if (GsonTools.getVo(result.toString(), RespVo.class).isSuccess()) {
                    try {
                        JSONArray DataJsonarray = null;
                        Gson gson = new Gson();
                        // If "data" is missing or is not an array, getJSONArray throws, and the
                        // catch below only logs it.
                        List<HeartHistoryVo> heartHistoryVoList = GsonTools.getList(result.getJSONArray("data"), HeartHistoryVo.class);
                        if (heartHistoryVoList != null && heartHistoryVoList.size() != 0) {
                            System.out.print("" + heartHistoryVoList.size());
                            for (HeartHistoryVo vo : heartHistoryVoList) {
                                DataJsonarray = new JSONArray();
                                List<Integer> datalist;
                                // the chart data may arrive without surrounding brackets
                                if (!vo.getData().getData().contains("[")) {
                                    // Example: "120,130,125" becomes "[120,130,125]", which Gson
                                    // parses to [120, 130, 125].
                                    String datastr = "[" + vo.getData().getData() + "]";
                                    datalist = gson.fromJson(datastr, new TypeToken<List<Integer>>(){}.getType());
                                } else {
                                    datalist = gson.fromJson(vo.getData().getData(), new TypeToken<List<Integer>>(){}.getType());
                                }
                                // Each record gets its parsed list before any record reaches the
                                // adapter.
                                vo.getData().setLineChartDataSet(datalist);
                            }
                            // Called once, after every record in the list has been converted.
                            heartHistoryAdapter.addItem(heartHistoryVoList);
                        } else {
                            // A null or empty list hides the list and shows the empty panel
                            // instead.
                            test_history_recycle_view.setVisibility(View.GONE);
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void doFailed() {
                // A failed request only closes the dialog; no panel is changed.
                dismissDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
