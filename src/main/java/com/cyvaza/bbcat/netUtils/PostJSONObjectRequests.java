package com.cyvaza.bbcat.netUtils;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.network.PostParams;

/**
 * The POST twin of {@link GetJSONObjectRequests}: the same handling, with {@code params} as the body.
 */
public class PostJSONObjectRequests extends GetJSONObjectRequests {

	private final PostParams params;

	public PostJSONObjectRequests(BaseActivity activity, PostParams params, String url, RespJSONObjectListener listener) {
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
