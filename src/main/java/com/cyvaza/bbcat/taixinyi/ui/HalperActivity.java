/*
 * Lists help articles in a vertical list and opens the one tapped in a titled web view.
 * initBusiness wires the adapter, layout manager and click listener before requesting the list, so
 * items from the reply are shown and clickable at once. The request sends only what
 * SimpleUtils.buildUrl adds. A reply with articles hands them to the adapter, while an empty,
 * failed or malformed reply leaves the list as it was.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.adapter.HeartHelperAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.bean.HelperVo;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HalperActivity extends SimpleActivity {

    private HeartHelperAdapter heartHelperAdapter;

    @ViewInject(R.id.help_recycle_view)
    private RecyclerView help_recycle_view;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_halper;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("小助手").back();

        heartHelperAdapter = new HeartHelperAdapter(activity);
        // A RecyclerView draws nothing without a layout manager; the default LinearLayoutManager
        // lays the rows out vertically.
        help_recycle_view.setAdapter(heartHelperAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        help_recycle_view.setLayoutManager(layoutManager);
        heartHelperAdapter.setOnItemClickListener(new HeartHelperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HelperVo helperVo, int pos) {
                // The article's url first goes through SimpleUtils.getImageUrl, and the result is
                // handed to TitleWebViewActivity together with the title.
                skip(TitleWebViewActivity.class, SimpleUtils.getImageUrl(helperVo.getUrl()), helperVo.getTitle());
            }
        });

        getHelperlist();
    }


    public void getHelperlist() {
        String url1 = "http://v2.app.example/api/babyheart/page";
        PostParams params = new PostParams();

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
                                List<HelperVo> list = GsonTools.getList(resp.getJSONArray("data"), HelperVo.class);
                                // An empty or null list adds nothing, so the screen stays blank
                                // without a message.
                                if (list == null || list.size() == 0) {
                                } else {
                                    // The whole list goes to the adapter in one call.
                                    heartHelperAdapter.addItem(list);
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
