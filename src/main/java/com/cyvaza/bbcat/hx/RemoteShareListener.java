package com.cyvaza.bbcat.hx;

import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.activity.loginandregister.RemoteBindActivity;
import com.cyvaza.bbcat.bean.BindUserInfoVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.fragment.FragmentBracelet;
import com.cyvaza.bbcat.netUtils.PostJSONObjectRequests;
import com.easemob.EMMessageListener;
import com.easemob.chat.EMMessage;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.network.SingleRequestQueue;
import com.obdatia.networkapp.utils.GsonTools;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Remote sharing between two bound phones, received as chat texts "remoteShareJson:{type, data}":
 * "2" the answer to a binding ({isAuthorize}), "3" the other phone starts or stops watching
 * ({isSend} "1" / "0": readings are then sent to it or no longer; heard only from the phone that the
 * server names as bound), "4" a reading or an alarm ({temperature, isNormal}), "5" the band was
 * removed, "6" the binding was ended.
 */
public class RemoteShareListener implements EMMessageListener {

    static final String PREFIX = "remoteShareJson:";

    @Override
    public void onMessageReceived(EMMessage message) {
        String text = message.getText();
        if (text == null || !text.startsWith(PREFIX)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(text.substring(PREFIX.length()));
        } catch (Exception e) {
            return;
        }
        String type = json.optString("type");
        JSONObject data = json.optJSONObject("data");
        if ("2".equals(type) || "6".equals(type)) {
            RemoteBindActivity.RemoteEvent event = new RemoteBindActivity.RemoteEvent();
            event.setType(type);
            event.setIsAuthorize(data == null ? null : data.optString("isAuthorize"));
            EventBus.getDefault().post(event);
        }
        if ("3".equals(type) && data != null) {
            // Only the bound phone may start or stop watching, so the sender is checked against it.
            final String from = message.getFrom();
            final boolean isSend = "1".equals(data.optString("isSend"));
            BbcatApp app = BbcatApp.getInstance();
            SingleRequestQueue.getRequestQueue(app).add(new PostJSONObjectRequests(null, SimpleUtils.buildUrl(app, new PostParams()),
                    "https://v2.app.example/api/remote/remoteUserList", new RespJSONObjectListener(null) {
                        @Override
                        public void getResp(JSONObject result) {
                            if (GsonTools.getVo(result.toString(), RespVo.class).isSuccess()
                                    && from.equals(RespVo.getData(null, result, BindUserInfoVo.class).getBind_userinfo().getMobile())) {
                                FragmentBracelet.isSendRemote = isSend;
                                FragmentBracelet.remotePhone = from;
                            }
                        }

                        @Override
                        public void doFailed() {
                        }
                    }));
        } else if ("4".equals(type) || "5".equals(type) || "6".equals(type)) {
            FragmentBracelet.RemoteDataEvent event = new FragmentBracelet.RemoteDataEvent();
            event.setType(type);
            if (data != null) {
                event.setTemperature(data.optString("temperature"));
                event.setIsNormal(data.optString("isNormal"));
            }
            EventBus.getDefault().post(event);
        }
    }
}
