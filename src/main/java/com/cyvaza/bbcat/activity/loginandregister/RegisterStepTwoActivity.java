/*
 * Handles the second registration screen, where the user sets a password. The password and its
 * confirmation are checked, then posted along with the values getVo returns for keys "0", "1" and
 * "2" and the last known coordinates. On success the account is stored, the chat login starts, an
 * event is posted on the EventBus and the screen moves on to FillInfosFirstActivity. A one-shot
 * Baidu location request started in initBusiness fills lat and lng in the background, and
 * onDestroy relies on that client already existing.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.BbcatWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.LoginBean;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.hx.PreferenceManager;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RegisterStepTwoActivity extends SimpleActivity {

    @ViewInject(R.id.btn_register)
    private TextView btn_register;

    @ViewInject(R.id.tv_sendcode)
    private TextView tv_sendcode;
    @ViewInject(R.id.login_password)
    private EditText login_password;
    @ViewInject(R.id.repassword)
    private EditText repassword;
    @ViewInject(R.id.tv_xieyi)
    private TextView tv_xieyi;

    /**
     * Sixty-second countdown ticking once per second, driving the text and clickability of
     * tv_sendcode.
     */
    TimeCount time = new TimeCount(60 * 1000, 1000);

    private String vid = "";

    /**
     * These stay 0 until an accepted location fix arrives, so a registration sent before that
     * carries "0.0" for both.
     */
    private double lat = 0, lng = 0;

    /**
     * Kept as fields so onDestroy can unregister the listener and stop the same client.
     */
    private LocationClient mLocationClient;
    private MyLocationListener myListener;


    @Override
    public void initBusiness() {
        TitleBar titleBar = new TitleBar(activity);
        titleBar.setTitle("设置密码").back();

        // The location request starts before the button is wired, so the fix can arrive while the
        // user types.
        startBaiduLocation();
        btn_register.setOnClickListener(new View.OnClickListener() {
            // Accepts only a trimmed password of 6 to 11 characters, so "12345" is rejected and
            // "123456" passes; only length is tested here.
            @Override
            public void onClick(View v) {
                // 注册


                if (Utils.isEmpty(login_password.getText().toString().trim()) ||
                        login_password.getText().toString().trim().length() < 6 ||
                        login_password.getText().toString().trim().length() > 11) {
                    activity.toast("请输入6-11位字母数字符号组合的密码");
                    return;
                }

                // Both fields are compared after trimming, so "abc123 " and "abc123" count as
                // equal.
                if (!login_password.getText().toString().trim().equals(repassword.getText().toString().trim())) {
                    activity.toast("两次输入的密码不一致");
                    return;
                }

                PostParams postParams = new PostParams();
                // The mobile number is read with getVo("0"), the verification code with getVo("1")
                // and vid with getVo("2").
                postParams.put("mobile", (String) getVo("0"));
                postParams.put("vid", (String) getVo("2"));
                postParams.put("password", login_password.getText().toString().trim());
                postParams.put("verifyCode", (String) getVo("1"));
                postParams.put("lat", String.valueOf(lat));
                postParams.put("lng", String.valueOf(lng));

                // The progress dialog is dismissed in both getResp and doFailed, so it closes on
                // either outcome.
                showDialog();
                HttpUtils.postJSONObject(RegisterStepTwoActivity.this, "https://v2.app.example/api/user/reg", postParams, new RespJSONObjectListener(RegisterStepTwoActivity.this) {
                    @Override
                    public void getResp(JSONObject jsonObject) {
                        dismissDialog();
                        RespVo registResp = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                        // The screen changes only when isSuccess is true; otherwise the server's
                        // message is shown and the user can retry.
                        if (registResp.isSuccess()) {
                            LoginBean loginBean = registResp.getData(activity, jsonObject, LoginBean.class);
                            // The account is persisted first, then the chat login runs, then the
                            // event is posted, the next screen opens and this one finishes.
                            saveUser(activity, loginBean, (String) getVo("0"));

                            SimpleUtils.loginHx(activity.getApplicationContext());

                            // Posts a RegisterStep1Activity.FinishEvent on the default EventBus
                            // before leaving the flow.
                            EventBus.getDefault().post(new RegisterStep1Activity.FinishEvent());
                            activity.skip(FillInfosFirstActivity.class);
                            RegisterStepTwoActivity.this.finish();
                        } else {
                            toast(registResp.getMessage());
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

        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the protocol page in the app's web view activity.
                activity.skip(BbcatWebViewActivity.class, "http://v2.app.example/protocol.html");
            }
        });

    }

    /** Stores the signed-in account: the app's user, the session, the chat profile and the band's alarm limits. */
    static void saveUser(BaseActivity activity, LoginBean loginBean, String mobile) {
        ((BbcatApp) activity.getApplication()).setmUser(loginBean);
        // Every value below goes into the "sp_bbcat" preferences file.
        SpUtil spUtil = new SpUtil(activity, "sp_bbcat");
        spUtil.setValue("sex", loginBean.getUserInfo().getSex());
        spUtil.setValue("birthday", loginBean.getUserInfo().getBirthday());
        spUtil.setValue("baby_status", loginBean.getUserInfo().getBaby_status());
        spUtil.setValue("bbcat_token", loginBean.getToken());
        spUtil.setValue("bbcat_uid", loginBean.getUid());
        spUtil.setValue("bbcat_nickname", loginBean.getUserInfo().getNickname());
        spUtil.setValue("bbcat_username", loginBean.getUserInfo().getUsername());
        spUtil.setValue("bbcat_avatar", loginBean.getUserInfo().getAvatar());

        // The chat profile gets the avatar passed through SimpleUtils.getImageUrl, while
        // "bbcat_avatar" above keeps the raw value.
        PreferenceManager.getInstance().setCurrentUserAvatar(SimpleUtils.getImageUrl(loginBean.getUserInfo().getAvatar()));
        PreferenceManager.getInstance().setCurrentUserNick(loginBean.getUserInfo().getNickname());
        spUtil.setValue("bbcat_phone", mobile);
        // Quilt limits are stored under the notify1 keys and Faver limits under notify2.
        spUtil.setValue("bbcat_notify1_interval", loginBean.getStandard().getQuilt().getInterval());
        spUtil.setValue("bbcat_notify1_temp", loginBean.getStandard().getQuilt().getTemp());
        spUtil.setValue("bbcat_notify2_interval", loginBean.getStandard().getFaver().getInterval());
        spUtil.setValue("bbcat_notify2_temp", loginBean.getStandard().getFaver().getTemp());

        // The sport sleep limits are turned into strings by appending "" and stored under the
        // 5max/5min keys.
        spUtil.setValue("bbcat_notify_5max", loginBean.getStandard().getSport().getSleep_max() + "");
        spUtil.setValue("bbcat_notify_5min", loginBean.getStandard().getSport().getSleep_min() + "");
        spUtil.setValue("bbcat_5max_msg", loginBean.getStandard().getSport().getMax_notice());
        spUtil.setValue("bbcat_5min_msg", loginBean.getStandard().getSport().getMin_notice());

        // The sleep limits use the 3max/3min keys, in the same way as the sport limits.
        spUtil.setValue("bbcat_notify_3max", loginBean.getStandard().getSleep().getSleep_max() + "");
        spUtil.setValue("bbcat_notify_3min", loginBean.getStandard().getSleep().getSleep_min() + "");
        spUtil.setValue("bbcat_3max_msg", loginBean.getStandard().getSleep().getMax_notice());
        spUtil.setValue("bbcat_3min_msg", loginBean.getStandard().getSleep().getMin_notice());

        // Marks the stored account as bound once all the other values are written.
        spUtil.setValue("isbind", true);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_register_step2;
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered and the client stopped before the activity is torn down.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onDestroy();
    }


    /**
     * 启动百度定位
     */
    private void startBaiduLocation() {
        // 定位初始化
        mLocationClient = new LocationClient(activity.getApplicationContext());
        myListener = new MyLocationListener(mLocationClient);
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        // Requests bd09ll coordinates; a scan span of 0 asks for a single fix instead of periodic
        // updates.
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private class MyLocationListener implements BDLocationListener {

        LocationClient mLocationClient;

        public MyLocationListener(LocationClient mLocationClient) {
            this.mLocationClient = mLocationClient;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline fixes are accepted; any other type returns early and
            // leaves lat and lng unchanged.
            int locType = location.getLocType();
            if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                    && locType != BDLocation.TypeOffLineLocation) {
                return;
            }
            if (Utils.isEmpty(location.getLatitude() + "") || Utils.isEmpty(location.getLongitude() + "")) {
                return;
            }
            // The client is stopped once a fix is accepted, and the coordinates are then kept for
            // the registration request.
            mLocationClient.stop();
            lat = location.getLatitude();
            lng = location.getLongitude();
        }

    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the send-code label gets its text and red color back and
            // becomes clickable again.
            tv_sendcode.setText("获取验证码");
            tv_sendcode.setTextColor(getColor(R.color.main_color_red));
            tv_sendcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // On each tick the label is disabled and greyed; for example, 59000 ms remaining
            // divided by 1000 shows "59s".
            tv_sendcode.setClickable(false);
            tv_sendcode.setTextColor(getColor(R.color.color999));
            tv_sendcode.setText(millisUntilFinished / 1000 + "s");
        }

    }

}
