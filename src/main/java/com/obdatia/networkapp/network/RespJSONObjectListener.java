/*
 * Base success callback for JSON object requests: a null result goes to doFailed, any other result
 * to getResp. doFailed is also invoked by the request's error handler, so it covers every failure.
 */
package com.obdatia.networkapp.network;

import com.android.volley.Response;
import com.obdatia.networkapp.activity.BaseActivity;

import org.json.JSONObject;

public abstract class RespJSONObjectListener implements Response.Listener<JSONObject> {
	
 private BaseActivity activity;
	
	public RespJSONObjectListener(BaseActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject result) {
		if (result == null) {
			this.doFailed();
		} else {
			getResp(result);
		}
	}
	
	public abstract void getResp(JSONObject result);
	
    public abstract void doFailed();
}
