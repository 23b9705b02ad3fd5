/*
 * Lets the user pick Alipay or WeChat Pay for a service purchase, asks the server to create the
 * order, and hands the returned data to the chosen payment SDK. For Alipay, the blocking payV2
 * call runs on a worker thread and its result returns through mHandler. On status 9000 the handler
 * extracts out_trade_no, posts an EventBus event chosen by body and FromType, then finishes. For
 * WeChat, the request is sent through IWXAPI and prepayid is kept. A later
 * PayMethod.paySuccessEvent triggers a server lookup that turns that prepayid into out_trade_no
 * before posting a similar event. EventBus registration happens in initBusiness and is removed in
 * onDestroy.
 */
package com.cyvaza.bbcat.activity.expertanswer;

import android.os.Bundle;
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
import com.cyvaza.bbcat.method.PayMethod;
import com.cyvaza.bbcat.widget.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeActivity extends SimpleActivity {

    @ViewInject(R.id.wechat_layout)
    private RelativeLayout wechat_layout;

    @ViewInject(R.id.wechat_cbx)
    private CheckBox wechat_cbx;

    @ViewInject(R.id.aipay_layout)
    private RelativeLayout aipay_layout;

    @ViewInject(R.id.aipay_cbx)
    private CheckBox aipay_cbx;

    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;

    /**
     * Both come from the launch values. body also selects the purchase kind: "旁听" (audit) changes
     * the order type sent to the server and which event is posted after payment.
     */
    private String price;
    private String body;

    /**
     * Launch value under key "2"; stays -1 until initBusiness runs. For audit purchases it picks
     * which PayMethod event announces the paid order.
     */
    private int FromType;

    /**
     * Links the two WeChat steps: WeChatPay stores it, and onEventMainThread later sends it to the
     * server to get the order number.
     */
    private String prepayid;

    private String goodsId;

    /**
     * The only message code handled by mHandler; aipay tags each Alipay result with it.
     */
    private static final int SDK_PAY_FLAG = 1001;

    private static final int SDK_PAY_PT_FLAG = 1002;

    /**
     * Created in initBusiness. Used to check that the WeChat client is installed and to send the
     * pay request.
     */
    private IWXAPI api;

    public PayTypeActivity() {
        price = "";
        body = "";

        FromType = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initBusiness, so this activity stops receiving payment
        // events once it is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_pay_type;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("支付方式").back();

        // Launch values are read by keys "0" to "3". The casts require a String, an Integer, a
        // String and a String, in that order.
        price = (String)getVo("0");
        body = (String)getVo("1");
        FromType = (int)getVo("2");
        goodsId = (String)getVo("3");

        // Registration is what lets onEventMainThread receive the WeChat success event.
        EventBus.getDefault().register(this);

        // The same API instance is later passed the appId returned by the server in WeChatPay
        // before the request is sent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        wechat_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the whole row calls the checkbox's performClick. That toggles the box
                // and runs its change listener, just as a direct tap would.
                wechat_cbx.performClick();
            }
        });


        aipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aipay_cbx.performClick();
            }
        });

        // The two listeners keep the boxes mutually exclusive. Unchecking the other box re-enters
        // its listener with isChecked false, which does nothing, so the two listeners do not loop.
        // Both boxes can still end up unchecked.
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
                // Alipay is checked first. For WeChat the installed-client check happens before
                // any server order is created, so no order is made when WeChat is missing.
                if(aipay_cbx.isChecked()){
                    //点击按钮，走支付宝充值
                    OrderPay("1");

                }else if(wechat_cbx.isChecked()){

                    if(!api.isWXAppInstalled()){
                        toast("请先安装微信客户端");
                        return;
                    }

                    OrderPay("2");

                }else{
                    toast("请选择支付方式！");
                }
            }
        });
    }

    /**
     * 调用支付接口
     * @param type 1-支付宝 2-微信
     */
    private void OrderPay(final String type){

        // Records the analytics event as soon as a payment attempt starts, before the server is
        // called.
        MobclickAgent.onEvent(activity, "click_pay");

        // The order request carries body, a fixed subject, the method ("1" Alipay, "2" WeChat),
        // the order type and goods_id.
        PostParams postParams = new PostParams();
        postParams.put("body", body);
        postParams.put("subject","服务");
        postParams.put("method",type);

        // Example: body "旁听" sends type=2; any other body sends type=1.
        if(body.equals("旁听")){
            postParams.put("type","2");
        }else{
            postParams.put("type","1");
        }

        postParams.put("goods_id",goodsId);

        HttpUtils.postJSONObject(activity, "https://v2.appserver.example/v3/doctor/doorder", SimpleUtils.buildUrl(activity, postParams)
                , new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObject) {
                        RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                        // On success the response must contain a data object. Alipay uses data.url
                        // as its order string, while WeChat receives the whole data object. If
                        // data, or url on the Alipay path, is absent, nothing further happens and
                        // no message is shown.
                        if(respVo.isSuccess()){

                            if(jsonObject.has("data")){
                                JSONObject jsonObject2 = null;
                                try {
                                    jsonObject2 = jsonObject.getJSONObject("data");
                                    if(type.equals("1")){
                                        if(jsonObject2.has("url")){
                                            String orderStr = jsonObject2.getString("url");
                                            aipay(orderStr);
                                        }
                                    }else{
                                        WeChatPay(jsonObject2.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }else{
                            activity.toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {

                    }
                });


    }


    /**
     * EventBus calls this on the main thread for each PayMethod.paySuccessEvent while the activity
     * is registered. It uses whatever prepayid the most recent WeChatPay call stored.
     */
    public void onEventMainThread(PayMethod.paySuccessEvent paySuccessEvent){

        WeChatPayGetOreder(prepayid);

    }

    /**
     * The Handler is created along with the activity, so it is bound to the main thread's looper.
     * handleMessage therefore runs on the UI thread even though aipay sends from a worker thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2, wrapped so its status, result and memo
                    // can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i("Pay", "Pay:"+payResult.getResult());
                    Log.i("===Memo", "Memo:"+payResult.getMemo());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayTypeActivity.this,
                                "支付成功", Toast.LENGTH_SHORT).show();

                        // Stays "" if the result lacks alipay_trade_app_pay_response or
                        // out_trade_no, or if parsing fails. The event below is still posted in
                        // that case.
                        String out_trade_no = "";

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(payResult.getResult());
                            if(jsonObject.has("alipay_trade_app_pay_response")){
                                JSONObject jsonObject1 = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                                if(jsonObject1.has("out_trade_no")){
                                    out_trade_no = jsonObject1.getString("out_trade_no");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Audit purchases post PayMethod.payEvent for FromType 1, dePayEvent for 2
                        // and detPayEvent for 3; any other FromType posts nothing but still
                        // finishes. Non-audit purchases post AskQuestionActivity.payEvent.
                        if(body.equals("旁听")){
                            if(FromType == 1){
                                PayMethod.payEvent payEvent = new PayMethod.payEvent();
                                payEvent.setOrder(out_trade_no);
                                EventBus.getDefault().post(payEvent);
                            }else if(FromType == 2){
                                PayMethod.dePayEvent payEvent = new PayMethod.dePayEvent();
                                payEvent.setOrder(out_trade_no);
                                EventBus.getDefault().post(payEvent);
                            }else if(FromType == 3){
                                PayMethod.detPayEvent payEvent = new PayMethod.detPayEvent();
                                payEvent.setOrder(out_trade_no);
                                EventBus.getDefault().post(payEvent);
                            }
                        }else{
                            AskQuestionActivity.payEvent payEvent = new AskQuestionActivity.payEvent();
                            payEvent.setOrder(out_trade_no);
                            Log.i("====Pay", "Pay:"+out_trade_no);
                            EventBus.getDefault().post(payEvent);
                        }

                        // The activity closes only after a 9000 result. The failure branch leaves
                        // it open, so the user can choose a method and pay again.
                        finish();
                        MobclickAgent.onEvent(activity, "complete_pay");
                    } else {
                        Toast.makeText(PayTypeActivity.this,
                                "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        };
    };


    private void PrepareAiPay(){

        PostParams postParams = new PostParams();
        postParams.put("amount",""+price);
        postParams.put("body", body);
        postParams.put("subject","服务");

        HttpUtils.postJSONObject(activity, "https://v2.appserver.example/api/alipay/doorder", SimpleUtils.buildUrl(activity, postParams)
    , new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObject) {
                        RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                        if(respVo.isSuccess()){

                            if(jsonObject.has("data")){
                                JSONObject jsonObject2 = null;
                                try {
                                    jsonObject2 = jsonObject.getJSONObject("data");
                                    if(jsonObject2.has("url")){
                                        String orderStr = jsonObject2.getString("url");
                                        aipay(orderStr);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }else{
                            activity.toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {

                    }
                });
    }

    private void aipay(final String orderStr){



        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result goes
        // back through mHandler instead of touching views from that thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayTypeActivity.this);

                Map<String, String> result = alipay.payV2(orderStr, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 从服务器获取微信预支付信息并调起支付
     */

    private void PrepareWeChatPay(){

        PostParams postParams = new PostParams();
        postParams.put("amount",""+price);
        postParams.put("body", body);
        postParams.put("subject","服务");

        HttpUtils.postJSONObject(activity, "https://v2.appserver.example/api/wechatpay/doorder", SimpleUtils.buildUrl(activity, postParams)
                , new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObject) {

                        RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                        if(respVo.isSuccess()){

                            if(jsonObject.has("data")){
                                JSONObject jsonObject2 = null;
                                try {
                                    jsonObject2 = jsonObject.getJSONObject("data");

                                    WeChatPay(jsonObject2.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }else{
                            activity.toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {

                    }
                });

    }


    /**
     * param must contain appid, partnerid, prepayid, noncestr, timestamp, package and sign. If any
     * key is missing, getString throws, the exception is caught, an error toast is shown and no
     * request is sent.
     */
    private void WeChatPay(String param){

        try {
            JSONObject json = new JSONObject(param);

                PayReq req = new PayReq();
                // Stored before the other fields are read, so it is already set even if a later
                // key turns out to be missing.
                prepayid = (String) json.getString("prepayid");
                req.appId			= json.getString("appid");
                req.partnerId		= json.getString("partnerid");
                req.prepayId		= json.getString("prepayid");
                req.nonceStr		= json.getString("noncestr");
                req.timeStamp		= json.getString("timestamp");
                req.packageValue	= json.getString("package");
                req.sign			= json.getString("sign");
                Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                api.registerApp(req.appId);
                // The outcome is not returned here; this activity continues only when a
                // PayMethod.paySuccessEvent arrives.
                api.sendReq(req);
        }catch(JSONException e){
            Log.e("PAY_GET", "异常："+e.getMessage());
            Toast.makeText(this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Turns the WeChat prepay id into the server's out_trade_no. Audit payments post the event of
     * their FromType, as the Alipay path does. The activity finishes only when out_trade_no is
     * present.
     */
    private void WeChatPayGetOreder(String prepayId){

        // Only the prepay id is sent; the server answers with the order number that matches it.
        PostParams postParams = new PostParams();
        postParams.put("prepayid",prepayId);

        HttpUtils.postJSONObject(activity, "https://v2.appserver.example/api/wechatpay/getOrder", SimpleUtils.buildUrl(activity, postParams)
                , new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObject) {

                        RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                        if(respVo.isSuccess()){

                            if(jsonObject.has("data")){
                                JSONObject jsonObject2 = null;
                                try {
                                    jsonObject2 = jsonObject.getJSONObject("data");
                                    if(jsonObject2.has("out_trade_no")){
                                        String out_trade_no = jsonObject2.getString("out_trade_no");
                                        // Audit checks run in this order: FromType 2, then 3, then
                                        // any other value. For example, FromType 1 or -1 posts
                                        // PayMethod.payEvent. Non-audit purchases post
                                        // AskQuestionActivity.payEvent.
                                        if(body.equals("旁听") && FromType == 2){
                                            PayMethod.dePayEvent payEvent = new PayMethod.dePayEvent();
                                            payEvent.setOrder(out_trade_no);
                                            EventBus.getDefault().post(payEvent);
                                        }else if(body.equals("旁听") && FromType == 3){
                                            PayMethod.detPayEvent payEvent = new PayMethod.detPayEvent();
                                            payEvent.setOrder(out_trade_no);
                                            EventBus.getDefault().post(payEvent);
                                        }else if(body.equals("旁听")){
                                            PayMethod.payEvent payEvent = new PayMethod.payEvent();
                                            payEvent.setOrder(out_trade_no);
                                            EventBus.getDefault().post(payEvent);
                                        }else{
                                            AskQuestionActivity.payEvent payEvent = new AskQuestionActivity.payEvent();
                                            payEvent.setOrder(out_trade_no);
                                            Log.i("====Pay", "Pay:"+out_trade_no);
                                            EventBus.getDefault().post(payEvent);
                                        }

                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }else{
                            // On a server-reported failure only a toast is shown, and the activity
                            // stays open.
                            activity.toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {

                    }
                });
    }
}
