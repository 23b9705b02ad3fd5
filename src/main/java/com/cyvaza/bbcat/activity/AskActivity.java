/*
 * Screen that gives BaseActivity its layout resource and, during business setup, adds a title bar
 * with a back action.
 */
package com.cyvaza.bbcat.activity;

import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.TitleBar;

public class AskActivity extends BaseActivity {

	@Override
	public int setLayoutResID() {
		return R.layout.activity_ask;
	}

	@Override
	public void initBusiness() {
		new TitleBar(activity).setTitle("有问必答").back();
	}
}
