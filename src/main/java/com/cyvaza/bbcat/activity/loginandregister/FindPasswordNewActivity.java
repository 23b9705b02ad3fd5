/*
 * Runs the first step of password recovery. The phone field is prefilled from the intent extra
 * "0". A code request stores the returned vid and starts the 60-second lock on the send link. The
 * next button checks the code with the server, and on success opens FindPasswordStepTwoActivity
 * with the phone, code and vid. The activity registers with EventBus in initBusiness and
 * unregisters in onDestroy, and it finishes itself when a RegisterStep1Activity.FinishEvent
 * arrives in between.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.VerifyBean;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.json.JSONObject;

public class FindPasswordNewActivity extends SimpleActivity {
    @ViewInject(R.id.login_aacount)
    private EditText login_aacount;
    @ViewInject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @ViewInject(R.id.btn_register)
    private TextView btn_register;
    @ViewInject(R.id.login_code)
    private EditText login_code;
    @ViewInject(R.id.login_password)
    private EditText login_password;
    @ViewInject(R.id.repassword)
    private EditText repassword;

    /**
     * Runs 60 s and ticks every second. It is started only by a successful code request and is
     * cancelled in onDestroy.
     */
    TimeCount time = new TimeCount(60000, 1000);
    /**
     * Stays empty until a code request succeeds. If the user presses next without requesting a
     * code, this empty value is sent.
     */
    private String vid = "";

    @Override
    public void initBusiness() {
        // This registration must be paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        new TitleBar(activity).setTitle("找回密码").back();
        // 预填传入的手机号
        String phone = getIntent().getStringExtra("0");
        login_aacount.setText(phone);
        tv_sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: the trimmed input must be exactly 11 characters.
                if (Utils.isEmpty(login_aacount.getText().toString().trim())
                        || login_aacount.getText().toString().trim().length() != 11) {
                    activity.toast("请输入正确的手机号");
                    return;
                }

                showDialog();
                PostParams params = new PostParams();
                params.put("from", "req");
                params.put("mobile", login_aacount.getText().toString().trim());
                HttpUtils.postJSONObject(activity, "https://v2.app.example/api/sms/GetVerifyCode", params, new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObj) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(jsonObj.toString(), RespVo.class);
                        if (respVo.isSuccess()) {
                            VerifyBean data = respVo.getData(activity, jsonObj, VerifyBean.class);
                            vid = data.getVid();
                            // The countdown starts directly in the response callback, with no
                            // handler involved.
                            time.start();
                            toast("验证码已发送");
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
        // Validates the phone and then the code, and stops at the first failure. No password is
        // read on this screen.
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(login_aacount.getText().toString().trim())
                        || login_aacount.getText().toString().trim().length() != 11) {
                    activity.toast("请输入正确的手机号");
                    return;
                }
                if (Utils.isEmpty(login_code.getText().toString().trim())) {
                    activity.toast("验证码不能为空");
                    return;
                }
                PostParams params = new PostParams();
                params.put("mobile", login_aacount.getText().toString().trim());
                params.put("vid", vid);
                params.put("verifyCode", login_code.getText().toString().trim());
                showDialog();
                HttpUtils.postJSONObject(FindPasswordNewActivity.this, "https://v2.app.example/api/user/checkVerify", params, new RespJSONObjectListener(FindPasswordNewActivity.this) {
                    @Override
                    public void getResp(JSONObject jsonObj) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(jsonObj.toString(), RespVo.class);
                        if (respVo.isSuccess()) {
                            // The phone and code are read from the fields again when the response
                            // arrives, so edits made while waiting are what get passed on. The
                            // array order is phone, code, vid.
                            skip(FindPasswordStepTwoActivity.class, new Serializable[]{login_aacount.getText().toString().trim(), login_code.getText().toString().trim(), vid});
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

    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps EventBus from delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        time.cancel();
        super.onDestroy();
    }

    /**
     * EventBus calls methods with this name on the main thread for each FinishEvent posted while
     * this activity is registered.
     */
    public void onEventMainThread(RegisterStep1Activity.FinishEvent ev) {
        finish();
    }


    /**
     * While running it disables the send link, greys it and shows the remaining seconds, truncated
     * so that 59,400 ms shows as "59s". When it finishes it restores the red prompt and makes the
     * link clickable again.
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
            tv_sendcode.setText((millisUntilFinished / 1000) + "s");
        }
    }


    public int setLayoutResID() {

        return R.layout.activity_findpassword;
    }
}
