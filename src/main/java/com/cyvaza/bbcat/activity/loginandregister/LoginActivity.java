/*
 * Logs in with a mobile number and a password. login checks the input locally and posts it. On
 * success it hands the account from the reply, together with the number typed, to
 * RegisterStepTwoActivity.saveUser, then starts the chat login through SimpleUtils.loginHx and
 * closes. The register link and the forgotten-password link open their screens, the latter with
 * the number typed so far.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.LoginBean;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 登录: phone and password checked by the server; the answered account is stored as the session
 * the way registration stores it, and chat logs in. Links to registration and password reset.
 */
public class LoginActivity extends SimpleActivity {

    @ViewInject(R.id.login_aacount)
    private EditText login_aacount;
    @ViewInject(R.id.login_password)
    private EditText login_password;
    @ViewInject(R.id.btn_login)
    private TextView btn_login;
    @ViewInject(R.id.tv_register)
    private TextView tv_register;
    @ViewInject(R.id.tv_forget)
    private TextView tv_forget;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_login;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("登录").back();
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(RegisterNewActivity.class);
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current number, possibly empty, goes to the reset screen as its first extra.
                skip(FindPasswordNewActivity.class, login_aacount.getText().toString().trim());
            }
        });
    }

    private void login() {
        // Final so that the response callback can store the number as typed.
        final String mobile = login_aacount.getText().toString().trim();
        // Only the length is checked: any eleven characters pass, e.g. "13800000000" passes and
        // "1380000" is refused.
        if (Utils.isEmpty(mobile) || mobile.length() != 11) {
            toast("请输入正确的手机号");
            return;
        }
        if (Utils.isEmpty(login_password.getText().toString().trim())) {
            toast("请输入密码");
            return;
        }
        PostParams params = new PostParams();
        params.put("mobile", mobile);
        params.put("password", login_password.getText().toString().trim());
        // Shown only after both checks pass, so rejected input never opens the dialog.
        showDialog();
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/user/login", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                // Closed first, so it goes away both on success and on a refused login.
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // The session is stored before the chat login starts, and the chat login is
                    // given the application context rather than this screen.
                    RegisterStepTwoActivity.saveUser(activity, vo.getData(activity, response, LoginBean.class), mobile);
                    SimpleUtils.loginHx(activity.getApplicationContext());
                    toast("登录成功");
                    // Finishing returns to the screen that opened the login.
                    finish();
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                // This message appears only when the request itself fails, not when the server
                // refuses the login.
                toast("链接服务器失败");
            }
        });
    }
}
