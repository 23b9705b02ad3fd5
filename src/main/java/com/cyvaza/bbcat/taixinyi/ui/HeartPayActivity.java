/*
 * Shows a package passed in from the previous screen, lets the user pick one of two payment
 * methods, and pays for it. Pressing pay posts an order request whose pay code is "1" for Alipay
 * or "2" for WeChat. The same code picks how the response's data object is used: it goes to the
 * Alipay SDK on a background thread, or it becomes a WeChat PayReq. The Alipay result comes back
 * to the main thread through mHandler as an SDK_PAY_FLAG message. On the success status the
 * activity opens the completion screen and finishes. The WeChat path ends once the request has
 * been sent.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.PayResult;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.bean.HeartPackageVo;
import com.cyvaza.bbcat.widget.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartPayActivity extends SimpleActivity
{
    /**
     * Links the pay thread's message to the matching case in mHandler; any other what-code falls
     * to the default case and is ignored.
     */
    private static final int SDK_PAY_FLAG = 1001;   //支付宝支付后的回调
    /**
     * Created in initBusiness. It serves both the install check before ordering and the sending of
     * the PayReq, so it must exist before the pay button can be used.
     */
    private IWXAPI api;
    /**
     * Filled from the order response's prepayid just before the WeChat request is sent.
     */
    private String prepayid;

    @ViewInject(R.id.wechat_cbx)
    private CheckBox wechat_cbx;
    @ViewInject(R.id.aipay_cbx)
    private CheckBox aipay_cbx;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.pay_price)
    private TextView pay_price;

    @ViewInject(R.id.order_name)
    private TextView order_name;

    @ViewInject(R.id.wechat_layout)
    private RelativeLayout wechat_layout;

    @ViewInject(R.id.aipay_layout)
    private RelativeLayout aipay_layout;

    @ViewInject(R.id.order_price)
    private TextView order_price;

    /**
     * Read in initBusiness and used by OrderPay for the order name and package id. OrderPay
     * returns early when it is null.
     */
    private HeartPackageVo heartPackageVo;      //套餐的实体类

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("确认支付").back();

        // The price string is shown as given, with a unit added. For example, a price of "98"
        // reads "应付金额：98元".
        heartPackageVo = (HeartPackageVo)getVo("0");  //得到上页套餐的实体类
        pay_price.setText("应付金额："+heartPackageVo.getPrice()+"元");
        order_price.setText(heartPackageVo.getPrice());
        order_name.setText(heartPackageVo.getName());


        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // Tapping anywhere on the row goes through performClick, so the checkbox toggles and its
        // change listener runs just as if the box itself had been tapped.
        wechat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechat_cbx.performClick();
            }
        });
        aipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aipay_cbx.performClick();
            }
        });

        // The two listeners keep the boxes mutually exclusive: checking one clears the other.
        // Unchecking leaves the other alone, so both can be unchecked, and the pay button handles
        // that case.
        aipay_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && wechat_cbx.isChecked()){
                    wechat_cbx.setChecked(false);
                }
            }
        });
        wechat_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && aipay_cbx.isChecked()){
                    aipay_cbx.setChecked(false);
                }
            }
        });

        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (aipay_cbx.isChecked()) {
                    OrderPay("1");   //支付宝支付
                } else if (wechat_cbx.isChecked()) {

                    // The install check runs only for WeChat and before any order request, so no
                    // server order is created when the client is missing.
                    if (!api.isWXAppInstalled()) {
                        toast("请先安装微信客户端");
                        return;
                    }

                    OrderPay("2");    //微信支付

                } else {
                    toast("请选择支付方式！");
                }
            }
        });
    }


    /**
     * type is sent as the pay parameter. The response callback captures the same value to choose
     * between Alipay and WeChat handling.
     */
    private void OrderPay(final String type){
        if(heartPackageVo == null) return;
        MobclickAgent.onEvent(activity,"click_pay");
        PostParams params = new PostParams();
        params.put("body",heartPackageVo.getName());    //订单名称
        params.put("subject","套餐");
        params.put("pay",type);              //支付方式1:支付宝2:微信
        params.put("package_id",heartPackageVo.getId());  //套餐ID
        HttpUtils.postJSONObject(activity, "https://app-server.example/v3/babyheart/order", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                // A failed response shows the server message. A successful response without "data"
                // does nothing.
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (respVo.isSuccess()){
                    if (jsonObject.has("data")){
                        try{
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            // Alipay needs data.url, which is passed to payV2 as the order string;
                            // without it nothing happens. WeChat gets the whole data object,
                            // serialized here and parsed again in WeChatPay.
                            if (type.equals("1")){ //支付宝支付
                                if (dataObj.has("url")){
                                    String payurl = dataObj.getString("url");
                                    aipay(payurl);
                                }
                            }else { //微信支付
                                 WeChatPay(dataObj.toString());
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }else {
                    activity.toast(respVo.getMessage());
                }
            }

            //支付宝支付
            private void aipay(final String orderStr){
                // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread.
                // The result map is posted to mHandler so that it is handled on the thread that
                // created the handler.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(HeartPayActivity.this);
                        // 调用支付接口，获取支付结果
                        Map<String, String> result = alipay.payV2(orderStr, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * Every field is read with getString, which throws on a missing key. Any absent field
     * therefore skips registerApp and sendReq and shows the exception message instead.
     */
    private void WeChatPay(String data){
        try {

            JSONObject jsonObject = new JSONObject(data);
            PayReq request = new PayReq();
            this.prepayid = jsonObject.getString("prepayid");
            request.appId =  jsonObject.getString("appid");
            request.partnerId = jsonObject.getString("partnerid");
            request.prepayId= jsonObject.getString("prepayid");
            request.nonceStr= jsonObject.getString("noncestr");
            request.timeStamp= jsonObject.getString("timestamp");
            request.packageValue= jsonObject.getString("package");
            request.sign= jsonObject.getString("sign");
            Toast.makeText(HeartPayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
            // The app id from the server response is registered before sending, so the request
            // goes out under that id.
            api.registerApp(request.appId);
            api.sendReq(request);
        } catch (JSONException e) {
            Log.e("PAY_GET", "异常："+e.getMessage());
            Toast.makeText(HeartPayActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is typed as Object, so the result map set by the pay thread has to
                    // be cast back.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("Pay","Pay:"+payResult.getResult());
                    Log.i("===Memo","Memo:"+payResult.getMemo());
                    // On success the code toasts, moves to the completion screen, finishes and
                    // logs the analytics event. Any other status only toasts a failure and stays
                    // here, so the user can pay again.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(HeartPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();


                        try {
                            JSONObject jsonObject = new JSONObject(payResult.getResult());
                            if (jsonObject.has("alipay_trade_app_pay_response")){
                                JSONObject dataobject  = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                                if (dataobject.has("out_trade_no")){
                                    dataobject.getString("out_trade_no");
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        // finish follows skip so that going back from the completion screen does
                        // not return to this page.
                        skip(CompletePayActivity.class);
                        finish();

                        MobclickAgent.onEvent(activity,"complete_pay");
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(HeartPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public int setLayoutResID() {
        return R.layout.activity_heart_pay;
    }


}
