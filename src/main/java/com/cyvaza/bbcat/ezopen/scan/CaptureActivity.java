package com.cyvaza.bbcat.ezopen.scan;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.camera.YingShiCameraActivity;
import com.cyvaza.bbcat.fragment.FragmentYingShiCamera;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * Adds a device by the number printed on it (its QR code holds the same number), scanned or typed.
 * A camera's serial goes to the camera list (BandEvent), which binds it. With extra "type" 1 (the
 * fetal doppler, extra "package" = its package times) the number is the doppler's Bluetooth
 * address, returned as "address_result".
 */
public class CaptureActivity extends SimpleActivity {
    @ViewInject(R.id.capture_number_et)
    private EditText capture_number_et;
    @ViewInject(R.id.capture_confirm_btn)
    private TextView capture_confirm_btn;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_capture;
    }

    @Override
    public void initBusiness() {
        final boolean doppler = getIntent().getIntExtra("type", 0) == 1;
        new TitleBar(activity).setTitle(doppler ? "扫描胎儿监护仪" : "添加设备").back();
        capture_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanned(capture_number_et.getText().toString().trim(), doppler);
            }
        });
    }

    private void onScanned(String number, boolean doppler) {
        if (!StringUtils.isNotEmpty(number)) {
            toast(doppler ? "请输入胎儿监护仪编号" : "请输入设备序列号");
            return;
        }
        if (doppler) {
            setResult(RESULT_OK, new Intent().putExtra("address_result", number));
        } else {
            YingShiCameraActivity.BandEvent event = new YingShiCameraActivity.BandEvent();
            event.setSerialNo(number);
            EventBus.getDefault().post(event);
            FragmentYingShiCamera.BandEvent pageEvent = new FragmentYingShiCamera.BandEvent();
            pageEvent.setSerialNo(number);
            EventBus.getDefault().post(pageEvent);
        }
        finish();
    }
}
