/*
 * Lets the user change one recorded weight and send it to the server. initBusiness reads the
 * starting weight and date, scales the weight into tenths for the HorizontalRulerView and shows
 * every ruler position in tv_weight as a decimal. The save button calls commitWeight, which sends
 * the label text rather than the ruler value, so tv_weight links scrolling and saving.
 */
package com.cyvaza.bbcat.activity.tools;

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
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.HorizontalRulerView;
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONObject;

public class ModifyWeightActivity extends SimpleActivity{
    @ViewInject(R.id.layout)
    private RelativeLayout layout;

    @ViewInject(R.id.tv_weight)
    private TextView tv_weight;

    @ViewInject(R.id.tv_date)
    private TextView tv_date;

    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;

    @ViewInject(R.id.tv_save)
    private TextView tv_save;

    @ViewInject(R.id.ruler_weight)
    private HorizontalRulerView ruler_weight;


    /**
     * Both arrive as strings from getVo. value must parse as a float, or the Float.valueOf call
     * below throws.
     */
    String value = "";
    String date = "";
    int defaultValue = 0;

    @Override
    public void initBusiness() {

        new TitleBar(activity).setTitle("修改体重").back();

        this.value = (String)getVo("0");
        this.date = (String)getVo("1");
        this.tv_date.setText(date);
        // The ruler counts in tenths and the cast truncates, so "7.35" gives 73.5 and then 73, and
        // the ruler starts at 7.3.
        defaultValue = (int)(Float.valueOf(value) * 10);
        this.ruler_weight.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
            @Override
            public void onScroll(int value) {
                // Converts tenths back for display, so 73 becomes 73/10f = 7.3, shown as "7.3".
                ModifyWeightActivity.this.tv_weight.setText((value/10f) +"");
            }
        });
        // The listener is attached before this call, so any scroll callback that the default
        // triggers already updates tv_weight.
        ruler_weight.setDefaultValue(defaultValue);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitWeight();
            }
        });
    }

    private void commitWeight(){
        // Position 0 is written as "0.0" by the scroll listener, so this string comparison is what
        // refuses a zero weight before any request is sent.
        if("0.0".equals(tv_weight.getText().toString())){
            activity.toast("请填写宝宝体重！");
            return;
        }
        showDialog();
        PostParams params =  new PostParams();
        params.put("day", this.date);
        // Only day and weight carry values; height and head are sent empty.
        params.put("height", "");

        params.put("weight", this.tv_weight.getText().toString());
        params.put("head", "");

        HttpUtils.postJSONObject(activity, "http://v2.service.example/api/Band/babyBodyLog",SimpleUtils.buildUrl(activity,params),
                new RespJSONObjectListener(activity) {

                    @Override
                    public void getResp(JSONObject object) {
                        dismissDialog();
                        RespVo vo = GsonTools.getVo(object.toString(),RespVo.class);
                        // The screen closes only when the reply reports success. Otherwise it
                        // stays open and shows the server's message.
                        if (vo.isSuccess()){
                            finish();
                        }else {
                            activity.toast(vo.getMessage());
                        }
                    } @Override
                    public void doFailed() {
                        toast("提交资料失败");
                        dismissDialog();
                    }});
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout has no width until it has been measured, so the ruler is set up here. This
        // runs on every focus change, so initView runs again each time.
        this.ruler_weight.initView(layout.getWidth());
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_modify_weight;
    }
}
