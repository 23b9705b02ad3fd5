/*
 * Lets the user set a new password as the second step of password recovery. Tapping the register
 * button checks the two password fields locally. It then posts them, together with the mobile
 * number, verification code and vid values read through getVo, to the findPassword endpoint,
 * showing a progress dialog until the reply arrives. A successful reply returns to the login
 * screen, and any other outcome is shown as a toast. TimeCount is a countdown that drives the
 * send-code label while it runs.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.content.Intent;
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
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONObject;

public class FindPasswordStepTwoActivity extends SimpleActivity{
    @ViewInject(R.id.login_password)
    private EditText login_password;
    @ViewInject(R.id.repassword)
    private EditText repassword;
    @ViewInject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @ViewInject(R.id.btn_register)
    private TextView btn_register;
    /**
     * Sixty seconds in total, ticking once per second; onTick truncates with integer division, so
     * 42,500 ms remaining shows as 42s.
     */
    TimeCount time = new TimeCount(60000, 1000);
    private String vid = "";
    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("找回密码").back();
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed password must be 6 to 11 characters long; a 5- or 12-character entry
                // stops here with a toast, and no request is sent.
                if(Utils.isEmpty(login_password.getText().toString().trim()) ||
                        login_password.getText().toString().trim().length() < 6 ||
                        login_password.getText().toString().trim().length() >11){
                    activity.toast("请输入6-11位字母数字符号组合的密码");
                    return;
                }
                // Both sides are trimmed, so extra leading or trailing spaces in either field do
                // not count as a mismatch.
                if(!login_password.getText().toString().trim().equals(repassword.getText().toString().trim())){
                    activity.toast("两次输入的密码不一致");
                    return;
                }
                PostParams postParams = new PostParams();
                // getVo keys "0", "1" and "2" are cast to String and supply mobile, verifyCode and
                // vid respectively.
                postParams.put("mobile", (String) getVo("0"));
                postParams.put("vid", (String) getVo("2"));
                postParams.put("password", login_password.getText().toString().trim());
                postParams.put("repassword", repassword.getText().toString().trim());
                postParams.put("verifyCode", (String) getVo("1"));
                // Both getResp and doFailed dismiss this dialog, so it closes whichever way the
                // request ends.
                showDialog();
                HttpUtils.postJSONObject(FindPasswordStepTwoActivity.this, "https://v2.petapp.example/api/user/findPassword", postParams,
                        new RespJSONObjectListener(FindPasswordStepTwoActivity.this) {
                            @Override
                            public void getResp(JSONObject object) {
                                dismissDialog();
                                RespVo respVo = GsonTools.getVo(object.toString(), RespVo.class);
                                if (respVo.isSuccess()) {
                                    Intent intent = new Intent(FindPasswordStepTwoActivity.this, LoginActivity.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in
                                    // the task is brought forward and the activities above it,
                                    // this one included, are finished. setFlags replaces any flags
                                    // already on the intent.
                                    intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    toast("修改成功，请重新登录");
                                } else {

                                    // A reply that reports failure shows the server's own message
                                    // rather than a fixed text.
                                    toast(respVo.getMessage());
                                }
                            }

                            @Override
                            public void doFailed() {
                                dismissDialog();
                                // Reached when no usable reply came back, as distinct from a reply
                                // whose success flag is false.
                                toast("链接服务器失败");
                            }
                        });
            }
        });
    }
    //60秒倒计时
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the label text, the red color and clickability, undoing what onTick set during
         * the countdown.
         */
        @Override
        public void onFinish() {
            tv_sendcode.setText("获取验证码");
            tv_sendcode.setTextColor(getColor(R.color.main_color_red));
            tv_sendcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the label unclickable and grey, so no new code can be requested
            // while the count runs.
            tv_sendcode.setClickable(false);
            tv_sendcode.setTextColor(getColor(R.color.color999));
            tv_sendcode.setText(millisUntilFinished / 1000 + "s");
        }
    }
    @Override
    public int setLayoutResID() {
        return R.layout.activity_findpassword_step2;
    }
}
