/*
 * Shows the consultation packages available for one code as a list with a fixed footer.
 * initBusiness reads the code and the remaining count from the launching intent, builds the list
 * and then requests the packages. The adapter works on heartPackageVos, so each successful reply
 * refills that list in place and notifies the adapter. Without a network, a reload panel replaces
 * the list, and its button retries the request once the network is back.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.HeartPackageAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.bean.HeartPackageVo;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPackageActivity extends SimpleActivity {
    /**
     * Shared with the adapter created in initUi, so it must be changed in place rather than
     * replaced.
     */
    private List<HeartPackageVo> heartPackageVos = new ArrayList<>();
    private HeartPackageAdapter heartPackageAdapter;
    /**
     * Sent as "code" in the package request. It comes from the "txy_code" extra, so it may be null
     * when that extra is absent.
     */
    private String code = "";
    /**
     * Stays -1 when no intent or extra supplies a count, and is passed on to the adapter.
     */
    private int packageTimes = -1;

    @ViewInject(R.id.package_list)
    private ListView package_list;

    @ViewInject(R.id.ll_no_network)
    private RelativeLayout ll_no_network;

    @ViewInject(R.id.btn_reload)
    private TextView btn_reload;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_buy_package;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initBusiness() {
        Intent intent = this.getIntent();
        if (intent != null) {
            code = intent.getStringExtra("txy_code");
            packageTimes = intent.getIntExtra("packageTimes", -1);
        }
        // initUi must run before getPackageList, because the response handler calls
        // notifyDataSetChanged on the adapter created there.
        initUi();
        initFooter();
        // getPackageList dismisses this dialog on every path: when offline, on a reply and on
        // failure.
        showDialog();
        getPackageList();
    }

    public void initUi() {
        new TitleBar(activity).setTitle("咨询套餐").back();

        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping reload while still offline keeps the panel visible and sends nothing.
                if (!Utils.NetworkAvailable(activity)) {
                    ll_no_network.setVisibility(View.VISIBLE);
                    package_list.setVisibility(View.GONE);
                } else {
                    ll_no_network.setVisibility(View.GONE);
                    package_list.setVisibility(View.VISIBLE);
                    showDialog();
                    getPackageList();
                }
            }
        });

        heartPackageAdapter = new HeartPackageAdapter(activity, heartPackageVos, packageTimes);
        package_list.setAdapter(heartPackageAdapter);

    }

    public void initFooter() {
        View convertView = getLayoutInflater().inflate(R.layout.buy_package_footer_layout, null);
        // Passing false makes the footer not selectable, so it does not react like a package row.
        package_list.addFooterView(convertView, null, false);
    }

    public void getPackageList() {
        // When offline, the request is skipped entirely and the dialog shown by the caller is
        // dismissed.
        if (!Utils.NetworkAvailable(activity)) {
            ll_no_network.setVisibility(View.VISIBLE);
            package_list.setVisibility(View.GONE);
            dismissDialog();
            return;
        }
        String url1 = "http://v2.app.example/api/babyheart/package";
        PostParams params = new PostParams();
        params.put("code", code);

        final PostParams httpurl = SimpleUtils.buildUrl(activity, params);
        HttpUtils.postJSONObject(activity, url1, httpurl,
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject resp) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(resp.toString(),
                                RespVo.class);
                        if (respVo.isSuccess()) {
                            try {
                                // Packages sit under data.list. A missing "data" object throws
                                // JSONException, which is only logged, while a missing "list"
                                // yields null from optJSONArray.
                                List<HeartPackageVo> list = GsonTools.getList(resp.getJSONObject("data").optJSONArray("list"), HeartPackageVo.class);
                                // A null list keeps the packages already shown.
                                if (list != null) {
                                    heartPackageVos.clear();
                                    heartPackageVos.addAll(list);
                                    heartPackageAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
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
