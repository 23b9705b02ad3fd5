/*
 * Shows the read-only settings of one EZVIZ device. It reads the device info out of the Bundle
 * extra and writes four text fields, without sending any request.
 */
package com.cyvaza.bbcat.ezopen.devicemgt;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * The settings page of one device (extra "Bundle" holding com.videogo.EXTRA_DEVICE_INFO): its
 * name, serial, state, channels and alarm guard.
 */
public class EZDeviceSettingActivity extends SimpleActivity {
    @ViewInject(R.id.setting_name_tv)
    private TextView setting_name_tv;
    @ViewInject(R.id.setting_serial_tv)
    private TextView setting_serial_tv;
    @ViewInject(R.id.setting_status_tv)
    private TextView setting_status_tv;
    @ViewInject(R.id.setting_defence_tv)
    private TextView setting_defence_tv;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_ez_device_setting;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("设置").back();
        // The caller must put the Bundle and the device info; the next lines read them with no
        // null check.
        Bundle bundle = getIntent().getBundleExtra("Bundle");
        EZDeviceInfo deviceInfo = bundle.getParcelable("com.videogo.EXTRA_DEVICE_INFO");
        setting_name_tv.setText(deviceInfo.getDeviceName());
        setting_serial_tv.setText(deviceInfo.getDeviceSerial());
        // A status of 1 shows as online and any other value as offline. For example, status 1 with
        // 2 cameras shows "在线 · 2个通道".
        setting_status_tv.setText((deviceInfo.getStatus() == 1 ? "在线" : "离线") + " · " + deviceInfo.getCameraNum() + "个通道");
        // A defence value of 1 shows the alarm guard as on; every other value shows it as off.
        setting_defence_tv.setText(deviceInfo.getDefence() == 1 ? "活动检测提醒：开" : "活动检测提醒：关");
    }
}
