package com.obdatia.networkapp.network;

import com.obdatia.networkapp.activity.BaseActivity;

/**
 * The POST twin of {@link GetJSONObjectRequest}: the same handling, with {@code params} as the body.
 */
public class PostJSONObjectRequest extends GetJSONObjectRequest {

	private final PostParams params;

	public PostJSONObjectRequest(BaseActivity activity, PostParams params, String url, RespJSONObjectListener listener) {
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
