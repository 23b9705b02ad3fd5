package com.cyvaza.bbcat.ezopen.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.camera.YingShiCameraActivity;
import com.cyvaza.bbcat.fragment.FragmentYingShiCamera;
import com.cyvaza.bbcat.taixinyi.ui.TaixinyiNumSearchActivity;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.io.IOException;

import de.greenrobot.event.EventBus;

/**
 * Adds a device by the number printed on it, read from its QR code through the camera preview or
 * typed. A camera's serial goes to the camera list (BandEvent), which binds it. With extra "type" 1
 * (the fetal doppler, extra "package" = its package times) the scanned number is the doppler's
 * Bluetooth address, returned as "address_result"; manual entry opens TaixinyiNumSearchActivity.
 */
public class CaptureActivity extends SimpleActivity implements Camera.PreviewCallback {
    @ViewInject(R.id.capture_preview)
    private SurfaceView capture_preview;
    @ViewInject(R.id.capture_number_et)
    private EditText capture_number_et;
    @ViewInject(R.id.capture_confirm_btn)
    private TextView capture_confirm_btn;
    private boolean doppler;
    private Camera camera;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_capture;
    }

    @Override
    public void initBusiness() {
        doppler = getIntent().getIntExtra("type", 0) == 1;
        new TitleBar(activity).setTitle(doppler ? "扫描胎儿监护仪" : "添加设备").back();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Granting it resumes this screen, which then opens the camera.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        if (doppler) {
            // The doppler's number is typed on its own screen, which looks up its address.
            capture_number_et.setVisibility(View.GONE);
            capture_confirm_btn.setText("手动输入");
        }
        capture_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doppler) {
                    startActivity(new Intent(activity, TaixinyiNumSearchActivity.class).putExtra("package", getIntent().getIntExtra("package", -1)));
                    finish();
                    return;
                }
                onScanned(capture_number_et.getText().toString().trim());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(capture_preview.getHolder());
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            toast("无法打开相机，请手动输入");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Looks for a QR code in each preview frame (NV21); the first one read is taken. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isFinishing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            onScanned(text.trim());
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        }
    }

    private void onScanned(String number) {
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
