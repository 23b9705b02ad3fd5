/*
 * Shows the shared chat layout as a screen; initBusiness is empty, so only the layout resource is
 * supplied.
 */
package com.cyvaza.bbcat.activity;

import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;

/**
 * 聊天室
 */
public class LiaotianshiActivity extends BaseActivity {
    @Override
    public void initBusiness() {
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_chat;
    }
}
