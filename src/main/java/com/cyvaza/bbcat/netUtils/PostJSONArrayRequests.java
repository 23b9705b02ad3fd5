package com.cyvaza.bbcat.netUtils;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.RespJSONArrayListener;
import com.obdatia.networkapp.network.PostParams;

/**
 * The POST twin of {@link GetJSONArrayRequests}: the same handling, with {@code params} as the body.
 */
public class PostJSONArrayRequests extends GetJSONArrayRequests {

	private final PostParams params;

	public PostJSONArrayRequests(BaseActivity activity, PostParams params, String url, RespJSONArrayListener listener) {
		super(activity, url, listener);
		this.params = params;
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public String getBodyContentType() {
		return params.getBodyContentType();
	}

	@Override
	public byte[] getBody() {
		return params.getBody();
	}
}
