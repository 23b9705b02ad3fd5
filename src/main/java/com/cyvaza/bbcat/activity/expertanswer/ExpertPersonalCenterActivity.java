/*
 * Shows the signed-in expert's account summary and gives entry points to their question lists and
 * two rule pages. initBusiness wires the title-bar button and the three rows, then requests the
 * user info; the response fills the two amounts, the two counts and the description text.
 */
package com.cyvaza.bbcat.activity.expertanswer;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家 个人中心
 */
public class ExpertPersonalCenterActivity extends SimpleActivity {

    @ViewInject(R.id.my_question_layout)
    private RelativeLayout my_question_layout;
    @ViewInject(R.id.my_listen_layout)
    private RelativeLayout my_listen_layout;
    @ViewInject(R.id.user_agreement_layout)
    private RelativeLayout user_agreement_layout;
    @ViewInject(R.id.tv_arrival_account)
    private TextView tv_arrival_account;
    @ViewInject(R.id.tv_total_accout)
    private TextView tv_total_accout;
    @ViewInject(R.id.question_num)
    private TextView question_num;
    @ViewInject(R.id.aduit_num)
    private TextView aduit_num;
    @ViewInject(R.id.des_txt)
    private TextView des_txt;
    /**
     * Amounts as strings from the last user-info response.
     */
    private String arrival_account;
    private String total_account;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_expert_personal_center;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("个人信息").back().showShare(R.drawable.expert_des_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip(TitleWebViewActivity.class, "https://v2.app-server.example/home/index/rule/id/1", "使用说明");
            }
        });
        my_question_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows open MyQuestionActivity and differ only in the argument, 0 here and 1
                // below.
                skip(MyQuestionActivity.class,0);
            }
        });
        my_listen_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(MyQuestionActivity.class,1);
            }
        });
        user_agreement_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip(TitleWebViewActivity.class, "https://v2.app-server.example/home/index/rule/id/2", "用户协议");
            }
        });
        getUserinfo();
    }
    /**
     * Sends no parameters beyond what buildUrl adds, then fills the summary views from data.user.
     */
    public void getUserinfo() {
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(this.activity, "https://v2.app-server.example/api/doctor/userInfo"
                , SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(this.activity) {

                    @Override
                    public void getResp(JSONObject result) {
                        RespVo vo = GsonTools.getVo(result.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            if (result.has("data")) {
                                try {
                                    JSONObject dataJson = result.getJSONObject("data");
                                    if (dataJson.has("user")) {
                                        JSONObject userJson = dataJson.getJSONObject("user");
                                        // Each field is optional; a missing key leaves the view's
                                        // layout text unchanged. A total of "120.50" is shown as
                                        // "¥120.50".
                                        if (userJson.has("total_account")){
                                         total_account = userJson.getString("total_account");
                                            tv_total_accout.setText("¥"+total_account);
                                        }
                                        if (userJson.has("arrival_account")){
                                         arrival_account = userJson.getString("arrival_account");
                                            tv_arrival_account.setText("¥"+arrival_account);
                                        }
                                        if (userJson.has("questions")){
                                         String questions = userJson.getString("questions");
                                            // A count of "0" is not written, so the view keeps its
                                            // layout text; "3" is shown as "3".
                                            if (!questions.equals("0")){
                                                question_num.setText(questions);
                                            }
                                        }
                                        if (userJson.has("audit")){
                                         String audit = userJson.getString("audit");
                                            if (!audit.equals("0")){
                                                aduit_num.setText(audit);
                                            }
                                        }
                                        if (userJson.has("text")){
                                            String text = userJson.getString("text");
                                            des_txt.setText(text);
                                        }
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
}
