/*
 * Runs either the first step of registration or a phone-number change, chosen by the "isChange"
 * intent extra. Tapping the send-code view checks the number and requests an SMS code, then keeps
 * the returned vid. A Handler message starts a 60-second countdown that blocks resending. The main
 * button checks the number and code, then posts mobile, vid and verifyCode. In change mode it
 * returns the new number to the caller with result code 11. In registration mode it opens
 * RegisterStepTwoActivity once the code is accepted. A FinishEvent posted on the EventBus closes
 * this screen.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RegisterNewActivity extends SimpleActivity {

    @ViewInject(R.id.login_aacount)
    private EditText login_aacount;
    @ViewInject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @ViewInject(R.id.login_code)
    private EditText login_code;
    @ViewInject(R.id.login_password)
    private EditText login_password;
    @ViewInject(R.id.repassword)
    private EditText repassword;
    @ViewInject(R.id.btn_register)
    private TextView btn_register;


    /**
     * Runs for 60 seconds with 1-second ticks. It is started only after the code request succeeds,
     * and cancelled in onDestroy.
     */
    TimeCount time = new TimeCount(60000, 1000);
    /**
     * The vid stays empty until a code request succeeds. Both submit paths send it, so submitting
     * before requesting a code sends an empty vid.
     */
    private String vid = "";

    /**
     * A Handler built with no Looper runs on the thread that creates the activity. Starting the
     * timer through it keeps the countdown's view updates on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                toast("验证码已发送");
                time.start();
            }
        }
    };
    private boolean isChangePhone;
    private String title;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_register;
    }

    @Override
    public void initBusiness() {
        EventBus.getDefault().register(this);
        // Without the extra the screen defaults to registration mode.
        isChangePhone = getIntent().getBooleanExtra("isChange", false);
        if (isChangePhone) {
            title = "更换手机";
            btn_register.setText("确认");
        } else {
            title = "注册";
            btn_register.setText("下一步");
        }
        new TitleBar(activity).setTitle(title).back();

        tv_sendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is accepted only if it is exactly 11 characters after trimming. Any
                // other length stops here, and no request or dialog follows.
                if (Utils.isEmpty(login_aacount.getText().toString().trim()) || login_aacount.getText().toString().trim().length() != 11) {
                    activity.toast("请输入正确的手机号");
                    return;
                }
                showDialog();
                final PostParams params = new PostParams();
                // The request always sends "reg" as the source, in both registration and
                // phone-change mode.
                params.put("from", "reg");
                params.put("mobile", login_aacount.getText().toString().trim());
                HttpUtils.postJSONObject(activity, "http://v2.api.example/api/sms/GetVerifyCode", params, new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject response) {
                        dismissDialog();
                        RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            // The vid from the response is stored for the later verification
                            // request.
                            vid = vo.getData(activity, response, VerifyBean.class).getVid();
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            toast(vo.getMessage());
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

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChangePhone) {
                    changePhone();
                } else {
                    CheckedV();
                }
            }
        });

    }

    /**
     * Checks the same phone-number rule and requires a non-empty code, then posts them to
     * resetPhone. This request goes through SimpleUtils.buildUrl, while CheckedV posts its params
     * directly.
     */
    public void changePhone() {
        if (Utils.isEmpty(login_aacount.getText().toString().trim()) || login_aacount.getText().toString().trim().length() != 11) {
            activity.toast("请输入正确的手机号");
            return;
        }
        if (Utils.isEmpty(login_code.getText().toString().trim())) {
            activity.toast("验证码不能为空");
            return;
        }
        final PostParams params = new PostParams();
        params.put("mobile", login_aacount.getText().toString().trim());
        params.put("vid", vid);
        params.put("verifyCode", login_code.getText().toString().trim());
        showDialog();
        HttpUtils.postJSONObject(this, "http://v2.api.example/api/user/resetPhone", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(this) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {

                    Intent intent = new Intent();
                    intent.putExtra("phonenum", login_aacount.getText().toString().trim());
                    // The caller receives result code 11 and the new number in the "phonenum"
                    // extra.
                    setResult(11, intent);
                    finish();
                } else {
                    toast(vo.getMessage());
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
     * Used in registration mode. After the same input checks it asks the server to confirm the
     * code, and on success moves to the second step.
     */
    public void CheckedV() {
        if (Utils.isEmpty(login_aacount.getText().toString().trim()) || login_aacount.getText().toString().trim().length() != 11) {
            activity.toast("请输入正确的手机号");
            return;
        }
        if (Utils.isEmpty(login_code.getText().toString().trim())) {
            activity.toast("验证码不能为空");
            return;
        }

        final PostParams params = new PostParams();
        params.put("mobile", login_aacount.getText().toString().trim());
        params.put("vid", vid);
        params.put("verifyCode", login_code.getText().toString().trim());
        showDialog();
        HttpUtils.postJSONObject(this, "http://v2.api.example/api/user/checkVerify", params, new RespJSONObjectListener(this) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // Passes the trimmed phone number, the code as typed (untrimmed) and the vid
                    // to the next step.
                    skip(RegisterStepTwoActivity.class, login_aacount.getText().toString().trim(), login_code.getText().toString(), vid);
                } else {
                    toast(vo.getMessage());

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
     * Drives the send-code view: it shows the remaining seconds while counting down and restores
     * the prompt when time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_sendcode.setText("获取验证码");
            tv_sendcode.setTextColor(activity.getColorRes(R.color.main_color_red));
            tv_sendcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The view is made unclickable on every tick, so a new code cannot be requested until
            // onFinish makes it clickable again.
            tv_sendcode.setClickable(false);
            tv_sendcode.setTextColor(activity.getColorRes(R.color.color999));
            // Integer division shows whole seconds, so 42500 ms left is shown as "42s".
            tv_sendcode.setText(millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and cancelling the timer stop events and ticks from reaching this screen's
        // views after it is destroyed.
        EventBus.getDefault().unregister(this);
        time.cancel();
        super.onDestroy();
    }

    /**
     * EventBus delivers this on the main thread and closes this screen when the event is posted.
     */
    public void onEventMainThread(RegisterStep1Activity.FinishEvent event) {
        finish();
    }
}
