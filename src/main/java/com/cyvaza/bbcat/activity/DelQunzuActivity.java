/*
 * Supplies its layout resource to BaseActivity. Its business setup is empty, so nothing else is
 * configured.
 */
package com.cyvaza.bbcat.activity;

import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;

public class DelQunzuActivity extends BaseActivity {

	@Override
	public int setLayoutResID() {
		return R.layout.activity_delqunzu;
	}

	@Override
	public void initBusiness() {

	}
}
