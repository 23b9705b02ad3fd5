/*
 * Loads the live-stream lists once, when listeners are set, and hands them to an adapter on a
 * vertical RecyclerView. The request sends the app's registration id. The response's data object
 * may carry playback, live and foreshow arrays; each is parsed with Gson into a typed list and set
 * on the adapter separately, and the adapter is refreshed once at the end. A section whose array
 * is absent is never set, so the adapter keeps whatever it held for that section.
 */
package com.cyvaza.bbcat.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.LiveNoticeAdapter;
import com.cyvaza.bbcat.bean.LiveVo;
import com.cyvaza.bbcat.bean.PlayBackVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveNoticFragment extends BaseFragment {

    @ViewInject(R.id.notice_recycleview)
    RecyclerView notice_recycleview;
    private LinearLayoutManager linearLayoutManager;
    private LiveNoticeAdapter liveNoticeAdapter;

    @Override
    protected void setListener() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
        notice_recycleview.setLayoutManager(linearLayoutManager);
        liveNoticeAdapter = new LiveNoticeAdapter(activity);
        notice_recycleview.setAdapter(liveNoticeAdapter);

        PostParams params = new PostParams();
        // Registration id read from the app singleton.
        params.put("rid", BbcatApp.getInstance().getRegistrationid());
        // Here the address is passed through buildUrl and the params are sent as a separate
        // argument.
        HttpUtils.postJSONObject(activity, SimpleUtils.buildUrl(activity,"http://app.example/api/live/getlist"), params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                Log.d("000000", object.toString());
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                Gson gson = new Gson();
                if (vo.isSuccess()) {
                    try {
                        if (object.has("data")) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            if (jsonObject.has("playback")) {
                                // The anonymous TypeToken subclass keeps the generic
                                // List<PlayBackVo> type, which erasure would otherwise lose, so
                                // Gson builds PlayBackVo items. The foreshow array below is parsed
                                // into the same type.
                                List<PlayBackVo> playBackVo = gson.fromJson(jsonObject.getJSONArray("playback").toString(), new TypeToken<List<PlayBackVo>>() {
                                }.getType());
                                liveNoticeAdapter.setPlayBackVolist(playBackVo);

                            }
                            if (jsonObject.has("live")) {
                                List<LiveVo> liveVo = gson.fromJson(jsonObject.getJSONArray("live").toString(), new TypeToken<List<LiveVo>>() {
                                }.getType());
                                liveNoticeAdapter.setLiveVolist(liveVo);
                            }
                            if (jsonObject.has("foreshow")) {
                                List<PlayBackVo> foreshowtVo = gson.fromJson(jsonObject.getJSONArray("foreshow").toString(), new TypeToken<List<PlayBackVo>>() {
                                }.getType());
                                liveNoticeAdapter.setForeshowVolist(foreshowtVo);
                            }

                        }
                        // One refresh covers all three sections, and it also runs when data is
                        // missing.
                        liveNoticeAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.toast(vo.getMessage());
                }

            }

            // A failed request is ignored, leaving the list as it was.
            @Override
            public void doFailed() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_live_notic;
    }
}
