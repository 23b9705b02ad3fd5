package com.cyvaza.bbcat.ezopen.ui.message;

import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

/**
 * The alarm messages of one device (extra com.videogo.EXTRA_DEVICE_ID, its serial).
 */
public class EZMessageActivity2 extends SimpleActivity {
    @ViewInject(R.id.message_device_tv)
    private TextView message_device_tv;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_ez_message;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("告警消息").back();
        message_device_tv.setText(getIntent().getStringExtra("com.videogo.EXTRA_DEVICE_ID"));
    }
}
