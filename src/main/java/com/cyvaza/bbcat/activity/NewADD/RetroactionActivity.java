/*
 * Shows a feedback form whose model, Android release and app version fields are prefilled from the
 * device and can be refreshed by tapping their labels. The upload button checks the three device
 * fields and then the description, toasting the first empty one. If all four are filled, it posts
 * them with the user id and phone read from the "sp_bbcat" preferences. A server-confirmed success
 * toasts and closes the screen; a rejected reply or a network failure only toasts, so the form
 * stays filled for another try.
 */
package com.cyvaza.bbcat.activity.NewADD;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.Utils;

import org.json.JSONObject;

public class RetroactionActivity extends SimpleActivity {

    @ViewInject(R.id.tv_bar_title)
    TextView tv_bar_title;
    @ViewInject(R.id.tv_upload)
    TextView tv_upload;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_phoneType)
    TextView tv_phoneType;
    @ViewInject(R.id.tv_AndroidVersion)
    TextView tv_AndroidVersion;
    @ViewInject(R.id.tv_appVersion)
    TextView tv_appVersion;
    @ViewInject(R.id.tv_phoneType2)
    TextView tv_phoneType2;
    @ViewInject(R.id.tv_AndroidVersion2)
    TextView tv_AndroidVersion2;
    @ViewInject(R.id.tv_appVersion2)
    TextView tv_appVersion2;
    @ViewInject(R.id.et_desc)
    EditText et_desc;


    /**
     * Left empty: all of this screen's setup lives in onCreate instead.
     */
    @Override
    public void initBusiness() {
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_retroaction;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before any view access, since the view fields below are read right after it and
        // nothing in this class assigns them.
        super.onCreate(savedInstanceState);
        tv_bar_title.setText("问题反馈");
        //上传用户反馈
        tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in screen order and stop at the first empty field, so with both model
                // and description blank only the model message appears; a field holding only
                // spaces has non-zero length and passes.
                if (tv_phoneType2.getText()==null||tv_phoneType2.getText().toString()==""||tv_phoneType2.getText().toString().length()==0){
                    toast("手机型号不能为空");
                }else if (tv_AndroidVersion2.getText()==null||tv_AndroidVersion2.getText().toString()==""||tv_AndroidVersion2.getText().toString().length()==0){
                    toast("安卓系统版本号不能为空");
                }else if (tv_appVersion2.getText()==null||tv_appVersion2.getText().toString()==""||tv_appVersion2.getText().toString().length()==0){
                    toast("app版本号不能为空");
                }else if (et_desc.getText()==null||et_desc.getText().toString()==""||et_desc.getText().toString().length()==0){
                    toast("问题具体描述不能为空");
                }else {
                    // Arguments follow the four-argument signature (description, app version,
                    // model, Android version), not the on-screen order, so the values as the user
                    // may have edited them are what gets sent.
                    postErrorLog(et_desc.getText().toString(),tv_appVersion2.getText().toString(),tv_phoneType2.getText().toString(),tv_AndroidVersion2.getText().toString());
                }
            }
        });
        //返回键
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //默认获取手机型号
        tv_phoneType2.setText(android.os.Build.MODEL);
        //默认获取安卓系统版本
        tv_AndroidVersion2.setText(android.os.Build.VERSION.RELEASE);
        //默认获取app版本号
        tv_appVersion2.setText(Utils.getLocalVersionName(activity));

        // Re-reads Build.MODEL, overwriting anything typed into the field; if the device reports
        // an empty value the toast asks the user to enter it by hand.
        tv_phoneType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_phoneType2.setText(android.os.Build.MODEL);
                if (TextUtils.isEmpty(tv_phoneType2.getText())){
                    toast("权限原因获取失败，请手动输入");
                }
            }
        });

        // Same refresh-and-check pattern for the Android release string.
        tv_AndroidVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_AndroidVersion2.setText(android.os.Build.VERSION.RELEASE);
                if (TextUtils.isEmpty(tv_AndroidVersion2.getText())){
                    toast("权限原因获取失败，请手动输入");
                }
            }
        });
        // Same pattern for the app version name from Utils.getLocalVersionName; an empty result
        // triggers the manual-entry toast.
        tv_appVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_appVersion2.setText(Utils.getLocalVersionName(activity));
                if (TextUtils.isEmpty(tv_appVersion2.getText())){
                    toast("权限原因获取失败，请手动输入");
                }
            }
        });
    }


    /**
     * 接口参数：uuid,phone,info（描述），model（android手机型号）,android_version（安卓系统版本）,app_version（app版本号）
     */
    private void postErrorLog(String des) {
        // The uid and phone come from preferences written elsewhere; the form does not ask for
        // them.
        SpUtil spUtil=new SpUtil(activity,"sp_bbcat");
        PostParams params = new PostParams();
        params.put("uuid", spUtil.getStringValue("bbcat_uid"));
        params.put("phone", spUtil.getStringValue("bbcat_phone"));
        params.put("model", android.os.Build.MODEL);
        params.put("android_version",  android.os.Build.VERSION.RELEASE);
        params.put("app_version", Utils.getLocalVersionName(activity));
        params.put("info", des);
        // Unlike the four-argument overload, this sends the device values directly and ignores any
        // edits in the form fields.
        HttpUtils.postJSONObject(activity, "http://v2.app-backend.example/api/server/ErrorLog", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                RespVo vo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (!vo.isSuccess()) {
                    toast("提交成功");
                }
            }

            @Override
            public void doFailed() {
                toast("提交失败");
            }
        });

    }

    /**
     * Builds the same parameter set as the one-argument overload but from the caller's strings, so
     * manual corrections reach the server.
     */
    private void postErrorLog(String des,String app_Versions,String phoneXinghao,String app_XiTongVersions) {
        SpUtil spUtil=new SpUtil(activity,"sp_bbcat");
        PostParams params = new PostParams();
        params.put("uuid", spUtil.getStringValue("bbcat_uid"));
        params.put("phone", spUtil.getStringValue("bbcat_phone"));
        params.put("model", phoneXinghao);
        params.put("android_version",  app_XiTongVersions);
        params.put("app_version", app_Versions);
        params.put("info", des);
        HttpUtils.postJSONObject(activity, "http://v2.app-backend.example/api/server/ErrorLog", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                RespVo vo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                // Only a server-confirmed success closes the screen; a reply flagged unsuccessful
                // gets its own toast, separate from doFailed, which covers requests that produced
                // no usable reply.
                if (vo.isSuccess()) {
                    toast("提交成功");
                    finish();
                }else {
                    toast("已向服务器发送请求，但提交失败");
                }
            }

            @Override
            public void doFailed() {
                toast("提交失败");
            }
        });

    }

}
