/*
 * Shows the signed-in user's message list as a paged list with pull-to-refresh and load-more. Both
 * gestures and the first screen load go through queryData, which posts the stored phone number and
 * the current page. Its callback fills the adapter and decides whether more pages can be loaded.
 * The shared pageNum field sets which page is requested next: a refresh puts it back to 1, and
 * each successful response moves it forward by one.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.widget.CustomRecyclerView;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.MessageAdapter;
import com.cyvaza.bbcat.bean.MessageListVo;
import com.cyvaza.bbcat.bean.MessageVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyMessageActivity extends SimpleActivity {

    @ViewInject(R.id.message_list)
    private CustomRecyclerView message_list;
    @ViewInject(R.id.ll_nodate)
    private LinearLayout ll_nodate;

    /**
     * The next page to request. It starts at 1, is reset to 1 on refresh and goes up only after a
     * successful response, so a failed request asks for the same page again.
     */
    private int pageNum = 1;
    private MessageAdapter adapter;
    SpUtil sp = null;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_message;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setTitle("我的消息");
        sp = new SpUtil(activity, "sp_bbcat");
        // The adapter starts empty and only receives items from queryData's callback, so the list
        // stays blank until the first response arrives.
        adapter = new MessageAdapter(activity, new ArrayList<MessageVo>());
        message_list.addFooter(adapter);
        message_list.setAdapter(adapter);
        message_list
                .setRefreshHeaderMode(1);
        message_list.setLayoutManager(new LinearLayoutManager(
                activity));
        message_list.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int i, int i2) {
                // Loading stops once the callback has called setNoMoreData, so scrolling to the
                // end after the last page sends no more requests.
                if (message_list.canLoadMore()) {
                    queryData("");
                }
            }
        });

        message_list
                .setOnCustomRefreshListener(new CustomRecyclerView.OnCustomRefreshListener() {

                                                @Override
                                                public void OnCustomRefresh(
                                                        PtrFrameLayout frame) {
                                                    // Setting the page back to 1 makes the callback
                                                    // clear the adapter before adding the new results,
                                                    // rather than appending them after the old ones.
                                                    pageNum = 1;
                                                    queryData("");
                                                }
                                            }
                );
        // The progress dialog is shown only for the first load and is dismissed in both the
        // success and failure callbacks.
        showDialog();
        queryData("");
    }


    private void queryData(String keyword) {
        PostParams params = new PostParams();
        // The user is identified by the phone number saved under "bbcat_phone" in the "sp_bbcat"
        // preferences file.
        params.put("username", sp.getStringValue("bbcat_phone"));
        params.put("page", pageNum + "");
        HttpUtils.postJSONObject(activity, "http://v2.api.example/api/user/usernews", SimpleUtils
                .buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                message_list.setRefreshing(false);
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                // When the server reports failure, the list and pageNum stay as they are and only
                // the server's message is shown.
                if (vo.isSuccess()) {
                    MessageListVo messageListVo = vo.getData(activity, response, MessageListVo.class);
                    List<MessageVo> data = null;
                    if (messageListVo != null) {
                        data = messageListVo.getList();
                    }
                    // The first page replaces the list and switches between the list and the
                    // empty-state layout. Later pages only append.
                    if (pageNum == 1) {
                        adapter.removeAll();
                        message_list.setCanLoadMore();
                        if (Utils.isEmpty(data)) {
                            ll_nodate.setVisibility(View.VISIBLE);
                            message_list.setVisibility(View.GONE);
                        } else {
                            ll_nodate.setVisibility(View.GONE);
                            message_list.setVisibility(View.VISIBLE);
                        }
                    }
                    if (Utils.isEmpty(data)) {
                        message_list.setNoMoreData();
                    } else {
                        // A page with fewer than 10 items is treated as the last one. For example,
                        // 7 items stops load-more, while 10 items leaves it on for the next page.
                        if (data.size() < 10) {
                            message_list.setNoMoreData();
                        } else {
                            message_list.setCanLoadMore();
                        }
                        adapter.addItems(messageListVo.getList());
                    }
                    pageNum++;
                } else {
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                // The refresh spinner is stopped here as well, so a failed pull-to-refresh does
                // not keep spinning.
                message_list.setRefreshing(false);
                toast("查询失败");
                dismissDialog();
            }
        });
    }
}
