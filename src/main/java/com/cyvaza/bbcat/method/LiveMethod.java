/*
 * Wraps three network calls for the live feature: setting a reminder, loading avatar URLs and
 * loading one live item's detail. Each call builds its URL with SimpleUtils.buildUrl, sends it
 * through HttpUtils with a RespJSONObjectListener bound to the calling activity, and passes any
 * parsed result to an OnResultlinter from inside getResp. Results come through the callback rather
 * than as return values. In all three, doFailed never calls the callback.
 */
package com.cyvaza.bbcat.method;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.bean.PlayBackVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMethod {

    /**
     * The argument's runtime type depends on the caller: null from remindme, a List<String> from
     * GetAvatar and a PlayBackVo from getLiveDetail. The receiver must cast accordingly.
     */
    public interface OnResultlinter{
        void OnResult(Object t);
    }

    public static void remindme(final BaseActivity context, String id, int status, final OnResultlinter onResultlinter) {
        // Sends the registration id held by the BbcatApp singleton as rid, the live id as lid, and
        // status as a decimal string, so 1 is sent as "1".
        PostParams postParams = new PostParams();
        postParams.put("rid", BbcatApp.getInstance().getRegistrationid());
        postParams.put("lid", id);
        postParams.put("status", status + "");
        HttpUtils.postJSONObject(context, SimpleUtils.buildUrl(context, "http://api.app.example/api/live/remind"), postParams, new RespJSONObjectListener(context) {


            @Override
            public void getResp(JSONObject jsonObject) {

                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);

                // On success the callback receives null, so it can only act as a signal. Otherwise
                // the server message is shown as a short toast and the callback does not run.
                if (respVo.isSuccess()) {
                    onResultlinter.OnResult(null);


                } else {
                    Toast.makeText(context, respVo.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            // A transport failure here produces neither a toast nor a callback.
            @Override
            public void doFailed() {

            }
        });
    }


    public static void GetAvatar(final BaseActivity activity, final OnResultlinter onResultlinter) {
        HttpUtils.getJSONObject(activity, SimpleUtils.buildUrl(activity, "http://api.app.example/api/live/getAvatar"), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject jsonObject) {
                Log.d("000000", jsonObject.toString());

                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);

                // The callback runs only if a data key is present; the parsed success flag plays
                // no part. A response without data produces no callback.
                if (jsonObject.has("data")) {
                    try {
                        List<String> stringList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each element must be an object with an avatar string; for example, data
                        // [{"avatar":"a.png"},{"avatar":"b.png"}] yields ["a.png","b.png"]. If any
                        // element lacks avatar, getString throws JSONException and the whole list
                        // is dropped without a callback.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String str = jsonObject1.getString("avatar");
                            stringList.add(str);
                        }
                        Log.d("000000",""+stringList.size());
                        onResultlinter.OnResult(stringList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            // A failed request is only logged.
            @Override
            public void doFailed() {
                Log.d("000000","000000000000000000");

            }
        });
    }

    public static void getLiveDetail(final BaseActivity context, String id, final OnResultlinter onResultlinter) {
        PostParams postParams = new PostParams();
        postParams.put("id", id);
        HttpUtils.postJSONObject(context, SimpleUtils.buildUrl(context, "http://api.app.example/api/live/detail"), postParams, new RespJSONObjectListener(context) {
            @Override
            public void getResp(JSONObject jsonObject) {
                Log.d("000000", jsonObject.toString());
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                Gson gson = new Gson();
                // Only a success response that also carries a data object reaches the callback;
                // success without data does nothing.
                if (respVo.isSuccess()) {
                    try {
                        if (jsonObject.has("data")) {
                            // Gson maps the fields of the data object onto PlayBackVo. For a
                            // non-generic class, this TypeToken gives the same type as
                            // PlayBackVo.class.
                            PlayBackVo liveList = gson.fromJson(jsonObject.getJSONObject("data").toString(), new TypeToken<PlayBackVo>() {
                            }.getType());
                            // A null callback is allowed here, in which case the parsed item is
                            // discarded.
                            if (onResultlinter != null) {
                                onResultlinter.OnResult(liveList);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The server message is shown through the activity's own toast helper.
                    context.toast(respVo.getMessage());

                }
            }

            @Override
            public void doFailed() {
                Log.d("000000","999999999999999999999999999999999");
            }
        });
    }
}
