/*
 * Looks up the user's rented device on the server, derives the Bluetooth name that device should
 * advertise, and scans for it by BLE scanning and classic discovery, opening MonitorActivity with
 * the matched device and a "spp" or "ble" device_type. The SPP/BLE choice is kept as
 * "true"/"false" strings under keys "spp" and "ble" in the "config" SharedPreferences; the radio
 * group writes them, while connectble and both scan-result paths read them back. A 12-second
 * countdown thread runs beside each BLE scan and, on reaching zero, stops the scan and offers a
 * retry dialog. onCreate asks for permissions, checks location, registers the receiver, then calls
 * getIsRent, and scanning starts only once that reply has set realDeviceNmae.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.doppler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.GestationBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.MessageBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.widget.CustomOKCancelTipDialog;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.utils.PermissionsUtils;
import com.cyvaza.bbcat.widget.CustomTimesTipDialog;
import com.cyvaza.bbcat.widget.CustomTiptDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BluetoothListActivity extends SimpleActivity implements View.OnClickListener {

    CustomTiptDialog customTiptDialog;
    TextView tv_sec, tv_show;
    private ImageView iv_back, iv_history;
    private RadioGroup radiogroup;
    private RadioButton rb_spp, rb_ble;
    private List<BluetoothDevice> deviceBt;
    /**
     * Null on hardware without Bluetooth, which is why most adapter calls below are guarded.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Posted by startScanSPP to the handler, which then starts classic discovery off the main
     * thread.
     */
    private static final int FIND_SPP_DEVICE = 1;
    private static final int FIND_BLE_DEVICE = 2;
    /**
     * Set by the start/stop methods; connectble uses them to toggle a scan, and onDestroy uses
     * them to decide what to cancel.
     */
    private boolean searchingFlagBLE = false;
    private boolean searchingFlagSPP = false;
    private String sppStatus;
    private String bleStatus;
    /**
     * Time of the last stopScanBLE; startScanBLE reads it to space a restart at least about 1020
     * ms after a stop. Starts at 0, so the first scan never waits.
     */
    long sectemp;
    private ImageView iv_search_blue_wave;
    /**
     * Overwritten by every accepted BLE scan result from its scan record; the classic receiver
     * reads whatever the last BLE result left, which is false if none arrived.
     */
    private boolean isBleSate = false;
    private AnimationDrawable frameAnimation = null;
    /**
     * String form of isBleSate, compared with "true" when choosing the device_type extra.
     */
    private String isble = null;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity,
     * normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIND_SPP_DEVICE:
                    if (mBluetoothAdapter != null) {
                        // Polls isEnabled once a second, at most 10 times (about 10 s), because
                        // enable() turns the adapter on asynchronously. startDiscovery is called
                        // after the loop whether or not the adapter came up, and found devices
                        // reach the receiver as ACTION_FOUND.
                        new Thread(new Runnable() {
                            int mTimes = 0;

                            @Override
                            public void run() {//首先判断蓝牙是否打开，打开则开始搜索
                                try {
                                    while (!mBluetoothAdapter.isEnabled() && mTimes < 10) {
                                        mTimes++;
                                        Thread.sleep(1000);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mBluetoothAdapter.startDiscovery();
                            }
                        }).start();
                    }
                    break;
                case FIND_BLE_DEVICE:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    String name = device.getName();
                    if (name != null) {
                        int len = name.length();
                    }
                    break;
            }
        }
    };
    private TextView tv_device;
    private static final String LOG_TAG = "MainTag";
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * checkSelfPermission asks for this whole array whenever any single entry is missing, and
     * onRequestPermissionsResult checks the grants by index in this same order.
     */
    private static final String[] REQUESTED_PERMISSIONS =
            {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE

            };

    /**
     * Raw device value from the isRent reply; empty until that request succeeds.
     */
    String mDevice = "";

    /**
     * Name the scans look for. While it is empty nothing can match, because both scan paths skip
     * devices with empty names.
     */
    String realDeviceNmae = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The && stops at the first missing permission, so at most one request dialog comes from
        // here. The outcome does not gate the rest of onCreate.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)
                && checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
        }
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                // Asks to turn Bluetooth on early so the adapter has time to start before
                // getIsRent leads to scanning.
                mBluetoothAdapter.enable();
            }
        }

         tv_sec = (TextView) findViewById(R.id.tv_sec);
         tv_show = (TextView) findViewById(R.id.tv_show);
        deviceBt = new ArrayList<BluetoothDevice>();
        iv_search_blue_wave = (ImageView) findViewById(R.id.iv_search_blue_wave);


        tv_device = (TextView) findViewById(R.id.tv_device);

        iv_history = (ImageView) findViewById(R.id.iv_history);
        iv_history.setOnClickListener(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        rb_spp = (RadioButton) findViewById(R.id.rb_spp);
        rb_ble = (RadioButton) findViewById(R.id.rb_ble);
        // If the layout starts with BLE checked, the saved mode is forced to BLE. Otherwise the
        // values saved in an earlier session stay.
        if (rb_ble.isChecked()) {
            saveSPPStatus(BluetoothListActivity.this, "false");
            saveBLEStatus(BluetoothListActivity.this, "true");
        }
        radiogroup.setOnCheckedChangeListener(modeChangeListener);

        // Location check, receiver registration and server lookup run in this order; only the
        // lookup's success path starts a scan.
        initListView();

        regesiterBroadcastReceiver();

        getIsRent();

    }


    /**
     * On success with a non-empty device it shows it, derives the advertised name and starts
     * scanning. An empty device gives a toast. Code "30001" shows the reply's message in a dialog
     * whose cancel button closes the screen, other failures do the same with vo's message, and a
     * network failure shows an alert whose button also finishes.
     */
    public void getIsRent() {
        String url_ = "http://api.example/api/babyheart/isRent";
        PostParams modeUrl = SimpleUtils.buildUrl(this, new PostParams());

        HttpUtil.postJSONObject(this, url_, modeUrl, new RespJSONObjectListener(this) {
            @Override
            public void getResp(JSONObject object) {
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    dismissDialog();

                    MessageBean bean = vo.getData(activity, object, MessageBean.class);
                    if (bean != null) {
                        mDevice = bean.getDevice();
                        // Checks for null first, so an absent device is treated like an empty one
                        // and takes the toast branch.
                        if (mDevice!=null&&mDevice.length()!=0){
                            tv_device.setText(mDevice);
                            realDeviceNmae = getRealDeviceName(mDevice);
                            connectble();
                        }else {
                            showLongToast("请先绑定租赁设备");

                        }
                    }

                } else if (vo.getCode().equals("30001")) {
                    dismissDialog();
                    MessageBean bean = vo.getData(activity, object, MessageBean.class);
                    if (bean != null) {
                        customTiptDialog = new CustomTiptDialog(BluetoothListActivity.this);
                        customTiptDialog.setCanceledOnTouchOutside(false);
                        customTiptDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        customTiptDialog.ShowMessage(bean.getMessage());
                    }
                } else {
                    dismissDialog();
                    customTiptDialog = new CustomTiptDialog(BluetoothListActivity.this);
                    customTiptDialog.setCanceledOnTouchOutside(false);
                    customTiptDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    customTiptDialog.ShowMessage(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
                builder.setMessage("error");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();
            }
        });
    }


    /**
     * Saves the returned gestation under "baby_gestation" in the "sp_bbcat" store. A non-success
     * reply and a network failure both leave the stored value as it was.
     */
    public void getGestation() {
        String url_ = "http://api.example/api/babyheart/gestation";
        PostParams modeUrl = SimpleUtils.buildUrl(this, new PostParams());

        HttpUtil.postJSONObject(this, url_, modeUrl, new RespJSONObjectListener(this) {
            @Override
            public void getResp(JSONObject object) {
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    dismissDialog();

                    GestationBean bean = vo.getData(activity, object, GestationBean.class);
                    if (bean != null) {
                        new SpUtil(activity, "sp_bbcat").setValue("baby_gestation", bean.getGestation());

                    }

                }
            }

            @Override
            public void doFailed() {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_history:
                Intent intent = new Intent();
                intent.setClass(this, HistoryHeartListActivity.class);
                startActivity(intent);
                // Only the BLE scan is stopped here; a classic discovery already running
                // continues.
                stopScanBLE();
                break;
        }
    }

    //RadioGroup状态变化监听事件
    private RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == rb_spp.getId()) {
                stopScanBLE();
                clearBlueList();
                if (rb_spp.isChecked()
                        ) {
                    saveSPPStatus(BluetoothListActivity.this, "true");
                    saveBLEStatus(BluetoothListActivity.this, "false");

                } else {
                    saveSPPStatus(BluetoothListActivity.this, "false");
                    saveBLEStatus(BluetoothListActivity.this, "true");
                }
            } else if (checkedId == rb_ble.getId()) {
                stopScanSPP();
                clearBlueList();

                if (rb_ble.isChecked()
                        ) {
                    saveBLEStatus(BluetoothListActivity.this, "true");
                    saveSPPStatus(BluetoothListActivity.this, "false");
                } else {
                    saveBLEStatus(BluetoothListActivity.this, "false");
                    saveSPPStatus(BluetoothListActivity.this, "true");
                }
            }
        }
    };

    /**
     * Ignores openBT's result, so if the adapter was just asked to enable, the scans still start;
     * the SPP path waits for the adapter in the handler thread. Each mode toggles: a running scan
     * is stopped, an idle one started. If neither key was ever saved, both reads are null and no
     * scan starts.
     */
    private void connectble() {
        openBT();
        sppStatus = getSPPStatus(BluetoothListActivity.this);
        bleStatus = getBLEStatus(BluetoothListActivity.this);
        if (sppStatus != null) {
            if (sppStatus.equals("true") ) {
                if (searchingFlagSPP) {
                    stopScanSPP();

                } else {
                    startScanSPP();
                }
            }
        }
        if (bleStatus != null) {
            if (bleStatus.equals("true") ) {
                if (searchingFlagBLE) {
                    stopScanBLE();
                } else {
                    startScanBLE();
                }
            }
        }
    }

    /**
     * 检查定位功能
     */
    private void initListView() {
        getGPS();
    }

    private final int REQUEST_FINE_LOCATION = 0;

    /**
     * Only acts on API 23 and up. With GPS on, a missing location permission gets a toast and a
     * request with code 0, which onRequestPermissionsResult does not handle. With GPS off, a
     * single dialog is built once and reshown if hidden, and its confirm button opens the system
     * location settings.
     */
    public void getGPS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PermissionsUtils.isGpsEnable(BluetoothListActivity.this)) {
                //需要定位权限
                boolean b = PermissionsUtils.mayRequestLocation(BluetoothListActivity.this);

                if (!b) {
                    Toast.makeText(BluetoothListActivity.this, "蓝牙搜索需要定位权限，请先打开位置", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(BluetoothListActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_FINE_LOCATION);
                }
            } else {
                if (customOKCancelTipDialog == null) {
                    customOKCancelTipDialog = new CustomOKCancelTipDialog(BluetoothListActivity.this);
                    customOKCancelTipDialog.ShowMessage("app检测到您未打开定位功能，是否前去打开？");
                    customOKCancelTipDialog.setOnClickListener(new CustomOKCancelTipDialog.OnClickListener() {
                        @Override
                        public void commitclick() {
                            Intent intent0 = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent0, 666);
                        }

                        @Override
                        public void cancal() {
                            Toast.makeText(BluetoothListActivity.this, "定位功能受限，为了您的使用体验，请手动打开定位", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                if (!customOKCancelTipDialog.isShowing())
                    customOKCancelTipDialog.show();
            }
        }
    }

    private CustomOKCancelTipDialog customOKCancelTipDialog;

    /**
     * 开打蓝牙
     */
    private Boolean openBT() {
        if (mBluetoothAdapter == null) {
            Toast.makeText(BluetoothListActivity.this, getResources().getString(R.string.check_bluetooth), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            Toast.makeText(BluetoothListActivity.this, getResources().getString(R.string.open_bluetooth), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 枚举蓝牙设备
     */
    public void startScanBLE() {
        // Runs on the caller's thread, normally the UI thread. Example: a stop at t and a start at
        // t+300 sleeps 1020-300=720 ms. Because the old countdown thread sleeps 1000 ms between
        // checks, this wait lets it see result=false and exit before showTime sets result back to
        // true.
        if (System.currentTimeMillis() - sectemp < 1000) {
            try {
                Thread.sleep(1020 - (System.currentTimeMillis() - sectemp));
            } catch (Exception e) {
            }
        }
        showTime(tv_sec);
        tv_show.setText("正在搜索");
        scanLeDevice(true);

        searchingFlagBLE = true;
        startAnimation();
        // The list is cleared after the scan starts, so anything the callback recorded in between
        // is dropped and can be matched again.
        clearBlueList();
    }

    /**
     * Keeps the countdown loop alive. stopScanBLE clears it, and the loop then exits after its
     * current one-second sleep.
     */
    private boolean result = true;

    public void stopScanBLE() {
        result = false;
        // Recorded so that the next startScanBLE can space itself from this stop.
        sectemp = System.currentTimeMillis();
        tv_show.setText("请连接设备");
        scanLeDevice(false);
        searchingFlagBLE = false;
        stopAnimation();
    }

    public void startScanSPP() {
        startAnimation();
        // Discovery is started from the handler's worker thread, so the adapter wait loop does not
        // block here.
        handler.sendEmptyMessage(FIND_SPP_DEVICE);
        searchingFlagSPP = true;
        clearBlueList();
    }

    /**
     * Countdown value shared between the countdown thread and the UI-thread posts that display it.
     */
    private int time = 12;

    /**
     * Starts a new thread on each call. Trace: time starts at 12 and is decremented before
     * display, so the view shows 11s down to 0s. After the sleep that follows "0s", time<1 is true
     * and the timeout branch runs, about 12 s after the start.
     */
    public void showTime(final TextView tv) {
        result = true;
        time = 12;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (result) {
                    time--;

                    try {
                        tv.post(new Runnable() {
                            @Override
                            public void run() {
                                tv.setText(time + "s");
                            }
                        });

                        Thread.sleep(1000);
                        if (time < 1) {
                            result = false;
                            // Posted to the view so that stopping the scan and showing the dialog
                            // happen on the UI thread, not on the countdown thread.
                            tv.post(new Runnable() {
                                @Override
                                public void run() {

                                    stopScanBLE();
                                    // The timeout dialog is built once and reused. Its confirm
                                    // button restarts the BLE scan, which also starts a new
                                    // countdown.
                                    if (customTimesTipDialog == null) {
                                        customTimesTipDialog = new CustomTimesTipDialog(getActivity());
                                        customTimesTipDialog.ShowMessage("搜索超时，请检查周围环境并重试？");
                                        customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
                                            @Override
                                            public void commitclick() {
                                                startScanBLE();
                                            }

                                            @Override
                                            public void cancal() {

                                            }
                                        });
                                    }
                                    if (!customTimesTipDialog.isShowing())
                                        customTimesTipDialog.show();
                                }
                            });
                        }


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    private CustomTimesTipDialog customTimesTipDialog;

    /**
     * 停止搜索SPP蓝牙设备
     */
    public void stopScanSPP() {
        // cancelDiscovery is called only when discovery is actually running.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        stopAnimation();
        searchingFlagSPP = false;
    }

    /**
     * 蓝牙搜索动画开始
     */
    public void startAnimation() {


        frameAnimation = new AnimationDrawable();
        // Uses the image's background, which must be an AnimationDrawable, or this cast throws.
        // Start is posted so it runs once the view has been laid out.
        frameAnimation = (AnimationDrawable) iv_search_blue_wave.getBackground();
        iv_search_blue_wave.post(new Runnable() {
            @Override
            public void run() {
                if (frameAnimation != null)
                    frameAnimation.start();
            }
        });
    }

    /**
     * 蓝牙搜索动画停止
     */
    public void stopAnimation() {
        if (frameAnimation != null)
            frameAnimation.stop();
        // Resetting the background from the animation-list resource gives the next startAnimation
        // a fresh drawable to start.
        iv_search_blue_wave.setBackgroundResource(R.drawable.blue_search_animation_list);
    }

    /**
     * 清空扫描数据
     */
    private void clearBlueList() {
        // Clearing lets devices already seen pass the contains() checks in the scan callbacks
        // again.
        if (mBluetoothAdapter != null) {
            deviceBt.clear();
        }
    }

    /**
     * BLE设备搜索
     *
     * @param enable
     */
    @SuppressLint("NewApi")
    private void scanLeDevice(final boolean enable) {
        // The same callback object is passed to start and stop, so stopLeScan can find and remove
        // it.
        if (enable) {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }

        } else {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                String devicename = device.getName();

                String address = device.getAddress();
                if (!deviceBt.contains(device)) {
                    if (devicename != null && devicename.length() != 0 && address != null) {
                        deviceBt.add(device);
                        if (devicename.contains("LCeFM")) {
                            devicename.equals(realDeviceNmae);
                        }
                        String ss = "";

                        for (int i = 0; i < scanRecord.length; i++) {

                            ss = ss + Integer.toHexString(scanRecord[i] & 0xFF);

                        }

                        if (ss.contains("ffa8111021")) {
                            isBleSate = true;
                        } else {
                            isBleSate = false;
                        }

                        // Reads the saved mode again at match time. SPP mode opens the monitor as
                        // "spp". BLE mode opens it as "ble" and finishes when the record carried
                        // the substring, and as "spp" without finishing when it did not. Both
                        // scans are then stopped.
                        if (devicename.equals(realDeviceNmae)) {

                            sppStatus = getSPPStatus(BluetoothListActivity.this);
                            bleStatus = getBLEStatus(BluetoothListActivity.this);
                            isble = String.valueOf(isBleSate);

                            if (sppStatus != null) {
                                if (sppStatus.equals("true")) {// 判断本地是否保存的是连接spp设备
                                    Intent intent = new Intent(BluetoothListActivity.this, MonitorActivity.class);
                                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                    intent.putExtra("device_type", "spp");

                                    startActivity(intent);
                                }
                            }
                            if (bleStatus != null) {
                                if (bleStatus.equals("true")  && isble != null) {
                                    if(isble.equals("true")
                                            ) {
                                        // 判断本地是否保存的是连接ble设备
                                        Intent intent = new Intent(BluetoothListActivity.this, MonitorActivity.class);
                                        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                        intent.putExtra("device_type", "ble");
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        Intent intent = new Intent(BluetoothListActivity.this, MonitorActivity.class);
                                        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                        intent.putExtra("device_type", "spp");
                                        startActivity(intent);

                                    }
                                }
                            }
                            stopScanBLE();
                            stopScanSPP();
                        }
                    }
                }
            }
        }
    };


    /**
     * Only ACTION_FOUND is acted on, and only for classic or dual-mode devices, or for any device
     * below API 18 where getType is absent. Its mode handling matches the BLE callback, but it
     * never finishes the activity and takes isble from the last BLE result.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                        || device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC
                        || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                    // Skips devices the BLE callback has already recorded in deviceBt.
                    if (!deviceBt.contains(device)) {
                        String devicename = device.getName();
                        if (device != null && device.getName() != null) {
                            if (device.getName().length() != 0) {
                                if (devicename.equals(
                                        realDeviceNmae)) {
                                    sppStatus = getSPPStatus(BluetoothListActivity.this);
                                    bleStatus = getBLEStatus(BluetoothListActivity.this);
                                    isble = String.valueOf(isBleSate);
                                    if (sppStatus != null) {
                                        if (sppStatus.equals("true")) {// 判断本地是否保存的是连接spp设备
                                            Intent intent1 = new Intent(BluetoothListActivity.this, MonitorActivity.class);
                                            intent1.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                            intent1.putExtra("device_type", "spp");
                                            startActivity(intent1);
                                        }
                                    }
                                    if (bleStatus != null) {
                                        if (bleStatus.equals("true") && isble != null) {
                                          if (isble.equals("true")
                                                  ) {

                                                // 判断本地是否保存的是连接ble设备
                                                Intent intent2 = new Intent(BluetoothListActivity.this, MonitorActivity.class);
                                                intent2.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                                intent2.putExtra("device_type", "ble");
                                                startActivity(intent2);

                                            } else {
                                              Intent intent2 = new Intent(BluetoothListActivity.this, MonitorActivity.class);
                                              intent2.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                                              intent2.putExtra("device_type", "spp");
                                              startActivity(intent2);
                                            }
                                        }
                                    }
                                    stopScanBLE();
                                    stopScanSPP();
                                }
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * 注册广播
     */
    public void regesiterBroadcastReceiver() {
        // Registered in onCreate and unregistered in onDestroy. The bond, scan-mode and
        // adapter-state actions are delivered but fall through the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }


    public void unregisterBroadcastReceiver() {
        this.unregisterReceiver(receiver);
    }

    /**
     * 保存SPP选中状态到本地
     *
     * @param context
     * @param text
     */
    public void saveSPPStatus(Context context, String text) {
        // commit() writes synchronously, so the value is stored before the scan paths read it. The
        // getters return null for a key never saved.
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("spp", text);
        editor.commit();
    }

    /**
     * 获取SPP选中状态
     *
     * @param context
     * @return
     */
    public String getSPPStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return sp.getString("spp", null);
    }

    /**
     * 保存BLE选中状态到本地
     *
     * @param context
     * @param text
     */
    public void saveBLEStatus(Context context, String text) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ble", text);
        editor.commit();
    }

    /**
     * 获取BLE选中状态
     *
     * @param context
     * @return
     */
    public String getBLEStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);
        return sp.getString("ble", null);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Emptying the list means devices can be matched again when scanning resumes after the
        // screen returns.
        clearBlueList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();
        // Scans are stopped only when their flag says one was started, after unregistering the
        // receiver.
        if (searchingFlagBLE) {
            scanLeDevice(false);
        }

        if (searchingFlagSPP) {
            if (mBluetoothAdapter.isDiscovering())
                mBluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public int setLayoutResID() {
        return R.layout.blue_list;
    }

    @Override
    public void initBusiness() {

    }

    /**
     * Returns true when the given permission is held. Otherwise it requests all three entries of
     * REQUESTED_PERMISSIONS under the given code and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(LOG_TAG, "onRequestPermissionsResult " + java.util.Arrays.toString(grantResults) + " " + requestCode);
        if (requestCode == PERMISSION_REQ_ID) {
            // The length check comes first, so a short or empty result array (for example a
            // cancelled dialog) shows the toast rather than reading past its end.
            if (grantResults.length < REQUESTED_PERMISSIONS.length
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED
                    || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                showLongToast("Need permissions " + Manifest.permission.ACCESS_COARSE_LOCATION +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);

                return;
            }

        }
    }


    /**
     * Goes through runOnUiThread, so it can be called from network callbacks or worker threads.
     */
    public final void showLongToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Null, empty or the literal "null" return a fixed placeholder string. Otherwise the name is
     * "LC" plus the first five characters plus everything from index 7, so "ABCDEFGHIJ" gives
     * "LCABCDEHIJ". Inputs shorter than 7 characters throw StringIndexOutOfBoundsException.
     */
    public String getRealDeviceName(String sourceName){
        if (sourceName==null||sourceName.equals("")||sourceName.equals("null")){
           return "设备名称丢失";
        }
            String realName = "LC" + sourceName.substring(0, 5) + sourceName.substring(7, sourceName.length());
            return realName;


    }

}
