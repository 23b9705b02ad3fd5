/*
 * Screen for editing one dated head measurement on a horizontal ruler and posting it to the
 * server. The value and date come in as the activity's values "0" and "1". The ruler reports
 * tenths and the label shows them as a decimal. Save posts the label's text with blank height and
 * weight and closes the screen on success.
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

public class ModifyHeadActivity extends SimpleActivity {
    @ViewInject(R.id.tv_head)
    private TextView tv_head;
    @ViewInject(R.id.ruler_head)
    private HorizontalRulerView ruler_head;
    @ViewInject(R.id.layout)
    private RelativeLayout layout;
    /**
     * Starting ruler position in tenths, taken from the value passed in.
     */
    int defaultValue = 0;
    @ViewInject(R.id.tv_cancel)
    private TextView tv_cancel;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;
    String value = "";
    String date = "";
    @ViewInject(R.id.tv_date)
    private TextView tv_date;

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("修改头围").back();
        // Both values are cast to String, so the caller must pass strings.
        value = (String) getVo("0");
        date = (String) getVo("1");
        tv_date.setText(date);
        // Converts to tenths and truncates, for example "50.5" gives 505; text that isn't a float
        // throws NumberFormatException.
        defaultValue = (int) (Float.valueOf(value) * 10);
        ruler_head.setOnScrollListener(new HorizontalRulerView.onScrollListener() {

            @Override
            public void onScroll(int scroll) {
                // The ruler reports tenths, so scroll 505 shows "50.5".
                tv_head.setText(scroll / 10.0f + "");

            }
        });
        // The listener is attached before the default is set, so any callback that setting the
        // default causes already reaches the label.
        ruler_head.setDefaultValue(defaultValue);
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

    private void commitWeight() {
        // A label reading "0.0" counts as no measurement and nothing is posted.
        if ("0.0".equals(tv_head.getText().toString())) {
            activity.toast("请填写宝宝头围！");
        } else {
            showDialog();
            PostParams params = new PostParams();
            params.put("day", date);
            // Only head is filled; height and weight go as empty strings with the date as "day".
            params.put("height", "");
            params.put("weight", "");
            params.put("head", tv_head.getText().toString() + "");
            HttpUtils
                    .postJSONObject(
                            activity,
                            "http://v2.app-api.example/api/Band/babyBodyLog",
                            SimpleUtils.buildUrl(activity, params),
                            new RespJSONObjectListener(activity) {
                                @Override
                                public void getResp(JSONObject respJSONObject) {
                                    dismissDialog();
                                    RespVo reqVo = GsonTools.getVo(
                                            respJSONObject.toString(),
                                            RespVo.class);
                                    // On success the screen closes; a server error keeps it open
                                    // and shows the server's message.
                                    if (reqVo.isSuccess()) {

                                        finish();

                                    } else {
                                        activity.toast(reqVo.getMessage());
                                    }
                                }

                                // On a network failure the dialog is dismissed and a toast is
                                // shown, and the screen stays open to retry.
                                @Override
                                public void doFailed() {
                                    toast("提交资料失败");
                                    dismissDialog();
                                }
                            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The ruler is sized from the layout's width, which is known only after layout, and this
        // runs again on each focus change.
        ruler_head.initView(layout.getWidth());
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_modify_head;
    }
}
