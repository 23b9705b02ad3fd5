/*
 * Runs a fetal heart monitoring session with a Bluetooth LE device. The activity binds to
 * BluetoothLeService and receives its GATT broadcasts. On connect it writes a command to the
 * device's write characteristic, then parses each notified value as a hexadecimal heart rate. The
 * timehandler is the central state machine: message 0 ticks the session clock, 1 ends a session, 2
 * records a reading, and 3/4 form a no-data watchdog. Recording needs a connection and at least
 * one reading, and it stops on the button or at 20 minutes. A server-provided package count
 * controls auto-reconnect, recording and the ask-doctor flow; the last device address is kept in
 * SpUtil.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.ezopen.scan.CaptureActivity;
import com.cyvaza.bbcat.ezopen.ui.utils.NotificationAndVibrator;
import com.cyvaza.bbcat.taixinyi.Blesevice.BluetoothLeService;
import com.cyvaza.bbcat.taixinyi.Blesevice.SampleGattAttributes;
import com.cyvaza.bbcat.taixinyi.Method.TaixinChartManager;
import com.cyvaza.bbcat.taixinyi.bean.HeartHistoryVo;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.CustomBLEDialogFromBottom;
import com.cyvaza.bbcat.widget.CustomSaveTipDialog;
import com.cyvaza.bbcat.widget.CustomTimesTipDialog;
import com.cyvaza.bbcat.widget.CustomTimesTipDialog.OnClickListener;
import com.cyvaza.bbcat.widget.CustomTiptDialog;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLE scan and GATT classes used here need API 18, the level named in this annotation.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class taixinyiActivity extends SimpleActivity {
    /**
     * Dialogs are built once in initBusiness; the two CustomTimesTipDialog instances get a fresh
     * click listener each time they are shown.
     */
    private CustomTiptDialog customTiptDialog;
    private CustomSaveTipDialog customSaveTipDialog;
    private CustomTimesTipDialog customTimesTipDialog, custombleTipDialog;
    /**
     * Each annotated view field is bound to the layout view id given in its ViewInject annotation.
     */
    @ViewInject(R.id.search_btn)
    private RelativeLayout search_btn;

    @ViewInject(R.id.ble_img)
    private ImageView ble_img;
    @ViewInject(R.id.ble_tip)
    private TextView ble_tip;
    @ViewInject(R.id.ask_doctor_btn)
    private TextView ask_doctor_btn;
    @ViewInject(R.id.hospital_img)
    private ImageView hospital_img;
    @ViewInject(R.id.helper_btn)
    private TextView helper_btn;
    @ViewInject(R.id.tip_btn)
    private ImageView tip_btn;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;
    @ViewInject(R.id.iv_right1)
    private ImageView iv_right1;
    @ViewInject(R.id.ble_name)
    private TextView ble_name;
    @ViewInject(R.id.date_txt)
    private TextView date_txt;


    @ViewInject(R.id.data_txt)
    private TextView data_txt;

    @ViewInject(R.id.heart_start)
    private TextView heart_start;

    @ViewInject(R.id.heart_chart)
    private LineChart heart_chart;

    @ViewInject(R.id.time_txt)
    private TextView time_txt;

    /**
     * 图表处理
     */
    private TaixinChartManager taixinChartManager;

    /**
     * Server value from judgePackage; the ask-doctor button treats "1" as already asked today and
     * "3" as needing a measured session first.
     */
    private String ask;
    /**
     * Length of the last saved session in whole seconds, as text; reset to "0" when a new
     * recording starts.
     */
    private String test_duration = "0";
    /**
     * Start of the current recording in Unix epoch seconds, sent as the "time" field on upload.
     */
    private Long start_test_time;
    /**
     * Display start time in "MM月dd日 HH:mm:ss " form, passed to the ask-doctor screen; cleared when
     * a short session is abandoned.
     */
    private String crate_time;
    /**
     * True only between pressing start and the session ending; most buttons refuse to act while it
     * is set.
     */
    private boolean start_test = false;
    /**
     * Set by the first data broadcast after connecting and cleared when a session ends, so a new
     * recording needs fresh data from the device.
     */
    private boolean canStartTest = false;
    /**
     * Marks a session the user chose to discard under five minutes; message 1 then clears the data
     * instead of offering to save.
     */
    private boolean giveupTest = false;
    /**
     * Set when leaving is requested mid-recording so that declining to save also closes the
     * activity.
     */
    private boolean isback = false;

    /**
     * Elapsed-realtime base of the running session; 0 means message 0 will take the current time
     * as the new base.
     */
    public long baseTimer = 0;
    /**
     * Seconds elapsed in the current session, updated each tick and used as the x position of
     * recorded readings.
     */
    public int test_time = 0;
    private int i = 0;
    /**
     * Remaining package count from the server; -1 until judgePackage succeeds, and 0 blocks
     * recording in mode "2" and routes ask-doctor to purchase.
     */
    private int packageTimes = -1;

    /**
     * Reading per elapsed second; a second reading within the same second replaces the earlier
     * one.
     */
    private HashMap<Integer, Integer> heartValues = new HashMap<>();
    /**
     * Readings above 60 only, summed and divided in message 1 to produce testAvg.
     */
    private List<Integer> avglist = new ArrayList<>();
    private int Avgheart = 0;
    private int testAvg = 0;
    /**
     * True once the command bytes have been written; while true, message 3 arms the two-second
     * no-data watchdog instead of writing again.
     */
    private boolean write_flag = false;

    private SpUtil sp;
    private int heart;

    private NotificationAndVibrator mNotificationAndVibrator = null;
    /**
     * Command bytes written to the device's write characteristic on connect and again after the
     * watchdog has cleared write_flag.
     */
    byte[] WriteBytes = {-86, 1, 85};

    /**
     * Runs on the thread that created the activity, so every case may touch views directly.
     */
    private Handler timehandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String mm = "00";
                    String ss = "00";

                    // Dropping any queued tick first keeps a single one-second chain alive even if
                    // message 0 is sent twice.
                    timehandler.removeMessages(0);
                    if (baseTimer == 0) {
                        baseTimer = SystemClock.elapsedRealtime();
                    }
                    // Whole seconds since the session base, e.g. 754 seconds after baseTimer was
                    // set gives time 754.
                    int time = (int) ((SystemClock.elapsedRealtime() - baseTimer) / 1000);
                    // Sessions are capped at 1200 seconds; reaching the cap ends the session
                    // through message 1 just like pressing stop.
                    if (time >= 20 * 60) {
                        timehandler.sendEmptyMessage(1);
                        heart_start.setText("开始录制");
                        date_txt.setVisibility(View.GONE);
                        start_test = false;
                    } else {
                        timehandler.sendEmptyMessageDelayed(0, 1000);
                        test_time = time;


                        // For time 754: 754 % 3600 / 60 = 12 minutes and 754 % 60 = 34 seconds,
                        // shown as "12:34"; the cap keeps minutes below 20.
                        mm = new DecimalFormat("00").format(time % 3600 / 60);
                        ss = new DecimalFormat("00").format(time % 60);
                        if (time_txt != null) {
                            time_txt.setText(mm + ":" + ss);
                        }
                    }
                    break;
                case 1:
                    // Stops the clock chain and clears canStartTest and the base so the next
                    // session needs new data and starts counting from zero.
                    timehandler.removeMessages(0);
                    canStartTest = false;
                    baseTimer = 0;
                    // Integer average of the kept readings, e.g. 130, 140 and 145 sum to 415 and
                    // give 138; with no kept readings testAvg keeps its previous value.
                    if (avglist != null && avglist.size() != 0) {
                        Avgheart = 0;
                        for (Integer integer : avglist) {
                            Avgheart += integer;
                        }
                        testAvg = Avgheart / avglist.size();
                    }
                    // A normal stop asks whether to save; an abandoned session wipes its readings
                    // and resets the chart right away.
                    if (!giveupTest) {
                        customSaveTipDialog.ShowMessage("是否保存记录");
                    } else {
                        avglist.clear();
                        list.clear();
                        refreshChart();
                    }
                    break;
                case 2:
                    // Readings arriving outside a recording still update the live number but are
                    // not stored.
                    if (start_test) {
                        heartValues.put(test_time, heart);
                        list.add(heart);
                        // Plots at test_time + 120, so the first second of a session lands at x =
                        // 120 on the chart.
                        taixinChartManager.addEntry(test_time + 120, heart);
                        // Zero and other low readings are drawn and kept in list but excluded from
                        // the average.
                        if (heart > 60) {
                            avglist.add(heart);
                        }
                    }
                    break;
                case 3:
                    // First data after a watchdog reset rewrites the command; otherwise each
                    // reading arms message 4 two seconds out, which the next reading cancels.
                    if (!write_flag) {
                        mBluetoothGatt = mBluetoothLeService
                                .getBluetoothGatt();
                        BluetoothGattService service = mBluetoothGatt
                                .getService(UUID
                                        .fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT_GTAA));

                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service
                                    .getCharacteristic(UUID
                                            .fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT_WRITE));

                            if (characteristic != null) {
                                characteristic.setValue(WriteBytes);
                                mBluetoothGatt
                                        .writeCharacteristic(characteristic);
                                write_flag = true;
                            }
                        }
                    } else {
                        timehandler.sendEmptyMessageDelayed(4, 2000);
                    }

                    break;
                case 4:
                    // Fires only when no data broadcast arrived for two seconds after the last
                    // one; clearing write_flag makes the next reading resend the command.
                    toast("胎儿监护仪未能正常监测，请检查您的设备！");
                    write_flag = false;
                    data_txt.setText("---");

                    break;


            }
        }

    };

    /**
     * 折线图数据
     */
    private List<Integer> list = new ArrayList<>();

    /**
     * Builds the upload from the current session; Gson gives "[120,130]", the brackets are
     * stripped to "120,130", and an empty list becomes "".
     */
    public void SaveDataLine() {
        // Stops the clock and resets its base before uploading, in case the dialog was answered
        // while ticks were still queued.
        timehandler.removeMessages(0);
        baseTimer = 0;
        Gson gson = new Gson();
        String tmp = gson.toJson(list);
        if (tmp.contains("[")) {
            tmp = tmp.substring(1, tmp.length() - 1);
        }
        String avgstr = testAvg + "";
        test_duration = test_time + "";
        // Passes the stripped reading string, integer average, elapsed seconds and start epoch
        // seconds to the upload call.
        SaveTestData(tmp, avgstr, test_duration, start_test_time + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before binding means no GATT broadcast from the service is missed once it
        // starts connecting.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);


    }

    /**
     * Returns whether an adapter exists and is on; when it is off, the saved device is forgotten
     * so autoConnectBle will not reconnect to it.
     */
    public boolean judgeBleEnable() {
        boolean enable = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                enable = true;
            }
        }
        if (!enable) {
            sp.setValue("heartdevicename", "");
            sp.setValue("heartdeviceAddress", "");

            // Shows the prompt only once at a time; confirming opens the system Bluetooth settings
            // with request code 777, which onActivityResult does not act on.
            if (!custombleTipDialog.isShowing()) {
                custombleTipDialog.ShowMessage("蓝牙未打开，是否开启蓝牙");
                custombleTipDialog
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void commitclick() {
                                Intent intent = new Intent(
                                        Settings.ACTION_BLUETOOTH_SETTINGS);
                                activity.startActivityForResult(intent, 777);

                            }

                            @Override
                            public void cancal() {

                            }
                        });
            }
        }
        return enable;
    }

    /**
     * 图表显示
     */
    public void refreshChart() {
        // Clears the plotted data and resets the viewport to an identity matrix before a new empty
        // data set is created.
        heart_chart.clearValues();
        heart_chart.clear();
        heart_chart.getViewPortHandler().refresh(new Matrix(), heart_chart, true);
        taixinChartManager.initLineDataSet("", R.color.white);
        time_txt.setText("00:00");
        // Resets the session flags and labels but leaves list intact, so a saved session's
        // readings stay available to the ask-doctor button until a new recording starts.
        start_test = false;
        giveupTest = false;
        heart_start.setText("开始录制");
        data_txt.setText("---");
        i = 0;
    }


    /**
     * 初始化数据
     */
    @Override
    public void initBusiness() {
        EventBus.getDefault().register(this);
        sp = new SpUtil(activity, "sp_bbcat");
        // Mode "3" stored in preferences is the only case that shows the hospital switch button.
        if (!Utils.isEmpty(sp.getStringValue("txy_mode")) && sp.getStringValue("txy_mode").equals("3")) {
            hospital_img.setVisibility(View.VISIBLE);

        } else {
            hospital_img.setVisibility(View.GONE);
        }

        customTiptDialog = new CustomTiptDialog(activity);
        customSaveTipDialog = new CustomSaveTipDialog(activity);
        customTimesTipDialog = new CustomTimesTipDialog(activity);
        custombleTipDialog = new CustomTimesTipDialog(activity);

        // Saving uploads then resets the chart; not saving resets and drops the readings, and also
        // closes the activity when leaving was requested during recording.
        customSaveTipDialog
                .setOnSaveClickListener(new CustomSaveTipDialog.OnSaveClickListener() {
                    @Override
                    public void saveClick() {
                        SaveDataLine();
                        refreshChart();
                    }

                    @Override
                    public void nosaveClick() {
                        if (isback) {
                            finish();
                        }
                        refreshChart();
                        list.clear();
                    }
                });
        // Sets up the chart with bounds 200 and 60 and reference lines at 160 and 110 in the
        // limit-line colour.
        taixinChartManager = new TaixinChartManager(heart_chart, "heart", R.color.white);

        taixinChartManager.initLineChart();
        taixinChartManager.initLineDataSet("", R.color.white);
        taixinChartManager.setYAxis(200f, 60f, 8, 10);
        taixinChartManager.setDescription("");
        taixinChartManager.setHightLimitLine(160f, "", getResources().getColor(R.color.limit_line_color), 1f);
        taixinChartManager.setLowLimitLine(110, "", getResources().getColor(R.color.limit_line_color), 1f);


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, leaving needs confirmation; isback is set before the answer so
                // a later "don't save" also finishes.
                if (start_test) {
                    isback = true;
                    customTimesTipDialog.ShowMessage("正在监测中，是否确认退出？");
                    customTimesTipDialog
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void commitclick() {

                                    finish();

                                }

                                @Override
                                public void cancal() {

                                }
                            });
                } else {
                    finish();

                }

            }
        });
        iv_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start_test) {
                    toast("监测中，不可使用");
                    return;
                }
                skip(MyRecordActivity.class);

            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start_test) {
                    toast("监测中，不可使用");
                    return;
                }
                skip(MyOrderActivity.class);

            }
        });

        ask_doctor_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (start_test) {
                    toast("请先保存监测数据再提问吧");
                    return;
                }
                // A count of -1, meaning not yet loaded, counts as non-zero and goes down the
                // package branch.
                if (packageTimes != 0) {
                    if (ask.equals("1")) {
                        toast("今天已经提问过了");
                    } else if (ask.equals("3")) {
                        // For ask state "3" an empty reading list blocks the request; other
                        // non-"1" states send whatever the last session left.
                        if (list.size() == 0) {
                            toast("请先测量胎心！");
                        } else {
                            // Packs the last session's duration, display time, average, readings
                            // and stored device code into the record handed to AskDoctorActivity.
                            HeartHistoryVo ask_heartHistoryVo = new HeartHistoryVo();
                            ask_heartHistoryVo.getData().setDuration(test_duration);

                            ask_heartHistoryVo.setCreate_time(crate_time + "");
                            ask_heartHistoryVo.getData().setTime(crate_time + "");

                            ask_heartHistoryVo.getData().setAvg(testAvg + "");
                            ask_heartHistoryVo.getData().setLineChartDataSet(list);
                            ask_heartHistoryVo.getData().setCode(sp.getStringValue("taixinyi_code"));

                            skip(AskDoctorActivity.class, ask_heartHistoryVo, packageTimes);
                        }

                    } else {
                        HeartHistoryVo ask_heartHistoryVo = new HeartHistoryVo();
                        ask_heartHistoryVo.getData().setDuration(test_duration);

                        ask_heartHistoryVo.setCreate_time(crate_time + "");
                        ask_heartHistoryVo.getData().setTime(crate_time + "");
                        ask_heartHistoryVo.getData().setAvg(testAvg + "");
                        ask_heartHistoryVo.getData().setLineChartDataSet(list);
                        ask_heartHistoryVo.getData().setCode(sp.getStringValue("taixinyi_code"));

                        skip(AskDoctorActivity.class, ask_heartHistoryVo, packageTimes);
                    }


                } else {
                    // With no remaining package, mode "2" only shows a message while other modes
                    // open the purchase screen with the device code and count.
                    if (sp.getStringValue("txy_mode").equals("2")) {
                        toast("请先购买套餐哟");
                    } else {
                        Intent intent = new Intent(taixinyiActivity.this, BuyPackageActivity.class);
                        intent.putExtra("txy_code", sp.getStringValue("taixinyi_code"));
                        intent.putExtra("packageTimes", packageTimes);
                        startActivity(intent);
                    }

                }

            }
        });
        // Fetches the package count first; its response calls RefreshUi, which may auto-connect to
        // the saved device.
        judgePackage();
        InitBle();

        heart_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!judgeBleEnable()) {
                    return;
                }

                // Mode "2" with a loaded count of 0 cannot record at all.
                if (sp.getStringValue("txy_mode").equals("2") && packageTimes == 0) {
                    toast("请先购买套餐哟");
                    return;
                }

                if (start_test) {
                    // Stopping before 300 seconds offers to keep going or to discard; sessions of
                    // at least five minutes go straight to message 1 and the save prompt.
                    if (test_time < 5 * 60) {
                        customTimesTipDialog.ShowMessage("测量未满5分钟不能保存，是否继续测量");
                        customTimesTipDialog.setOnClickListener(new OnClickListener() {

                            @Override
                            public void commitclick() {
                                // Continuing leaves start_test set and the clock chain running, so
                                // the session simply carries on.
                                giveupTest = false;
                            }

                            @Override
                            public void cancal() {
                                heart_start.setText("开始录制");
                                date_txt.setVisibility(View.GONE);
                                start_test = false;
                                giveupTest = true;
                                crate_time = "";
                                timehandler.sendEmptyMessage(1);
                            }
                        });
                    } else {
                        heart_start.setText("开始录制");
                        date_txt.setVisibility(View.GONE);
                        start_test = false;
                        timehandler.sendEmptyMessage(1);

                    }
                } else {
                    // Starting needs a live connection and at least one data broadcast since
                    // connecting, shown by canStartTest.
                    if (!mConnected) {
                        toast("请先连接胎儿监护仪");
                        return;
                    }
                    if (!canStartTest) {
                        toast("胎儿监护仪未能正常监测，请检查您的设备！");
                        write_flag = false;
                        return;
                    }
                    heart_start.setText("结束录制");
                    date_txt.setVisibility(View.VISIBLE);
                    start_test = true;
                    // Start time is kept in epoch seconds for upload and as two formatted strings,
                    // one shown on screen and one for the ask-doctor record.
                    start_test_time = System.currentTimeMillis() / 1000;
                    test_duration = "0";
                    Date now = new Date();
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
                    String str1 = sdf1.format(now);
                    date_txt.setText(str1);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss ");
                    crate_time = sdf.format(now);
                    // baseTimer is 0 here, so the first tick takes the current time as the session
                    // base.
                    timehandler.sendEmptyMessage(0);
                    list.clear();
                    avglist.clear();
                }

            }
        });

        /**
         * 切换所属医院
         */
        hospital_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start_test) {
                    toast("监测中，不可更改所属医院");
                    return;
                }
                // NO_HISTORY keeps the hospital screen off the back stack once the user leaves it.
                Intent intent = new Intent(taixinyiActivity.this, HospitalPackageActivity.class);
                intent.putExtra("activity_type", "taiXinYiActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);

            }
        });

        // Opens the purchase screen with the stored device code and current count, refused while
        // recording.
        helper_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start_test) {
                    toast("监测中，不可使用");
                    return;
                }
                Intent intent = new Intent(taixinyiActivity.this, BuyPackageActivity.class);
                intent.putExtra("txy_code", sp.getStringValue("taixinyi_code"));
                intent.putExtra("packageTimes", packageTimes);
                startActivity(intent);

            }
        });

        tip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start_test) {
                    toast("监测中，不可使用");
                    return;
                }
                skip(HalperActivity.class);

            }
        });

    }


    /**
     * Skips when a scan, connection attempt or connection is already in progress; otherwise it
     * resets the scan prompt and tries the saved device.
     */
    public void RefreshUi() {

        if (isSearching || isConnecting || mConnected) {
            return;
        }
        ble_img.setImageResource(R.drawable.scan_ble_icon);
        ble_tip.setText("扫码连接");

        this.autoConnectBle();

    }

    public void autoConnectBle() {
        // Without a positive package count the saved device is forgotten and no connection is
        // tried.
        if (packageTimes <= 0) {
            sp.setValue("heartdevicename", "");
            sp.setValue("heartdeviceAddress", "");
            return;
        }
        // Returns early if the service is not bound yet; onResume calls judgePackage again, which
        // gives another chance later.
        if (isConnecting || mConnected || mBluetoothLeService == null) {
            return;
        }


        // Reconnects only when an address from an earlier successful connection is stored.
        String address = sp.getStringValue("heartdeviceAddress");
        if (StringUtils.isNotEmpty(address)) {

            ble_img.setImageResource(R.drawable.anim_ble_search);
            searchad = (AnimationDrawable) ble_img.getDrawable();
            searchad.start();
            mBluetoothLeService.connect(address);
            // isConnecting stops RefreshUi and repeat calls from starting another attempt until a
            // GATT broadcast clears it.
            isConnecting = true;
            ble_tip.setText("正在连接");
        }

    }

    /**
     * Posts to the package endpoint and, on success, reads "times" into packageTimes and "ask"
     * into ask from the "data" object.
     */
    public void judgePackage() {
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity, "http://v2.app-backend.example/api/babyheart/index", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject jsonObject) {
                dismissDialog();
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    if (jsonObject.has("data")) {
                        try {

                            String times = jsonObject.optJSONObject("data").getString("times");
                            // RefreshUi runs before ask is read, so anything it triggers still
                            // sees the previous ask value; a non-numeric "times" throws from
                            // parseInt.
                            packageTimes = Integer.parseInt(times);
                            RefreshUi();
                            ask = jsonObject.optJSONObject("data").getString("ask");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });

    }

    /**
     * Uploads one session with its readings, average, duration, start time and the stored device
     * code; the result is only reported by a message.
     */
    public void SaveTestData(String data, String avg, String duration, String test_time) {
        PostParams params = new PostParams();

        params.put("data", data.toString());
        params.put("avg", avg);
        params.put("duration", duration);
        params.put("time", test_time);
        params.put("code", sp.getStringValue("taixinyi_code"));
        HttpUtils.postJSONObject(activity, "https://v2.app-backend.example/api/babyheart/savedata", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject jsonObject) {
                dismissDialog();
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    toast("胎心数据已成功上传！");
                    if (jsonObject.has("data")) {
                        try {
                            jsonObject.optJSONObject("data").getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    toast("胎心数据上传失败！");
                }

            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    public void InitBle() {
        // Scan-timeout handler created on the calling thread, used by scanLeDevice to post the
        // timeout runnable.
        mHandler = new Handler();
        // Devices without BLE close the activity right away.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            toast("抱歉你的手机不支持蓝牙设备");
            finish();
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            toast("抱歉你的手机不支持蓝牙设备");
            finish();
            return;
        } else {
            // enable() asks the adapter to turn on; when it returns false the settings prompt is
            // shown.
            if (!mBluetoothAdapter.enable()) {
                judgeBleEnable();
            }


        }

        // The search button opens the QR scanner with request code 10, passing the package count
        // and type 1; the scanned address comes back in onActivityResult.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!judgeBleEnable()) {
                    return;
                }
                Intent nstent = new Intent(taixinyiActivity.this,
                        CaptureActivity.class);
                nstent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                nstent.putExtra("package", packageTimes);
                nstent.putExtra("type", 1);
                startActivityForResult(nstent, 10);


            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scanner result with request code 10 starts a connection, and only once
        // the service is bound.
        if (resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            String address = b.getString("address_result");

            if (requestCode == 10) {
                System.out.print(address);
                if (mBluetoothLeService == null) {
                    return;
                }
                if (StringUtils.isNotEmpty(address)) {

                    ble_img.setImageResource(R.drawable.anim_ble_search);
                    searchad = (AnimationDrawable) ble_img.getDrawable();
                    searchad.start();
                    mBluetoothLeService.connect(address);
                    isConnecting = true;
                    ble_tip.setText("正在连接");
                }
            }
        }
    }

    /**
     * Receives a scanned address posted on the event bus; the onEventMainThread name makes
     * EventBus deliver it on the main thread.
     */
    public void onEventMainThread(SaomaoEvent event) {
        String address = event.getScanResult();
        if (mBluetoothLeService == null) {
            return;
        }
        // If the service already holds a device address different from the saved one, the new scan
        // is refused and the user is sent back to the main screen.
        if (mBluetoothLeService.getBluetoothDeviceAddress() != null && !mBluetoothLeService.getBluetoothDeviceAddress().equals(sp.getStringValue("heartdeviceAddress"))) {
            toast("妈妈需要监测到您已更换胎儿监护仪，请退回主界面重新进入！");
            return;
        }

        if (mBluetoothLeService == null) {
            return;
        }

        if (StringUtils.isNotEmpty(address)) {

            ble_img.setImageResource(R.drawable.anim_ble_search);
            searchad = (AnimationDrawable) ble_img.getDrawable();
            searchad.start();
            mBluetoothLeService.connect(address);
            isConnecting = true;
            ble_tip.setText("正在连接");
        }
    }

    /**
     * Re-fetching on every resume refreshes the package count, for example after returning from
     * the purchase screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        judgePackage();
    }

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;

    /**
     * Every named device seen in a scan, keyed by address, with its last signal strength in
     * signals.
     */
    private ConcurrentHashMap<String, BluetoothDevice> listDevice = new ConcurrentHashMap<String, BluetoothDevice>();
    private ConcurrentHashMap<String, Integer> signals = new ConcurrentHashMap<String, Integer>();

    /**
     * Devices offered in the picker; only names starting with "BBM" are added, each once.
     */
    private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();

    private boolean isSearching;
    private AnimationDrawable searchad;

    /**
     * Scan timeout, posted by scanLeDevice; it stops the scan and either reports nothing found or
     * shows a picker of the collected devices.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
            isSearching = false;
            if (mLeDevices.size() == 0) {
                ble_img.setImageResource(R.drawable.ble_search_fail);
                ble_tip.setText("没有搜索到设备,请重试");
            } else {
                ble_tip.setText("搜索完成，选择设备连接");
                if (searchad != null) {
                    searchad.stop();
                }
                CustomBLEDialogFromBottom dialog = new CustomBLEDialogFromBottom(activity, mLeDevices, new CustomBLEDialogFromBottom.OnItemClickListern() {
                    @Override
                    public void OnitemClick(BluetoothDevice device) {
                        if (mBluetoothLeService != null) {
                            // Remembering the picked device lets the connected broadcast save its
                            // address and name for later auto-connect.
                            Curdevice = device;

                            mBluetoothLeService.connect(device.getAddress());
                            if (searchad != null) {
                                searchad.start();
                            }
                            isConnecting = true;
                            ble_tip.setText("正在连接");
                        }
                    }
                });
                dialog.show();
            }

        }
    };

    private boolean mConnected;
    private boolean isConnecting;
    private BluetoothDevice Curdevice;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Devices without a name are ignored; the list change happens on the UI thread, where
            // the timeout runnable also reads it.
            String deviceName = device.getName();
            if (!Utils.isEmpty(deviceName)) {
                listDevice.put(device.getAddress(), device);
                signals.put(device.getAddress(), rssi);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (device.getName().startsWith("BBM")) {
                            if (!mLeDevices.contains(device)) {
                                mLeDevices.add(device);
                            }
                        }

                    }
                });

            }
        }
    };

    private BluetoothLeService mBluetoothLeService;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Holds the service once bound; if initialize() fails the activity closes, and an unbind
     * clears the reference so connect paths return early.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Handles the four service broadcasts registered through makeGattUpdateIntentFilter, turning
     * connection state and readings into UI and timehandler messages.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // Resets the shared UUID fields to the fff0 family on each connect, since an
                // earlier ae00 device overwrites these static values further down.
                SampleGattAttributes.HEART_RATE_MEASUREMENT_GTAA = "0000fff0-0000-1000-8000-00805f9b34fb";
                SampleGattAttributes.HEART_RATE_MEASUREMENT = "0000fff1-0000-1000-8000-00805f9b34fb";
                SampleGattAttributes.HEART_RATE_MEASUREMENT_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
                activity.toast("连接成功");
                /**
                 * 保存连上的蓝牙设备
                 */
                if (Curdevice != null) {
                    sp.setValue("heartdeviceAddress", Curdevice.getAddress());
                    sp.setValue("heartdevicename", Curdevice.getName());
                    ble_name.setText(Curdevice.getName());

                } else {
                    ble_name.setText(sp.getStringValue("heartdevicename"));
                }
                if (!Utils.isEmpty(sp.getStringValue("txy_mode")) && sp.getStringValue("txy_mode").equals("3")) {
                    hospital_img.setVisibility(View.VISIBLE);

                } else {
                    hospital_img.setVisibility(View.GONE);
                }

                List<BluetoothGattService> validServices = mBluetoothLeService.getSupportedGattServices();
                int reflashTimes = 0;
                // Services may not be discovered yet, so the list is fetched again up to four more
                // times with a one-second sleep after each, about four seconds in total.
                while (validServices.size() == 0 && reflashTimes < 4) {
                    validServices = mBluetoothLeService.getSupportedGattServices();
                    reflashTimes++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (validServices.size() == 0) {
                    toast("多次获取蓝牙服务失败，请退出重试");
                    ble_img.setImageResource(R.drawable.ble_search_fail);
                    return;
                }


                // The first matching service picks the UUIDs: fff0 keeps the defaults, ae00
                // switches service, notify and write UUIDs to the ae00 family; the notify UUID is
                // published to BluetoothLeService for the discovery step.
                for (BluetoothGattService gattService : validServices) {
                    String serviceUUID = gattService.getUuid().toString();
                    if (serviceUUID.equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
                        //胎儿监护仪
                        //订阅
                        BluetoothLeService.UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);
                        break;
                    } else if (serviceUUID.equals("0000ae00-0000-1000-8000-00805f9b34fb")) {

                        SampleGattAttributes.HEART_RATE_MEASUREMENT_GTAA = "0000ae00-0000-1000-8000-00805f9b34fb";
                        //订阅
                        SampleGattAttributes.HEART_RATE_MEASUREMENT = "0000ae02-0000-1000-8000-00805f9b34fb";
                        //写
                        SampleGattAttributes.HEART_RATE_MEASUREMENT_WRITE = "0000ae01-0000-1000-8000-00805f9b34fb";

                        //订阅
                        BluetoothLeService.UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);
                        break;
                    }
                }


                // Writes the command bytes right after connecting and sets write_flag so the first
                // reading arms the watchdog instead of writing again.
                mBluetoothGatt = mBluetoothLeService
                        .getBluetoothGatt();
                BluetoothGattService service = mBluetoothGatt
                        .getService(UUID
                                .fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT_GTAA));

                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service
                            .getCharacteristic(UUID
                                    .fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT_WRITE));

                    if (characteristic != null) {
                        characteristic.setValue(WriteBytes);
                        mBluetoothGatt
                                .writeCharacteristic(characteristic);
                        write_flag = true;
                    }
                }


                //震动连接成功
                mNotificationAndVibrator = NotificationAndVibrator.getInstance(getApplication());
                mNotificationAndVibrator.zhendong(activity);

                ble_name.setVisibility(View.VISIBLE);
                search_btn.setVisibility(View.GONE);
                // mConnected is set only at the end, so data broadcasts that arrive while this
                // handler runs are still ignored.
                mConnected = true;
                isConnecting = false;

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                // A drop after a real connection tears down the service's connection and nulls the
                // adapter, which SerachBle fetches again; a drop while not connected counts as a
                // failed attempt.
                if (mConnected) {
                    ble_name.setText("未连接");
                    search_btn.setVisibility(View.VISIBLE);
                    ble_tip.setText("连接断开，请重新连接");

                    customTiptDialog.ShowMessage("胎儿监护仪连接断开");
                    mBluetoothLeService.disconnect();
                    mBluetoothLeService.close();
                    mBluetoothAdapter = null;
                    write_flag = false;
                    boolean start = start_test;

                } else {
                    activity.toast("连接失败");
                    ble_tip.setText("连接失败，请重新连接");
                }
                ble_img.setImageResource(R.drawable.ble_search_fail);

                mConnected = false;
                isConnecting = false;
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                System.out.println("正在搜索服务");
                List<BluetoothGattService> gattServices = mBluetoothLeService
                        .getSupportedGattServices();

                if (gattServices.size() == 0) {
                    toast("获取蓝牙读取服务失败");
                }

                // For each service, looks for the characteristic whose UUID matches the notify
                // UUID; the break ends only the inner loop, so later services are checked too.
                for (BluetoothGattService gattService : gattServices) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                            .getCharacteristics();

                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic != null) {
                            if (mBluetoothLeService.UUID_HEART_RATE_MEASUREMENT
                                    .equals(gattCharacteristic.getUuid())) {

                                final int charaProp = gattCharacteristic
                                        .getProperties();

                                // A readable match first turns off notifications on the previous
                                // notify characteristic and then reads the value once.
                                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                                    if (mNotifyCharacteristic != null) {
                                        mBluetoothLeService
                                                .setCharacteristicNotification(
                                                        mNotifyCharacteristic,
                                                        false);
                                        mNotifyCharacteristic = null;
                                    }

                                    mBluetoothLeService
                                            .readCharacteristic(gattCharacteristic);
                                }

                                // A notifiable match becomes the tracked notify characteristic and
                                // has notifications enabled, so data broadcasts keep coming.
                                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                    mNotifyCharacteristic = gattCharacteristic;
                                    mBluetoothLeService
                                            .setCharacteristicNotification(
                                                    gattCharacteristic, true);
                                }
                                break;
                            }
                        }
                    }

                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                if (!mConnected) {
                    return;
                }
                // Any reading while connected enables recording, including a zero one.
                canStartTest = true;

                String characteristic = intent
                        .getStringExtra("com.example.bluetooth.le.EXTRA_DATA");

                // The extra is read as hexadecimal, e.g. "8C" gives 140; a value that is not hex
                // throws NumberFormatException here.
                heart = Integer.parseInt(characteristic, 16);

                if (heart == 0) {
                    data_txt.setText("---");
                } else {
                    data_txt.setText(heart + "");
                }
                // Records the reading, cancels the pending watchdog and then either rewrites the
                // command or re-arms the watchdog for two seconds later.
                timehandler.sendEmptyMessage(2);
                timehandler.removeMessages(4);
                timehandler.sendEmptyMessage(3);

            }
        }
    };

    /**
     * Posting the timeout before the scan starts makes sure every scan is stopped by runnable
     * after TIME_OUT_SCAN.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(runnable, TIME_OUT_SCAN);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            mScanning = true;
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }

    }

    /**
     * Scan length in milliseconds: 10 * 1000 = 10000, so ten seconds.
     */
    private static int TIME_OUT_SCAN = 10 * 1000;
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 0;

    /**
     * Fetches the adapter again if a disconnect nulled it, starts the search animation and runs a
     * timed scan.
     */
    public void SerachBle() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = ((BluetoothManager) this
                    .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        ble_img.setImageResource(R.drawable.anim_ble_search);
        searchad = (AnimationDrawable) ble_img.getDrawable();
        searchad.start();
        ble_tip.setText("搜索中...");

        scanLeDevice(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts a scan once the first requested permission is granted, unless one is already
        // running.
        if (requestCode == REQUEST_FINE_LOCATION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The user has allowed the location permission
                if (!mScanning) {
                    scanLeDevice(true);
                }
            }
        }
    }

    /**
     * Lists the same four action strings the receiver compares against, so any action it handles
     * reaches it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

        return intentFilter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending clock tick and watchdog so neither fires against a destroyed
        // activity.
        if (timehandler != null) {
            timehandler.removeMessages(4);
            timehandler.removeMessages(0);
        }
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService.close();
            mBluetoothLeService = null;
        }

        // Cancels a pending scan timeout and stops any running scan before the receiver and
        // service are released.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Undoes the receiver registration and binding from onCreate and the event bus
        // registration from initBusiness.
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(mServiceConnection);
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation while recording; unlike the toolbar back button it does not
        // set isback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (start_test) {
                customTimesTipDialog.ShowMessage("正在监测中，是否确认退出？");
                customTimesTipDialog
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void commitclick() {

                                finish();

                            }

                            @Override
                            public void cancal() {

                            }
                        });
            } else {

                finish();

            }

        }

        // Returning true for back consumes the key, so closing happens only through the finish
        // calls above.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_taixinyi;
    }

    /**
     * Event carrying a scanned device address to onEventMainThread through EventBus.
     */
    public static class SaomaoEvent {
        String scanResult;

        public String getScanResult() {
            return scanResult;
        }

        public void setScanResult(String scanResult) {
            this.scanResult = scanResult;
        }
    }


}
