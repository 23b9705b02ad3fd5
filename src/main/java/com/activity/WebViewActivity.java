package com.activity;

import android.os.Bundle;

import com.cyvaza.bbcat.TitleWebViewActivity;

/**
 * The monitor module's web page (the report): extras "url" and "title", shown by the app's
 * TitleWebViewActivity, which reads them as "0" and "1".
 */
public class WebViewActivity extends TitleWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("0", getIntent().getStringExtra("url")).putExtra("1", getIntent().getStringExtra("title"));
		super.onCreate(savedInstanceState);
	}
}
