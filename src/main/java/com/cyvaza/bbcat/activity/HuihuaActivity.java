/*
 * Shows the chat layout as a screen; initBusiness does nothing, so only the layout resource is
 * supplied.
 */
package com.cyvaza.bbcat.activity;

import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;

/**
 * 会话
 */
public class HuihuaActivity extends BaseActivity {
    @Override
    public void initBusiness() {
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_chat;
    }

}
