/*
 * Supplies its layout resource to BaseActivity. Its business setup is empty, so nothing else is
 * configured.
 */
package com.cyvaza.bbcat.activity;

import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;

public class CreateQunzuActivity extends BaseActivity {

	@Override
	public int setLayoutResID() {
		return R.layout.activity_createqunzu;
	}

	@Override
	public void initBusiness() {

	}
}
