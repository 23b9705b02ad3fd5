/*
 * Shows one expert's profile in a list header and pages through that expert's questions below it.
 * initBusiness wires the listeners, adds the header, then sends the profile request and the first
 * page request; the responses fill the header and append to dlist, which the adapter reads
 * directly. Paying to listen to an answer runs from the adapter's pay button through the bottom
 * dialog to PayAudit, which opens the payment screen. EventBus events later mark the chosen
 * question as paid, and the registration made in initBusiness is undone in onDestroy.
 */
package com.cyvaza.bbcat.activity.expertanswer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.ExpertAnswerAdapter;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.bean.QuestionVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.PayMethod;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.CustomPayDialogFromBottom;
import com.cyvaza.bbcat.widget.RefreshListView;
import com.cyvaza.bbcat.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家问答   专家详情页面
 */
public class ExpertDetailActivity extends SimpleActivity {

    @ViewInject(R.id.list_view)
    private RefreshListView list_view;
    @ViewInject(R.id.ask_btn)
    private TextView ask_btn;

    /**
     * Profile filled in by getDoctorInfo and handed to the ask screen when the ask button is
     * tapped.
     */
    private ExpertVo data;
    private TextView tv_name, tv_subject, tv_job, tv_des,ask_unm_txt;
    private CircleImageView iv_avatar;
    private String Avatar;
    /**
     * Same list instance the adapter was built with, so appending here and calling
     * notifyDataSetChanged is how new rows appear; rows are only ever appended.
     */
    private List<QuestionVo> dlist = new ArrayList<>();
    private ExpertAnswerAdapter expertAnswerAdapter;

    /**
     * Next page to request; it advances only after a non-empty page, so a failed or empty response
     * leaves the same number for the next load-more.
     */
    private int pageNum = 1;

    private CustomPayDialogFromBottom customPayDialogFromBottom;
    /**
     * dlist index of the question whose pay button was tapped; PayAudit and the dePayEvent handler
     * both read it.
     */
    private int mPosition;
    private String mQuestionId;

    private String doctorid;
    /**
     * dlist index of the question last opened from the list; the hasPayEvent handler marks that
     * row as paid.
     */
    private int clikPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_expert_detail;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("医生详情").back();

        // Enables the onEventMainThread handlers at the bottom of this class.
        EventBus.getDefault().register(this);
        // Expert id passed in by the launching screen under key "0"; both the profile and the
        // question-list requests send it as "id".
        doctorid = (String) getVo("0");

        customPayDialogFromBottom = new CustomPayDialogFromBottom(activity);

        expertAnswerAdapter = new ExpertAnswerAdapter(activity, dlist);
        list_view.setDivider(null);
        list_view.setAdapter(expertAnswerAdapter);
        // Each load-more gesture requests page pageNum and appends the result.
        list_view.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            public void onLoadingMore() {
                getQuestionList();
            }

        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view takes list position 0, so rows are shifted by one; tapping the
                // first question gives position 1, which is dlist index 0.
                clikPosition = position-1;
                expertAnswerAdapter.Pause();
                skip(QuestionDetailActivity.class, dlist.get(position-1).getId());
            }
        });
        ask_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A signed-out user is sent to the login screen instead, and no analytics event is
                // recorded.
                if (!SimpleUtils.isLogin(activity)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    startActivity(loginIntent);
                    return;
                }
                expertAnswerAdapter.Pause();
                skip(AskQuestionActivity.class, data);

                //友盟事件统计
                MobclickAgent.onEvent(activity, "click_go_ask");
            }
        });
        expertAnswerAdapter.setOnPayClickListener(new ExpertAnswerAdapter.OnPayClickListener() {
            @Override
            public void onPayClick(int position) {
                mPosition = position;
                // The tapped position is kept so the payment result can later mark the same row;
                // the question id goes to PayAudit.
                mQuestionId = dlist.get(mPosition).getId();
                // The dialog shows the listen price of the chosen question.
                customPayDialogFromBottom.Show("旁听",dlist.get(mPosition).getAudit());
            }
        });
        customPayDialogFromBottom.setOnPayClickListener(new CustomPayDialogFromBottom.OnPayClickListener() {
            @Override
            public void pay() {
                PayAudit();
            }
        });
        // The header is built before the requests start because refreshheader and the count label
        // write into its views.
        initheader();
        getDoctorInfo();
        getQuestionList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources and stops event delivery once the screen is gone.
        expertAnswerAdapter.release();
        EventBus.getDefault().unregister(this);
    }

    public static class payEvent {

    }

    /**
     * Inflates the profile header and keeps references to its views; it is added as not
     * selectable, so taps on it do not fire the item listener.
     */
    public void initheader() {
        View headerView = getLayoutInflater().inflate(R.layout.expert_detail_jeader_layout, null);
        iv_avatar = (CircleImageView) headerView.findViewById(R.id.iv_avatar);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_subject = (TextView) headerView.findViewById(R.id.tv_subject);
        tv_job = (TextView) headerView.findViewById(R.id.tv_job);
        tv_des = (TextView) headerView.findViewById(R.id.tv_des);
        ask_unm_txt = (TextView) headerView.findViewById(R.id.ask_unm_txt);
        list_view.addHeaderView(headerView, null, false);
    }

    /**
     * Adds a non-selectable footer; it is called only when the very first page comes back empty.
     */
    public void initFooter() {
        View footerView = getLayoutInflater().inflate(R.layout.expert_detail_footer_layout, null);
        list_view.addFooterView(footerView, null, false);
    }

    /**
     * Fills the header from the profile and also gives the avatar to the adapter for use in the
     * rows.
     */
    public void refreshheader(ExpertVo vo) {
        Avatar = vo.getAvatar();
        expertAnswerAdapter.setAvatar(Avatar);
        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(vo.getAvatar())).into(iv_avatar);
        tv_name.setText(vo.getName());
        tv_subject.setText(vo.getHospital());
        tv_job.setText(vo.getPosition());
        tv_des.setText(vo.getDescription());
        // With a price of "99" the button reads "立即提问( ¥99)".
        ask_btn.setText("立即提问( ¥" + vo.getPrice() + ")");
        // Any can_ask value other than "1" (for example "0") disables the button, greys it out and
        // replaces the price text.
        if(!vo.getCan_ask().equals("1")){
            ask_btn.setEnabled(false);
            ask_btn.setBackground(getResources().getDrawable(R.drawable.shape_corner_solid_cccccc));
            ask_btn.setText("今日专家号已满");
        }
    }

    public void getDoctorInfo() {
        PostParams params = new PostParams();
        params.put("id", "" + doctorid);
        HttpUtils.postJSONObject(this.activity, "https://v2.app-server.example/api/doctor/doctorInfo"
                , SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(this.activity) {

                    @Override
                    public void getResp(JSONObject result) {
                        // The response envelope is parsed to read the success flag and message;
                        // the payload itself is read separately afterwards.
                        RespVo vo = GsonTools.getVo(result.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            data = vo.getData(activity, result, ExpertVo.class);
                            // The launching id is set on the profile so the object passed to the
                            // ask screen carries it.
                            data.setId(doctorid);
                            refreshheader(data);
                        } else {
                            activity.toast(vo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                    }
                });
    }

    public void getQuestionList() {
        PostParams params = new PostParams();
        params.put("id", "" + doctorid);
        params.put("page", "" + pageNum);

        HttpUtils.postJSONObject(this.activity, "https://v2.app-server.example/api/doctor/detail"
                , SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(this.activity) {

                    @Override
                    public void getResp(JSONObject result) {
                        RespVo vo = GsonTools.getVo(result.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            if (result.has("data")) {
                                try {
                                    JSONObject dataJson = result.getJSONObject("data");
                                    if (dataJson.has("list")) {
                                        JSONArray listArr = dataJson.getJSONArray("list");
                                        List<QuestionVo> newlist = GsonTools.getList(listArr, QuestionVo.class);
                                        // An empty first page means the expert has no questions at
                                        // all, so pulling is turned off and the footer is shown;
                                        // an empty later page means the end of the list has been
                                        // reached.
                                        if (newlist == null || newlist.size() == 0) {
                                            if (pageNum == 1) {
                                                list_view.setIsPullEnable(false);
                                                initFooter();
                                            } else {
                                                list_view.changeComplatefooterViewState();
                                            }
                                        } else {
                                            // Appends the page, redraws the list and moves on to
                                            // the next page number.
                                            dlist.addAll(newlist);
                                            expertAnswerAdapter.notifyDataSetChanged();
                                            pageNum++;
                                            list_view.hideFooterView();

                                        }

                                    }
                                    if (dataJson.has("count")){
                                       String count_num = dataJson.getString("count");
                                        // A count of "12" is shown as "( 12条 )".
                                        ask_unm_txt.setText("( "+count_num+"条 )");
                                    }
                                    if(dataJson.has("can_ask")){
                                        String can_ask = dataJson.getString("can_ask");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            activity.toast(vo.getMessage());
                            // Hides the loading footer when the server reports an error, as
                            // doFailed does for a failed request.
                            list_view.hideFooterView();
                        }
                    }

                    @Override
                    public void doFailed() {
                        list_view.hideFooterView();
                    }
                });
    }

    /**
     * Asks the server for a listen order for mQuestionId; the returned "id" is passed to the
     * payment screen together with the question's price.
     */
    public void PayAudit() {
        PostParams params = new PostParams();
        params.put("id", "" + mQuestionId);
        HttpUtils.postJSONObject(this.activity, "https://v2.app-server.example/v3/doctor/payaudit"
                , SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(this.activity) {

                    @Override
                    public void getResp(JSONObject result) {
                        RespVo vo = GsonTools.getVo(result.toString(), RespVo.class);
                        if (vo.isSuccess()) {

                            if (result.has("data")) {
                                try {
                                    JSONObject dataJson = result.getJSONObject("data");
                                    if (dataJson.has("id")) {
                                        String id = dataJson.getString("id");
                                        skip(PayTypeActivity.class, dlist.get(mPosition).getAudit(), "旁听", 2, id);
                                        // The dialog is closed only once an order id has come
                                        // back; if it is missing, the dialog stays open.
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
     * Reports the order number after payment; on success the response is logged and any error
     * message is shown as a toast.
     */
    public void changePayStatus(String orderid) {
        PostParams params = new PostParams();
        params.put("ordersn", "" + orderid);
        HttpUtils.postJSONObject(this.activity, "https://v2.app-server.example/v3/doctor/paystatus"
                , SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(this.activity) {

                    @Override
                    public void getResp(JSONObject result) {
                        RespVo vo = GsonTools.getVo(result.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            Log.d("======result=========", result.toString());

                            if (result.has("data")) {
                                try {
                                    JSONObject dataJson = result.getJSONObject("data");
                                    if (dataJson.has("id")) {
                                        String id = dataJson.getString("id");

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
     * Marks the row chosen via the pay dialog as paid straight away, then reports the order to the
     * server.
     */
    public void onEventMainThread(PayMethod.dePayEvent event) {
        dlist.get(mPosition).setHas_pay("1");
        expertAnswerAdapter.notifyDataSetChanged();
        changePayStatus(event.getOrder());
    }

    /**
     * Payment made from the question detail screen marks the row that was last opened from this
     * list.
     */
    public void onEventMainThread(PayMethod.hasPayEvent event) {
        dlist.get(clikPosition).setHas_pay("1");
        expertAnswerAdapter.notifyDataSetChanged();
    }
}
