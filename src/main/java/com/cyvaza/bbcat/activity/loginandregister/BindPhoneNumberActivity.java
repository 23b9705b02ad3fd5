/*
 * Binds a phone number to the current account in two network steps. A code request posts the
 * mobile number and keeps the returned vid. The handler then shows a toast and starts a 60-second
 * countdown that locks the send link. Submitting posts the mobile number, vid, code and password,
 * plus the "from" and "uuid" intent extras, to the bind endpoint. A successful bind sets isBind,
 * stores the isbind flag, returns result 10 and finishes. Every other exit path calls
 * SimpleUtils.BindloginOut: the title-bar back arrow, the back key, and onDestroy while isBind is
 * still false.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.VerifyBean;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONObject;

/**
 * Describe: 绑定手机
 */

public class BindPhoneNumberActivity extends SimpleActivity {

    @ViewInject(R.id.login_aacount)
    private EditText login_aacount;
    @ViewInject(R.id.login_code)
    private EditText login_code;
    @ViewInject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @ViewInject(R.id.btn_register)
    private Button btn_register;
    @ViewInject(R.id.password_cbx)
    private CheckBox password_cbx;
    @ViewInject(R.id.login_password)
    private EditText login_password;

    /**
     * Runs for 60 s and ticks every second. It is started only after a code was sent, and
     * onDestroy cancels it.
     */
    TimeCount time = new TimeCount(60000, 1000);
    /**
     * Holds the vid from the last successful code request. If no code was requested,
     * judgeVerifyCode sends this empty string.
     */
    private String vid = "";
    /**
     * mUUID and mFrom are read from intent extras in initBusiness. They are null when an extra is
     * absent, and the bind request forwards them unchanged.
     */
    private String mUUID;
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("绑定手机").back(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the title-bar arrow logs the session out before closing, just as
                // the back key does.
                SimpleUtils.BindloginOut(activity);
                finish();
            }
        });
        mUUID = getIntent().getStringExtra("uuid");
        mFrom = getIntent().getStringExtra("from");
        tv_sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: the trimmed input must be exactly 11 characters.
                // Digits are not verified, so "1380013800a" passes.
                if (Utils.isEmpty(login_aacount.getText().toString().trim())
                        || login_aacount.getText().toString().trim().length() != 11) {
                    activity.toast("请输入正确的手机号");
                    return;
                }
                showDialog();
                PostParams params = new PostParams();
                params.put("from", "reg");
                params.put("mobile", login_aacount.getText().toString().trim());
                HttpUtils.postJSONObject(activity, "https://v2.app.example/api/sms/GetVerifyCode", params, new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObj) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(jsonObj.toString(), RespVo.class);
                        // On success the vid is saved for the later bind call. Message 0 is posted
                        // to the handler, which shows the toast and starts the countdown.
                        if (respVo.isSuccess()) {
                            VerifyBean data = respVo.getData(activity, jsonObj, VerifyBean.class);
                            vid = data.getVid();
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                        toast("链接服务器失败");
                    }
                });

            }
        });
        // Toggles the password between plain and masked display. setSelection puts the cursor back
        // at the end of the text after each switch.
        password_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    login_password.setSelection(login_password.getText().length());
                } else {
                    login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    login_password.setSelection(login_password.getText().length());
                }
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeVerifyCode();
            }
        });
    }

    /**
     * Checks the phone, then the code, then the password, in that order. The first failure shows a
     * toast and returns without any network call. All three values are trimmed, so leading or
     * trailing spaces in the password are not sent.
     */
    public void judgeVerifyCode() {
        if (Utils.isEmpty(login_aacount.getText().toString().trim())
                || login_aacount.getText().toString().trim().length() != 11) {
            activity.toast("请输入正确的手机号");
            return;
        }
        if (Utils.isEmpty(login_code.getText().toString().trim())) {
            activity.toast("验证码不能为空");
            return;
        }
        if (Utils.isEmpty(login_password.getText().toString().trim())) {
            activity.toast("请设置密码");
            return;
        }
        PostParams params = new PostParams();
        params.put("mobile", login_aacount.getText().toString().trim());
        params.put("vid", vid);
        params.put("verifyCode", login_code.getText().toString().trim());
        params.put("password", login_password.getText().toString().trim());
        params.put("from", mFrom);
        params.put("uuid", mUUID);
        showDialog();
        // Unlike the code request, these params go through SimpleUtils.buildUrl before being
        // posted.
        HttpUtils.postJSONObject(this, "https://v2.app.example/api/user/bandMobile", SimpleUtils.buildUrl(this, params), new RespJSONObjectListener(this) {
            @Override
            public void getResp(JSONObject jsonObj) {
                dismissDialog();
                RespVo RespVo = GsonTools.getVo(jsonObj.toString(), RespVo.class);
                if (RespVo.isSuccess()) {
                    // isBind must be set before finish, so that onDestroy skips the logout for a
                    // successful bind.
                    isBind = true;
                    new SpUtil(activity, "sp_bbcat").setValue("isbind", true);
                    // Result code 10 with an empty Intent tells the caller the bind succeeded.
                    setResult(10, new Intent());
                    finish();
                } else {
                    toast(RespVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                toast("链接服务器失败");
            }
        });


    }

    /**
     * Created during construction, so it handles messages on the main thread. Only what == 0 is
     * acted on; any other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                toast("验证码已发送");
                time.start();
            }
        }
    };

    /**
     * While running it disables the send link, greys it and shows the seconds left. When it
     * finishes it restores the red "获取验证码" text and makes the link clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            tv_sendcode.setText("获取验证码");
            tv_sendcode.setTextColor(activity.getColorRes(R.color.main_color_red));
            tv_sendcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            tv_sendcode.setClickable(false);
            tv_sendcode.setTextColor(activity.getColorRes(R.color.color999));
            // Integer division truncates, so 59,400 ms left displays as "59s".
            tv_sendcode.setText((millisUntilFinished / 1000) + "s");
        }
    }

    /**
     * Defaults to false and becomes true only after a successful bind response.
     */
    private boolean isBind;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key logs out and finishes, and the event still passes to super.onKeyDown
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SimpleUtils.BindloginOut(activity);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelled first, so no tick can touch the views after the activity is destroyed.
        time.cancel();
        super.onDestroy();
        // Any destruction without a successful bind logs out. This covers exits that bypass the
        // back arrow and the back key.
        if (!isBind) {
            SimpleUtils.BindloginOut(activity);
        }

    }

    public int setLayoutResID() {

        return R.layout.activity_bind_phone_number;
    }
}
