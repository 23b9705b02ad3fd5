/*
 * Shows the chat layout as a screen; initBusiness is empty, so only the layout is supplied.
 */
package com.cyvaza.bbcat.activity;

import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;

public class QunzuActivity extends BaseActivity{
    @Override
    public void initBusiness() {
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_chat;
    }
}
