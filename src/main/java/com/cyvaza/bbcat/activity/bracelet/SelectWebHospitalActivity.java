/*
 * Fetches hospitals for a city and a position and lets the user pick one, handing it back through
 * a HospitalEvent. initBusiness reads the city id and the coordinates passed under keys "0" to
 * "2", then starts the single request. On success the handler attaches a vertical list and an
 * adapter built from the returned items. On a failure or an unsuccessful reply the list stays
 * empty. Picking a row posts the event on the default EventBus and closes the screen.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.WebHospitalAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.WebHospitalVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class SelectWebHospitalActivity extends SimpleActivity {
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    private String city_id = "";
    private String lat = "";
    private String lng = "";

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setTitle("选择医院");
        // The city id must arrive as a String, while the coordinates go through String.valueOf, so
        // a number passed for them becomes text.
        city_id = (String) getVo("0");
        lat = String.valueOf(getVo("1"));
        lng = String.valueOf(getVo("2"));
        getWebHospitalList();
    }

    List<WebHospitalVo> webHospitalList;

    private void getWebHospitalList() {
        PostParams params = new PostParams();
        params.put("city_id", city_id);
        params.put("lat", lat);
        params.put("lng", lng);
        HttpUtils.postJSONObject(activity, "http://v2.server.example/api/web/hospital", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jobj) {
                dismissDialog();
                RespVo respVo = GsonTools.getVo(jobj.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    // The adapter shows this same list, and clicks index into it, so a clicked
                    // row's position always matches its hospital.
                    final List<WebHospitalVo> webHospitalList = respVo.getListData(activity, jobj, WebHospitalVo.class);
                    // The layout manager and adapter are attached only when data arrives, so
                    // nothing is bound before a successful reply.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recycleview.setLayoutManager(layoutManager);
                    WebHospitalAdapter adapter = new WebHospitalAdapter(activity, webHospitalList);
                    adapter.setOnItemClickListener(new WebHospitalAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            WebHospitalVo hospitalVo = webHospitalList.get(position);
                            AntiTheftSystemActivity.HospitalEvent event = new AntiTheftSystemActivity.HospitalEvent();
                            event.setHospitalVo(hospitalVo);
                            // Subscribers to HospitalEvent on the default bus receive the chosen
                            // hospital; the screen then closes.
                            EventBus.getDefault().post(event);
                            finish();
                        }
                    });
                    recycleview.setAdapter(adapter);
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_select_hospital;
    }
}
