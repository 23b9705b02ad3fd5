/*
 * Volley GET request whose body is decoded and parsed as a JSON array, then handed to a
 * RespJSONArrayListener. The two activity overloads build an error listener that logs most
 * failures to stderr and then calls listener.doFailed, and they turn off response caching; one
 * also supplies request headers. Parse failures come back as ParseError, and network errors with a
 * body are rewritten to carry that body as their message, so both reach the same error listener.
 */
package com.cyvaza.bbcat.netUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.RespJSONArrayListener;
import com.obdatia.networkapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetJSONArrayRequests extends Request<JSONArray> {
	private Map<String, String> headers;
	private RespJSONArrayListener mListener;

	/**
	 * Make a GET request and return a parsed JSON array.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener
	 */
	public GetJSONArrayRequests(String url, RespJSONArrayListener listener,
			Response.ErrorListener errorListener) {
		// Used directly, this constructor leaves headers null and Volley's caching setting
		// unchanged.
		super(Method.GET, url, errorListener);
		this.mListener = listener;
	}
	
	public GetJSONArrayRequests(final BaseActivity activity ,final String url, final RespJSONArrayListener listener, Map<String, String> headers){
		this(url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// No-connection errors are not logged; every error, logged or not, still ends in
				// doFailed.
				if (!(arg0 instanceof NoConnectionError)) {
					System.err.println(Utils
							.isEmpty(arg0.getMessage()) ? "访问:" + url + "出错"
							: arg0.getMessage());
				}
				listener.doFailed();
			}
		});
		this.headers = headers;
		
		setShouldCache(false);
	}
	
	public GetJSONArrayRequests(final BaseActivity activity ,final String url, final RespJSONArrayListener listener){
		this(url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (!(arg0 instanceof NoConnectionError)) {
					System.err.println(Utils
							.isEmpty(arg0.getMessage()) ? "访问:" + url + "出错"
							: arg0.getMessage());
				}
				listener.doFailed();
			}
		});
		
		setShouldCache(false);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Without headers given at construction, the request sends Volley's default headers.
		return this.headers != null ? headers : super.getHeaders();
	}
	
	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoding uses the charset named in the response headers; parseCharset falls back to
			// Volley's default when none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null ) {
			// The replacement is a plain VolleyError with no networkResponse, whose message is the
			// body decoded with the platform default charset, so a server error page becomes the
			// text the error listener prints.
			volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
	}

}
