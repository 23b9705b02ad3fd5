/*
 * Shows a paged list of questions in a pull-to-refresh list, opens a question's detail on tap, and
 * lets the user pay to audit a question. setListener wires the adapter and every listener, then
 * loads page 1. getQuestionList either replaces or appends to dlist, the list the adapter
 * displays. Paying is a chain: a pay click in the adapter records mPosition and mQuestionId, the
 * bottom dialog's pay callback calls PayAudit, and PayAudit opens the payment screen with the
 * returned order id. An EventBus pay event then marks that row paid and reports the order through
 * changePayStatus.
 */
package com.cyvaza.bbcat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.expertanswer.ExpertPersonalCenterActivity;
import com.cyvaza.bbcat.activity.expertanswer.PayTypeActivity;
import com.cyvaza.bbcat.activity.expertanswer.QuestionDetailActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.MyQuesrionAdapter;
import com.cyvaza.bbcat.bean.QuestionVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.PayMethod;
import com.cyvaza.bbcat.widget.CustomPayDialogFromBottom;
import com.cyvaza.bbcat.widget.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotQuestionFragment extends BaseFragment {
    @ViewInject(R.id.recycleview)
    private RefreshListView recycleview;
    /**
     * Rows shown by the list and passed to the adapter; every in-place change is followed by
     * notifyDataSetChanged.
     */
    private List<QuestionVo> dlist = new ArrayList<>();
    private MyQuesrionAdapter myQuesrionAdapter;
    /**
     * Next page to request, starting at 1. It is reset to 1 on swipe refresh and incremented only
     * after a page returns at least one item, so an empty or failed page is asked for again on the
     * next load-more.
     */
    private int pageNum = 1;
    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipe_layout;
    private CustomPayDialogFromBottom customPayDialogFromBottom;
    /**
     * Row whose pay button was pressed last; PayAudit's response and the payEvent handler both
     * read it to find the row.
     */
    private int mPosition;
    /**
     * Id of that same question, sent with the audit-payment request.
     */
    private String mQuestionId;
    @ViewInject(R.id.exoert_personal_center_img)
    private ImageView exoert_personal_center_img;
    private Context mContext;


    public static HotQuestionFragment newInstance() {
        HotQuestionFragment fragment = new HotQuestionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Row last tapped to open its detail; the hasPayEvent handler marks this row paid.
     */
    private int clikPosition;

    @Override
    protected void setListener() {
        // Registering here pairs with the unregister in onDestroy, so the onEventMainThread
        // handlers only receive events while the fragment exists. The dialog is created once and
        // reused for every pay click.
        EventBus.getDefault().register(this);
        customPayDialogFromBottom = new CustomPayDialogFromBottom(activity);
        myQuesrionAdapter = new MyQuesrionAdapter(activity, dlist, 1);
        recycleview.setAdapter(myQuesrionAdapter);
        recycleview.setDivider(null);
        recycleview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clikPosition = position;
                // The adapter is paused before another screen opens; the personal-center click and
                // the fragment becoming hidden do the same.
                myQuesrionAdapter.Pause();
                activity.skip(QuestionDetailActivity.class, dlist.get(position).getId());
                MobclickAgent.onEvent(activity,"click_zjd_question");
            }
        });

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts at page 1, so the response clears the list instead of appending
                // to it.
                pageNum = 1;
                getQuestionList();

            }
        });
        recycleview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onLoadingMore() {
                // Load-more reuses the current pageNum, which already points one past the last
                // page that returned items.
                getQuestionList();

            }
        });
        myQuesrionAdapter.setOnPayClickListener(new MyQuesrionAdapter.OnPayClickListener() {
            @Override
            public void onPayClick(int position) {
                mPosition = position;
                mQuestionId = dlist.get(position).getId();
                // The dialog gets the fixed label and this row's getAudit value, the same two
                // values PayAudit later passes to the payment screen.
                customPayDialogFromBottom.Show("旁听", dlist.get(mPosition).getAudit());

            }
        });
        customPayDialogFromBottom.setOnPayClickListener(new CustomPayDialogFromBottom.OnPayClickListener() {
            @Override
            public void pay() {
                PayAudit();

            }
        });

        exoert_personal_center_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen, and the method stops
                // there, so only a logged-in user reaches the personal center.
                if (!SimpleUtils.isLogin(mContext)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                if (myQuesrionAdapter != null) {
                    myQuesrionAdapter.Pause();
                }
                activity.skip(ExpertPersonalCenterActivity.class);
            }
        });
        // The first page loads as soon as all listeners are in place.
        getQuestionList();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Whenever the fragment is reported as not visible, the adapter is paused.
        if (!isVisibleToUser) {
            Pause();
        }
    }

    public void Pause() {
        if (myQuesrionAdapter != null) {
            myQuesrionAdapter.Pause();
        }
    }

    /**
     * Posts pageNum and merges the reply into dlist. Example: with pages 1 and 2 loaded, pageNum
     * is 3. If page 3 returns 10 items, they are appended and pageNum becomes 4. If it returns
     * none, the footer switches to its complete state and pageNum stays 3.
     */
    public void getQuestionList() {
        PostParams params = new PostParams();
        params.put("page", pageNum + "");
        HttpUtils.postJSONObject(activity, "http://app.example/api/doctor/questionList", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                // The refresh spinner is stopped on every response, whether it succeeded or not.
                swipe_layout.setRefreshing(false);
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    List<QuestionVo> list = vo.getListData(activity, object, QuestionVo.class);
                    // Page 1 means a first load or a refresh, so the adapter is released and the
                    // old rows are dropped before the new rows are added. Without this, a refresh
                    // would duplicate the list.
                    if (pageNum == 1) {
                        myQuesrionAdapter.release();
                        dlist.clear();
                    }
                    // A null or empty page marks the end of the data in the footer instead of
                    // advancing.
                    if (list == null || list.size() == 0) {
                        recycleview.changeComplatefooterViewState();
                    } else {
                        dlist.addAll(list);
                        myQuesrionAdapter.notifyDataSetChanged();
                        pageNum++;
                        recycleview.hideFooterView();
                    }
                } else {
                    activity.toast(vo.getMessage());
                    recycleview.hideFooterView();
                }
            }

            @Override
            public void doFailed() {
                // On a failed request both indicators are stopped and pageNum is unchanged, so the
                // next attempt asks for the same page.
                swipe_layout.setRefreshing(false);
                recycleview.hideFooterView();
            }
        });
    }

    /**
     * Creates an audit order for mQuestionId. On success with data.id present, it opens the
     * payment screen with the row's audit value, the label, 1 and that id as the order number,
     * then closes the dialog. If data or id is absent, nothing happens and the dialog stays open.
     * A failed request is ignored.
     */
    public void PayAudit() {
        PostParams params = new PostParams();
        params.put("id", mQuestionId + "");
        HttpUtils.postJSONObject(activity, "http://app.example/v3/doctor/payaudit", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {

                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    if (object.has("data")) {
                        try {
                            JSONObject jsonObject = object.getJSONObject("data");
                            if (jsonObject.has("id")) {
                                String ordersn = jsonObject.getString("id");
                                activity.skip(PayTypeActivity.class, dlist.get(mPosition).getAudit(), "旁听", 1, ordersn);
                                customPayDialogFromBottom.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.toast(vo.getMessage());
                }

            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * Reports a completed payment by order number. A successful response is only logged, and an
     * unsuccessful one shows the server's message.
     */
    public void changePayStatus(String orderSn) {
        PostParams params = new PostParams();
        params.put("ordersn", orderSn + "");
        HttpUtils.postJSONObject(activity, "http://app.example/v3/doctor/paystatus", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {

                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    Log.d("======result=========", object.toString());
                    if (object.has("data")) {
                        try {
                            JSONObject jsonObject = object.getJSONObject("data");
                            if (jsonObject.has("id")) {
                                jsonObject.getString("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.toast(vo.getMessage());
                }

            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * Marks the row at mPosition as paid with "1", refreshes the list, then reports the order from
     * the event. This relies on mPosition still pointing at the row whose pay button started the
     * payment.
     */
    public void onEventMainThread(PayMethod.payEvent event) {
        dlist.get(mPosition).setHas_pay("1");
        myQuesrionAdapter.notifyDataSetChanged();
        changePayStatus(event.getOrder());
    }

    /**
     * Marks the row opened last through an item click as paid, with no server call.
     */
    public void onEventMainThread(PayMethod.hasPayEvent event) {
        dlist.get(clikPosition).setHas_pay("1");
        myQuesrionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released and the fragment leaves EventBus, so pay events no longer reach
        // a destroyed fragment.
        if (myQuesrionAdapter != null) {
            myQuesrionAdapter.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_hot_question;
    }

    /**
     * Empty event type; the handlers above take PayMethod's event classes, not this one.
     */
    public static class payEvent {
    }

}
