/*
 * Adapts Volley's JSON object listener into two abstract callbacks: a null response goes to
 * doFailed and any other response to getResp, so subclasses implement both.
 */
package com.cyvaza.bbcat.method;

import android.content.Context;

import com.android.volley.Response;
import com.obdatia.networkapp.activity.BaseActivity;

import org.json.JSONObject;

public abstract class RespJSONObjectListener implements Response.Listener<JSONObject> {
    private BaseActivity activity;
    private Context context;
    /**
     * Each constructor fills only one of the two fields; the other stays null.
     */
    public RespJSONObjectListener(BaseActivity activity) {
        this.activity = activity;
    }
    public RespJSONObjectListener(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(response == null){
            doFailed();
        }else{
            getResp(response);
        }
    }

    public abstract void doFailed();

    public abstract void getResp(JSONObject response);

}
