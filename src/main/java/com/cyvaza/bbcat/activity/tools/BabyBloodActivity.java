/*
 * Lets the user pick one of four blood groups for each parent, posts the pair to a server endpoint
 * and shows the returned baby blood group. initBusiness sets the title and makes this activity the
 * click handler for the eight group options, submit and recalculate. onClick keeps one highlighted
 * option per parent and updates two parallel fields for that parent. Submit runs commitData, whose
 * success callback hides the selection panel ll_blood1 and shows the result panel ll_blood2;
 * recalculate swaps them back without clearing the chosen groups.
 */
package com.cyvaza.bbcat.activity.tools;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.BabyBloodVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONObject;

/**
 * 宝宝血型推算
 */
public class BabyBloodActivity extends SimpleActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_fatherblood1)
    private TextView tv_fatherblood1;
    @ViewInject(R.id.tv_fatherblood2)
    private TextView tv_fatherblood2;
    @ViewInject(R.id.tv_fatherblood3)
    private TextView tv_fatherblood3;
    @ViewInject(R.id.tv_fatherblood4)
    private TextView tv_fatherblood4;
    @ViewInject(R.id.tv_momblood1)
    private TextView tv_momblood1;
    @ViewInject(R.id.tv_momblood2)
    private TextView tv_momblood2;
    @ViewInject(R.id.tv_momblood3)
    private TextView tv_momblood3;
    @ViewInject(R.id.tv_momblood4)
    private TextView tv_momblood4;
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;

    @ViewInject(R.id.tv_dad)
    private TextView tv_dad;
    @ViewInject(R.id.tv_mom)
    private TextView tv_mom;
    @ViewInject(R.id.tv_baby)
    private TextView tv_baby;

    @ViewInject(R.id.ll_blood1)
    private LinearLayout ll_blood1;
    @ViewInject(R.id.ll_blood2)
    private LinearLayout ll_blood2;
    @ViewInject(R.id.tv_recalculate)
    private TextView tv_recalculate;

    //爸爸||妈妈血型
    private String dadBlood = "a", momBlood = "a";
    //爸爸||妈妈血型
    private String dadBlood2 = "A", momBlood2 = "A";

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("宝宝血型").back();
        initView();
    }

    /**
     * All ten clickable views share onClick, which tells them apart by view id.
     */
    private void initView() {
        tv_fatherblood1.setOnClickListener(this);
        tv_fatherblood2.setOnClickListener(this);
        tv_fatherblood3.setOnClickListener(this);
        tv_fatherblood4.setOnClickListener(this);
        tv_momblood1.setOnClickListener(this);
        tv_momblood2.setOnClickListener(this);
        tv_momblood3.setOnClickListener(this);
        tv_momblood4.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
        tv_recalculate.setOnClickListener(this);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_baby_blood;
    }

    /**
     * Clears the background and restores black text on all four father options. Each onClick case
     * calls it first, so only the option highlighted afterwards stays marked; calling it after the
     * highlight would wipe that highlight too.
     */
    private void setFatherTvBg() {
        tv_fatherblood1.setBackground(null);
        tv_fatherblood2.setBackground(null);
        tv_fatherblood3.setBackground(null);
        tv_fatherblood4.setBackground(null);

        tv_fatherblood1.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_fatherblood2.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_fatherblood3.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_fatherblood4.setTextColor(ContextCompat.getColor(activity, R.color.black));
    }

    /**
     * Same reset as setFatherTvBg for the four mother options. The two groups are reset
     * independently, so choosing the mother's group leaves the father's highlight in place.
     */
    private void setMomTvBg() {
        tv_momblood1.setBackground(null);
        tv_momblood2.setBackground(null);
        tv_momblood3.setBackground(null);
        tv_momblood4.setBackground(null);

        tv_momblood1.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_momblood2.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_momblood3.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_momblood4.setTextColor(ContextCompat.getColor(activity, R.color.black));
    }

    @Override
    public void onClick(View v) {
        // Each option case resets its group, gives the tapped view the red rounded shape and white
        // text, then records the group. For example, tapping tv_fatherblood4 sets dadBlood to ab
        // and dadBlood2 to AB.
        switch (v.getId()) {
            case R.id.tv_fatherblood1:
                setFatherTvBg();
                tv_fatherblood1.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_fatherblood1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                dadBlood = "a";
                dadBlood2 = "A";
                break;
            case R.id.tv_fatherblood2:
                setFatherTvBg();
                tv_fatherblood2.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_fatherblood2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                dadBlood = "b";
                dadBlood2 = "B";
                break;
            case R.id.tv_fatherblood3:
                setFatherTvBg();
                tv_fatherblood3.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_fatherblood3.setTextColor(ContextCompat.getColor(activity, R.color.white));
                dadBlood = "o";
                dadBlood2 = "O";
                break;
            case R.id.tv_fatherblood4:
                setFatherTvBg();
                tv_fatherblood4.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_fatherblood4.setTextColor(ContextCompat.getColor(activity, R.color.white));
                dadBlood = "ab";
                dadBlood2 = "AB";
                break;
            case R.id.tv_momblood1:
                setMomTvBg();
                tv_momblood1.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_momblood1.setTextColor(ContextCompat.getColor(activity, R.color.white));
                momBlood = "a";
                momBlood2 = "A";
                break;
            case R.id.tv_momblood2:
                setMomTvBg();
                tv_momblood2.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_momblood2.setTextColor(ContextCompat.getColor(activity, R.color.white));
                momBlood = "b";
                momBlood2 = "B";
                break;
            case R.id.tv_momblood3:
                setMomTvBg();
                tv_momblood3.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_momblood3.setTextColor(ContextCompat.getColor(activity, R.color.white));
                momBlood = "o";
                momBlood2 = "O";
                break;
            case R.id.tv_momblood4:
                setMomTvBg();
                tv_momblood4.setBackgroundResource(R.drawable.shape_corner_solid_new_red_big);
                tv_momblood4.setTextColor(ContextCompat.getColor(activity, R.color.white));
                momBlood = "ab";
                momBlood2 = "AB";
                break;
            case R.id.tv_commit:
                commitData();
                break;
            // Only toggles the panels back. The previous selections and highlights remain, so
            // submitting again sends the same pair unless the user taps new options.
            case R.id.tv_recalculate:
                ll_blood1.setVisibility(View.VISIBLE);
                ll_blood2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the loading dialog, then posts the two lowercase codes. Both callbacks dismiss the
     * dialog before anything else, so it does not stay open after a reply or a failure.
     */
    private void commitData() {
        ((SimpleActivity) activity).showDialog();
        PostParams params = new PostParams();
        params.put("dad", dadBlood);
        params.put("mom", momBlood);
        HttpUtils.postJSONObject(activity, "http://v2.appserver.example/api/news/blood", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                ((SimpleActivity) activity).dismissDialog();
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                // On success the baby group is the message of the BabyBloodVo parsed from the
                // response data. The parent labels are built locally from the uppercase fields
                // rather than from the response.
                if (vo.isSuccess()) {
                    BabyBloodVo data = vo.getData(activity, object, BabyBloodVo.class);
                    ll_blood1.setVisibility(View.GONE);
                    ll_blood2.setVisibility(View.VISIBLE);
                    tv_dad.setText("爸爸血型：" + dadBlood2);
                    tv_mom.setText("妈妈血型：" + momBlood2);
                    tv_baby.setText("宝宝血型：" + data.getMessage());
                } else {
                    // On a non-success reply the panels stay as they were and the server's message
                    // is shown as a toast.
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                ((SimpleActivity) activity).dismissDialog();
                // A failed request leaves the selection panel visible and shows a generic failure
                // toast.
                activity.toast("提交失败");
            }
        });
    }
}
