/*
 * Base success callback for JSON array requests that sends a null result to doFailed and any other
 * result to getResp. Subclasses implement both, and doFailed is also called by the request's error
 * handler.
 */
package com.obdatia.networkapp.network;

import com.android.volley.Response;
import com.obdatia.networkapp.activity.BaseActivity;

import org.json.JSONArray;

public abstract class RespJSONArrayListener implements Response.Listener<JSONArray> {

    private BaseActivity activity;

    public RespJSONArrayListener(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONArray result) {
        if (result == null) {
            doFailed();
        } else {
            getResp(result);
        }
    }

    /**
     * Gets a non-null array, which may be empty.
     */
    public abstract void getResp(JSONArray result);

    public abstract void doFailed();
}
