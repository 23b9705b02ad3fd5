/*
 * Volley GET request whose body is parsed as a JSON array and handed to a RespJSONArrayListener.
 * The activity-based constructors install one error policy and turn off Volley's response cache;
 * one of them also sends caller-supplied headers. On error, it shows a toast when there is no
 * connection, otherwise prints the message or a URL fallback to stderr, and then calls
 * listener.doFailed. parseNetworkError first replaces any error that carries a response body with
 * a plain VolleyError whose message is that body, so that text is what gets printed.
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

import org.json.JSONArray;
import org.json.JSONException;

public class GetJSONArrayRequest extends Request<JSONArray> {

    /**
     * Success path only; failures reach the ErrorListener given to super.
     */
    private RespJSONArrayListener mListener;

    //GET  不需要传递JSONObject参数
    public GetJSONArrayRequest(String url, RespJSONArrayListener listener, Response.ErrorListener errorListener) {
        // This base constructor sets neither headers nor the cache flag, so requests built with it
        // keep Volley's defaults.
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    /**
     * Stays null unless the four-argument constructor sets it; getHeaders then falls back to
     * Volley's default headers.
     */
    private Map<String, String> headers;

    public GetJSONArrayRequest(final BaseActivity activity, final String url, final RespJSONArrayListener listener,
                               Map<String, String> headers) {
        this(url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A NoConnectionError gets a toast for the user; any other error only gets a log
                // line, which uses the URL when the message is empty.
                if (error instanceof NoConnectionError) {
                    activity.toast("请检查网络");
                } else {
                    System.err.println(Utils.isEmpty(error.getMessage()) ? "访问:" + url + "出错" : error.getMessage());
                }
                // Runs for every error, after the toast or log line, so callers handle failure in
                // one place.
                listener.doFailed();
            }
        });
        this.headers = headers;
        // Each call goes to the network; no cached entry is read or stored.
        this.setShouldCache(false);
    }

    public GetJSONArrayRequest(final BaseActivity activity, final String url, final RespJSONArrayListener listener) {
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
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoded with the charset named in the Content-Type header; HttpHeaderParser falls
            // back to ISO-8859-1 when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // A body that is valid JSON but not an array, such as {"a":1}, throws JSONException
            // and becomes a ParseError for the error listener.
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
        // For example, a 500 response with body "server busy" becomes a VolleyError whose message
        // is "server busy", decoded with the platform default charset. The new error no longer has
        // the original subclass or networkResponse.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }
}
