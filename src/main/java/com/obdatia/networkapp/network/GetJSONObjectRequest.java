/*
 * Volley GET request that parses the response body as one JSON object and passes it to a
 * RespJSONObjectListener. The constructors that take an activity attach an error handler and
 * disable caching. That handler toasts on a missing connection, otherwise logs the message or the
 * URL, and always ends with listener.doFailed. Error bodies are turned into the error's message
 * before that handler runs.
 */
package com.obdatia.networkapp.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJSONObjectRequest extends Request<JSONObject> {

	private RespJSONObjectListener mListener;

	//GET  不需要传递JSONObject参数
	public GetJSONObjectRequest(String url, RespJSONObjectListener listener, Response.ErrorListener errorListener) {
		// Sets no headers and leaves caching on, unlike the activity-based constructors.
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	/**
	 * Assigned after this(...) returns; null means getHeaders uses Volley's defaults.
	 */
	private Map<String, String> headers;

	public GetJSONObjectRequest(final BaseActivity activity, final String url, final RespJSONObjectListener listener,
                                Map<String, String> headers) {
		this(url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NoConnectionError) {
					activity.toast("请检查网络");
				} else {
					// An empty message is replaced by a line naming the URL, so the log always
					// identifies the request.
					System.err.println(Utils.isEmpty(error.getMessage()) ? "访问:" + url + "出错" : error.getMessage());
				}
				listener.doFailed();
			}
		});
		this.headers = headers;
		// Disables the cache, so every call fetches fresh data.
		this.setShouldCache(false);
	}

	public GetJSONObjectRequest(final BaseActivity activity, final String url, final RespJSONObjectListener listener) {
		this(url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NoConnectionError) {
					activity.toast("请检查网络");
				} else {
					System.err.println(Utils.isEmpty(error.getMessage()) ? "访问:" + url + "出错" : error.getMessage());
				}

				listener.doFailed();
			}
		});

		this.setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// A top-level array such as [1,2] is not an object, so it throws JSONException and is
			// delivered as a ParseError.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Receives only successfully parsed objects; parse failures go to the error listener
		// instead.
		mListener.onResponse(response);
	}

	/**
	 * 解析错误信息
	 * @param volleyError
	 * @return
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			// Swaps in a plain VolleyError carrying the body text as its message, so the error
			// handler prints the server's reply; the original subtype and response are dropped.
			volleyError = new VolleyError(new String(volleyError.networkResponse.data));
		}
		return volleyError;
	}
}
