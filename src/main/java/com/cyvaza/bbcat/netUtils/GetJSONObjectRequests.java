/*
 * Performs a Volley GET and parses the body as a single JSON object for the listener. The activity
 * overloads delegate to the basic constructor with an error listener that prints the error
 * message, or a message built from the URL when that message is empty, unless the error is a
 * NoConnectionError, and then reports failure through doFailed. Those overloads switch caching
 * off, and a header map passed in replaces the default headers.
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
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A GET request that parses the body as a JSONObject. The listener type is the networkapp
 * RespJSONObjectListener, not com.cyvaza.bbcat.method.RespJSONObjectListener.
 */
public class GetJSONObjectRequests extends Request<JSONObject> {

	private RespJSONObjectListener mListener;
	private Map<String, String> headers;

	/**
	 * Make a GET request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener
	 */
	public GetJSONObjectRequests(String url, RespJSONObjectListener listener,
			Response.ErrorListener errorListener) {
		// The method is fixed to GET; the error listener receives parse errors and network errors
		// alike.
		super(Method.GET, url, errorListener);
		this.mListener = listener;
	}
	
	public GetJSONObjectRequests(final BaseActivity activity ,final String url, final RespJSONObjectListener listener, Map<String, String> headers){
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
		this.headers = headers;
		
		// With caching off, each queued request goes to the network instead of being answered from
		// Volley's cache.
		setShouldCache(false);
	}
	
	public GetJSONObjectRequests(final BaseActivity activity ,final String url, final RespJSONObjectListener listener){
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
		return this.headers != null ? headers : super.getHeaders();
	}
	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// A body that is valid text but not a JSON object, such as a top-level array, throws
			// JSONException and is reported as a ParseError.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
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
		// Volley calls this only after a successful parse, so the listener never receives a
		// response that failed parseNetworkResponse.
		mListener.onResponse(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null ) {
			// Any error carrying response bytes is swapped for one holding only the body text, so
			// its status code is no longer on the object the error listener receives.
			volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
	}

	
}
