/*
 * Lets the user set a head measurement for one day on a horizontal ruler and post it. initBusiness
 * reads the current value and the day from extras "0" and "1" and converts the value to tenths for
 * the ruler. The ruler's scroll listener writes position/10 into tv_head, and save sends that text
 * with empty height and weight. The ruler's width is given in onWindowFocusChanged, once the
 * layout has a measured width.
 */
package com.cyvaza.bbcat.activity.bracelet;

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

/**
 * * 修改头围
 */

public class ModifyHeadActivity extends SimpleActivity{


    /**
     * Decimal text such as "45.5"; Float.valueOf below throws if it is not numeric.
     */
    String value = "";
    String date = "";
    int defaultValue = 0;

    @ViewInject(R.id.tv_head)
    private TextView tv_head;
    @ViewInject(R.id.ruler_head)
    private HorizontalRulerView ruler_head;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.layout)
    private RelativeLayout layout;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_modify_head;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("修改头围").back();
        value = (String) getVo("0");
        date = (String) getVo("1");

        tv_date.setText(date);

        // Ruler positions count tenths: "45.5" becomes 455.
        defaultValue = (int) (Float.valueOf(value) * 10);
        ruler_head.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
            @Override
            public void onScroll(int position) {
                // Turns a position back into a decimal, e.g. 455 shows "45.5".
                tv_head.setText((position / 10.0f) + "");
            }
        });
        ruler_head.setDefaultValue(defaultValue);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitWeight();
            }
        });
    }

    /**
     * 提交数据
     */
    private void commitWeight() {
        // Position 0 formats as "0.0"; that exact text blocks the save with a message and sends no
        // request.
        if ("0.0".equals(tv_head.getText().toString())) {
            activity.toast("请填写宝宝身高！");
            return;
        }
        // Both the success and failure callbacks dismiss this dialog.
        showDialog();

        PostParams params = new PostParams();
        params.put("day", date);
        // Height and weight go as empty strings, so this request carries only the head value for
        // that day.
        params.put("height", "");
        params.put("weight", "");
        params.put("head", tv_head.getText().toString());

        HttpUtils.postJSONObject(activity, "http://v2.app-server.example/api/Band/babyBodyLog", SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity){

                    @Override
                    public void getResp(JSONObject jsonObject) {
                        dismissDialog();

                        RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);

                        if(respVo.isSuccess()){
                            // Closes on success; on a server-side failure the screen stays open
                            // with the server's message.
                            finish();
                        }else{
                            activity.toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                        toast("提交资料失败");
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gaining or losing, and passes the container's current width
        // each time.
        ruler_head.initView(layout.getWidth());
    }
}
