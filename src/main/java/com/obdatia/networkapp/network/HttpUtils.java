/*
 * Static shortcuts that build a JSON request with its activity-based constructor and enqueue it on
 * the queue returned by SingleRequestQueue.getRequestQueue(activity). The GET forms therefore send
 * no custom headers and skip the cache. Each call returns at once, and results arrive later
 * through the listener's getResp or doFailed.
 */
package com.obdatia.networkapp.network;

import com.obdatia.networkapp.activity.BaseActivity;

public class HttpUtils {

/**GET方法获取json**/

	/**
	 * get方法获取json格式的数据，返回jsonobject
	 * @param activity
	 * @param url
	 * @param listener
	 */
	public static void getJSONObject(BaseActivity activity,String url,RespJSONObjectListener listener){
		GetJSONObjectRequest getJSONObjectRequest = new GetJSONObjectRequest(activity,url, listener);
		// add only enqueues, so this returns before any network work starts.
		SingleRequestQueue.getRequestQueue(activity).add(getJSONObjectRequest);
	}

	/**
	 * get方法获取json格式的数据，返回jsonarray
	 * @param activity
	 * @param url
	 * @param listener
	 */
	public static void getJSONOArray(BaseActivity activity,String url,RespJSONArrayListener listener){
		GetJSONArrayRequest getJSONArrayRequest = new GetJSONArrayRequest(activity,url, listener);
		SingleRequestQueue.getRequestQueue(activity).add(getJSONArrayRequest);
	}
	
/**post方法获取json**/	
	
	/**
	 * post方法获取json格式的数据，返回jsonobject
	 * @param activity
	 * @param url
	 * @param listener
	 */
 	public static void postJSONObject(BaseActivity activity,String url,PostParams params,RespJSONObjectListener listener){
 		// params are passed to PostJSONObjectRequest, which decides how they are sent.
 		PostJSONObjectRequest postJSONObjectRequest = new PostJSONObjectRequest(activity,params,url, listener);
 		SingleRequestQueue.getRequestQueue(activity).add(postJSONObjectRequest);
 	}
 	
 	/**
 	 * post方法获取json格式的数据，返回jsonarray
 	 * @param activity
 	 * @param url
 	 * @param listener
 	 */
 	public static void postJSONOArray(BaseActivity activity,String url,PostParams params,RespJSONArrayListener listener){
 		// Same as postJSONObject, except the reply must be a JSON array.
 		PostJSONArrayRequest postJSONArrayRequest = new PostJSONArrayRequest(activity,params,url, listener);
 		SingleRequestQueue.getRequestQueue(activity).add(postJSONArrayRequest);
 	}
}
