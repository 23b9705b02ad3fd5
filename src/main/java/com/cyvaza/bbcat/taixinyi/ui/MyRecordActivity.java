/*
 * Fetches three counters in one POST and shows them: consultations asked, consultations without an
 * answer, and saved test records. Two rows open the detail screens: MyConsultingActivity for
 * consultations and TestHistoryActivity for records. The counters start as empty strings and are
 * overwritten only by the keys present in a successful response, after which RefreshUi writes all
 * three to their text views.
 */
package com.cyvaza.bbcat.taixinyi.ui;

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
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecordActivity extends SimpleActivity {

    @ViewInject(R.id.zx_record)
    private TextView zx_record;
    @ViewInject(R.id.jl_record)
    private TextView jl_record;
    @ViewInject(R.id.ask_num)
    private TextView ask_num;
    @ViewInject(R.id.zx_layout)
    private RelativeLayout zx_layout;
    @ViewInject(R.id.jilv_layout)
    private RelativeLayout jilv_layout;
    /**
     * The counts are kept exactly as the server sends them, as strings. They stay empty until a
     * response supplies them.
     */
    private String Zx_Num = "";
    private String no_answer = "";
    private String history_num = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_my_record;
    }

    @Override
    public void initBusiness() {
        initUi();
        showDialog();
        GetMyRecord();
    }

    public void initUi(){
        TitleBar titleBar = new TitleBar(activity);
        titleBar.setTitle("我的记录").back();
        zx_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(MyConsultingActivity.class);
            }
        });
        jilv_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(TestHistoryActivity.class);
            }
        });
    }

    public void RefreshUi(){
        // Each value is padded with one space on each side, so an empty count shows as two spaces.
        zx_record.setText(" "+Zx_Num+" ");
        ask_num.setText(" "+no_answer+" ");
        jl_record.setText(" "+history_num+" ");
    }

    public void GetMyRecord(){
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity, "http://v2.service.example/api/babyheart/myrecord", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if(vo.isSuccess()){
                    try {
                        // Every level is optional. A missing "data", "question", "record" or "num"
                        // key leaves that field at its previous value, which is empty on first
                        // load.
                        if(obj.has("data")){
                            JSONObject object = obj.getJSONObject("data");
                            if(object.has("question")){
                                JSONObject jsonObject = object.getJSONObject("question");
                                if(jsonObject.has("num"))
                                    Zx_Num = jsonObject.getString("num");
                                if(jsonObject.has("no_answer"))
                                    no_answer = jsonObject.getString("no_answer");
                            }
                            if(object.has("record")){
                                JSONObject jsonObject = object.getJSONObject("record");
                                if(jsonObject.has("num"))
                                    history_num = jsonObject.getString("num");
                            }
                        }
                        // Runs on any successful response, even one without "data", rewriting the
                        // text views from the current fields.
                        RefreshUi();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void doFailed() {
                // On failure only the dialog is closed; the text views keep their layout contents.
                dismissDialog();
            }
        });
    }
}
