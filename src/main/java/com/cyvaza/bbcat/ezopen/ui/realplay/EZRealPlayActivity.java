/*
 * Fills a live-view screen from two parcelable beans in the intent. The camera bean supplies the
 * title and a caption of serial plus channel number, and the device bean's status chooses the
 * playback label.
 */
package com.cyvaza.bbcat.ezopen.ui.realplay;

import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * Live view of one camera (extras com.videogo.EXTRA_CAMERA_INFO and com.videogo.EXTRA_DEVICE_INFO).
 * An offline device shows that it can't be played.
 */
public class EZRealPlayActivity extends SimpleActivity {
    @ViewInject(R.id.realplay_camera_tv)
    private TextView realplay_camera_tv;
    @ViewInject(R.id.realplay_status_tv)
    private TextView realplay_status_tv;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_ez_realplay;
    }

    @Override
    public void initBusiness() {
        // The camera extra must be present, since it is dereferenced below without a check; the
        // device extra may be absent.
        EZCameraInfo cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        EZDeviceInfo deviceInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
        new TitleBar(activity).setTitle(cameraInfo.getCameraName()).back();
        realplay_camera_tv.setText(cameraInfo.getDeviceSerial() + " · 通道" + cameraInfo.getCameraNo());
        // A missing device bean, or any status other than 1, shows the not-online label.
        realplay_status_tv.setText(deviceInfo != null && deviceInfo.getStatus() == 1 ? "正在播放实况" : "设备不在线");
    }
}
