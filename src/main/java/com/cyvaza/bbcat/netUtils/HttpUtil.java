package com.cyvaza.bbcat.netUtils;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONArrayListener;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.network.SingleRequestQueue;

/**
 * Static helpers that build a request and add it to the shared queue for the activity. Each
 * returns at once, and results arrive later through the listener.
 */
public class HttpUtil {
	/**
	 * 以get方式请求json对象
	 * 
	 * @param activity
	 *            当前Activity
	 * @param url
	 *            请求路径
	 * @param listener
	 *            json对象结果回调
	 * 
	 */
	public static void getJSONObject(final BaseActivity activity, String url, final RespJSONObjectListener listener){
		// GET requests made here never use the cache and report every Volley error through
		// listener.doFailed().
		GetJSONObjectRequests request = new GetJSONObjectRequests(activity,url, listener);
		SingleRequestQueue.getRequestQueue(activity).add(request);
	}
	
	/**
	 * 以get方式请求json数组
	 * @param activity
	 * @param url
	 * @param listener
	 */
	public static void getJSONOArray(final BaseActivity activity, String url, final RespJSONArrayListener listener){
		GetJSONArrayRequests request = new GetJSONArrayRequests(activity,url, listener);
		SingleRequestQueue.getRequestQueue(activity).add(request);
	}
	
	/**
	 * post方式获取json对象
	 * @param activity
	 * @param url
	 * @param postParams
	 * @param listener
	 */
	public static void postJSONObject(final BaseActivity activity, String url, PostParams postParams, final RespJSONObjectListener listener){
		// The POST request constructors take postParams before url, which is the reverse of the
		// order these helpers use.
		PostJSONObjectRequests request = new PostJSONObjectRequests(activity, postParams, url, listener);
		SingleRequestQueue.getRequestQueue(activity).add(request);
	}
	
	/**
	 * post方式获取json数组
	 * @param activity
	 * @param url
	 * @param postParams
	 * @param listener
	 */
	public static void postJSONOArray(final BaseActivity activity, String url, PostParams postParams, final RespJSONArrayListener listener){
		PostJSONArrayRequests request = new PostJSONArrayRequests(activity, postParams, url, listener);
		SingleRequestQueue.getRequestQueue(activity).add(request);
	}
}
