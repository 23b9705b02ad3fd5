/*
 * Runs one live monitoring session with a Bluetooth LE device, shows the readings and a waveform,
 * and afterwards asks a web service for the monitor ID, its processing status and the analysis.
 * onCreate registers a SocketManager built on uiHandler as MyTool's listener and binds
 * BluetoothLeService for the intent's address. The GATT broadcasts caught by bleReceiver lead to
 * configureCharacteristics, which writes to the device and arms a 30-second timeout that message
 * 10023 cancels. Listener, timer and thread messages run on uiHandler, while WebServiceClient
 * replies arrive on webHandler. Both handlers share the flags jiedingSuccess, connectSuccess,
 * monitorStatus, sampling and waitingServer. Elapsed time and the 300- and 600-entry limits come
 * from MyTool.getListSize().
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.AnalysisDialog;
import com.dialog.CustomProgressDialog;
import com.dialog.MyTipDialog;
import com.example.maodu.R;
import com.evbebex.LogToFile;
import com.evbebex.MdCommands;
import com.evbebex.MyTool;
import com.evbebex.SocketManager;
import com.evbebex.WebServiceClient;
import com.report.MyAnylyReport;
import com.service.BluetoothLeService;
import com.view.ShowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint({"NewApi", "HandlerLeak"})
public class TaiXinYi4Activity extends Activity implements View.OnClickListener {
    // startSampling and onServerConnected start the waveform drawing, and every stop path calls
    // stopDrawing.
    ShowView waveView = null;
    private BluetoothAdapter bluetoothAdapter;
    private boolean lockPressed = false;
    // When true, onKeyDown skips the exit confirmation. No shown code assigns it.
    private boolean backDisabled = false;
    // Service UUID used as the scan filter when the device drops, so only devices advertising it
    // reach mLeScanCallback.
    private static String UUID_MAODU = "00005500-d102-11e1-9b23-00025b00a5a5";
    private Context context;
    // Set in onServiceConnected, and cleared by releaseBle and onServiceDisconnected. Callers
    // check it for null before writing to the device.
    private BluetoothLeService bleService;
    // First characteristic of the GATT service at index 3. It is written to and gets
    // notifications, and releaseBle clears it, which turns sendStopMonitCommand into a no-op.
    private BluetoothGattCharacteristic tx;
    private BluetoothGattCharacteristic rx;
    // Once true, tryExit skips the stop-and-analyse path and simply finishes.
    private boolean isFinish = false;
    // Loop condition of sampleThread; clearing it ends the loop after its current 500 ms sleep.
    private boolean sampling = false;
    private Intent serviceIntent;
    private String logTag = "TaiXinYi4Activity";

    // Set by message 10028 so later ticks of pollTask stop sending login packets.
    private boolean stopPolling = false;
    private String bleAddress = "";
    private boolean serviceIsBound = false;
    // Counts down once per second in showReconnectDialog. It is reset from progressSecond each
    // time the dialog opens.
    private int countdown = 25;
    private Timer progressTimer;
    private TimerTask progressTask;
    // Read by the reconnect countdown task; true on any tick makes it post 10027 and close the
    // dialog.
    private boolean deviceConnected = false;
    // Bond state taken from the intent extra or the scanned device. configureCharacteristics uses
    // it to choose between the write path and the read path.
    private int serviceStatus = -1;
    private int progressSecond = 25;
    private boolean invalidCall = false;
    // First ';'-separated field of a webHandler 10008 reply, lower-cased. It is the key for every
    // status, result and report request.
    private String monitorid;
    private CustomProgressDialog loadingDialog;
    private int pageState = -1;
    // 状态请求次数
    private int count = 0;
    private int heartRate;
    private CustomProgressDialog connectDialog;
    private String errorInfo;
    // When true, a GATT disconnect is treated as intended (listener paused, BLE released) instead
    // of starting a rescan with the reconnect dialog. Each stop path sets it before releasing BLE.
    private boolean jiedingSuccess = false;
    private static final int MSG_STOP = 20001;
    private static final int MSG_LOADING_SHOW = 20002;
    private static final int MSG_LOADING_HIDE = 20003;
    // Compared with the first analysis entry; on a match showAnalysisResult shows only this
    // message.
    private final String AnalysisTooShort = "监护时间不足十分钟,无法得到确切分析结果";
    // Server analysis list: index 0 is the score (optionally followed by '#'), index 1 a
    // comma-separated detail row, and index 2 a text.
    private List<String> analysisResult;
    // Cleared when the reply timeout is armed and set by cancelTimeout. handleMonitorFailure
    // branches on it to tell a device that never answered from a session that ran.
    private boolean connectSuccess = false;
    // Set to false when the server link is given up, either by message 10019 or by cancelling the
    // reconnect dialog. handleState then stops quietly instead of showing the too-short tip.
    private boolean waitingServer = true;
    private Thread sampleThread;
    private TextView tv_data, td_data, gs_data;
    private Chronometer chronometer;
    private Button stopbtn, anlybtn, taidongbtn, quitbtn;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    private Timer timerTask;
    private TimerTask pollTask;
    private CustomProgressDialog reconnectDialog;
    private boolean exitPressed = false;
    private boolean receiverRegistered = false;
    // -1 until the listener reports: 0 on failure (10001), 1 on 10029, 2 trial mode (10004), 3
    // device/hospital mismatch (10003). handleState and the stop paths branch on it.
    private int monitorStatus = -1;
    // Created in onCreate around uiHandler and registered through MyTool.setListener;
    // clearToolHandler drops both references.
    private SocketManager toolHandler;
    // Handles the GATT broadcasts sent by BluetoothLeService. It is registered once in onResume,
    // and unregistered in onDestroy, on message 10026, or by releaseBle.
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.maodu.ACTION_GATT_CONNECTED".equals(action)) {
                deviceConnected = true;
            } else if ("com.example.maodu.ACTION_GATT_DISCONNECTED".equals(action)) {
                // An unexpected drop: suspend the listener, rescan filtered on the service UUID,
                // and start the 25-second reconnect countdown. The scan callback or the countdown
                // ends this state.
                if (!jiedingSuccess) {
                    deviceConnected = false;
                    UUID[] serviceUUID;
                    serviceUUID = new UUID[] { UUID.fromString(UUID_MAODU) };
                    MyTool.getListener().setSuspended(true);
                    bluetoothAdapter.startLeScan(serviceUUID, mLeScanCallback);
                    showReconnectDialog();
                } else {
                    // Drop after a deliberate stop: pause the listener and tear the connection
                    // down without reconnecting.
                    MyTool.getListener().setPaused(true);
                    releaseBle();
                }
            } else if ("com.example.maodu.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                deviceConnected = true;
                // Services are ready, so pick the characteristics and start talking to the device
                // on a worker thread.
                configureCharacteristics(bleService.getSupportedGattServices());
            } else if ("com.example.maodu.BLEWRITEERROR".equals(action)) {
                // A failed write ends the session: release BLE and offer only a dialog that leaves
                // the page.
                releaseBle();
                showDeviceConnectError();
            }
        }
    };
    // Bound by bindBleService. Once the service starts, it connects to bleAddress, which may have
    // been replaced by a rescan result.
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails, no connect is issued and nothing is reported; the session then
            // waits on the other timeouts.
            if (!bleService.initialize()) {
                return;
            }
            bleService.connect(bleAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            bleService = null;
        }
    };
    // The first device matching the UUID-filtered scan is taken: the scan stops, its address
    // replaces bleAddress, and message 10027 closes the reconnect dialog through cancelTimers.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                    String deviceAddress = bluetoothDevice.getAddress();
                    // Refreshes the bond state so configureCharacteristics picks the matching path
                    // when services are rediscovered.
                    serviceStatus = bluetoothDevice.getBondState();
                    deviceConnected = true;
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    bleAddress = deviceAddress;
                    Message msg = new Message();
                    msg.what = 10027;
                    uiHandler.sendMessage(msg);
                    // The service is already bound at this point, so this normally calls connect
                    // directly on the existing bleService.
                    bindBleService();
                }
            };
    // Treats MyTool.getListSize() as elapsed seconds: formatTimer shows it, and in trial mode
    // (monitorStatus 2) a size above 300 ends the session with a return-only dialog.
    private Chronometer.OnChronometerTickListener chronometerListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer arg0) {
            int size = MyTool.getListSize();
            // 试用模式超过5分钟后终止监护
            if (monitorStatus == 2 && size > 300) {
                // Set before releaseBle so the resulting disconnect broadcast does not start a
                // reconnect scan.
                jiedingSuccess = true;
                sendStopMonitCommand();
                waveView.stopDrawing();
                tv_data.setVisibility(View.VISIBLE);
                sampling = false;
                stopSampling();
                cancelTimers();
                releaseBle();
                enterStopMonitStatus();
                MyTipDialog tip = new MyTipDialog(context, "",
                        new MyTipDialog.CallBackInterface() {

                            @Override
                            public void todo() {
                                MyTool.clearLists();
                                finish();
                            }
                        });
                tip.show();
                tip.setSingleButtonText("返回");
                tip.setTitleText("提示");
                tip.setCancelable(false);
                tip.showMessage("试用时间已结束，如想继续使用，请租赁设备！");
            } else {
                chronometer.setText(formatTimer(size));
            }
        }
    };
    // Receives WebServiceClient replies, keyed by message code, and chains further requests from
    // them. The chain runs from the monitor ID to status polling, then to the analysis or the
    // report.
    Handler webHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String data = "";
            MyTipDialog tip;

            switch (msg.what) {
                case 10005:
                    MyTool.dismissProgress();
                    break;
                case 10008:
                    // The reply is lower-cased before splitting, so the monitor ID is stored in
                    // lower case.
                    data = msg.obj.toString().toLowerCase();
                    if (data != null && !data.isEmpty() && !data.equals("null")) {
                        String status[] = data.split(";");

                        monitorid = status[0];
                        if (monitorid != null && !monitorid.isEmpty() && !monitorid.equals("null")) {
                            Toast.makeText(context, "上传已上传", Toast.LENGTH_LONG).show();
                            try {
                                // Waits 1.5 s on the handler's thread before the first status
                                // request.
                                Thread.sleep(1500);
                                requestStatus();
                            } catch (Exception e) {

                            }

                        } else {
                            hideLoading();
                            tip = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
                                @Override
                                public void todo() {
                                    finish();
                                }
                            });
                            tip.show();
                            tip.showMessage("监护异常，请重新监护!");
                            tip.setSingleButtonText("确定");
                        }
                    } else {
                        hideLoading();
                        tip = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
                            @Override
                            public void todo() {
                                // A bad or empty reply repeats the monitor-ID request when the tip
                                // is confirmed.
                                informationOK();
                            }
                        });
                        tip.show();
                        tip.showMessage("操作失败，请重新操作!");
                        tip.setSingleButtonText("确定");
                    }
                    break;
                case 10014:
                    MyTool.dismissProgress();
                    // The reply is split on '|'. A first field of "0" shows or fetches the
                    // analysis, otherwise the second field picks the result request ("0") or the
                    // report screen ("1"). For example, "1|1" opens MyAnylyReport.
                    String Status[] = msg.obj.toString().split("\\|");
                    if (Status[0].equals("0")) {
                        if (analysisResult != null) {
                            showAnalysisResult();
                        } else {
                            requestMonitorInfo();
                        }
                    } else if (Status[1].equals("0")) {
                        requestMonitorResult();
                    } else if (Status[1].equals("1")) {
                        Intent i = new Intent();
                        i.setClass(context, MyAnylyReport.class);
                        i.putExtra("monitorid", monitorid);
                        startActivity(i);
                    }
                    break;
                case 10009:
                    MyTool.dismissProgress();
                    hideLoading();
                    count = 0;
                    // Keeps the analysis list for later display and resets the status retry
                    // counter. If the user has already chosen to exit, the activity closes here.
                    analysisResult = (List<String>) msg.obj;
                    if (exitPressed) {
                        MyTool.clearLists();
                        finish();
                    }
                    break;
                case 10016:
                    MyTool.dismissProgress();
                    analysisResult = (List<String>) msg.obj;
                    showAnalysisResult();
                    break;
                case 10015:
                    String datas = msg.obj.toString();
                    // Empty, "null", "Failed" or bare "||" replies show a tip whose confirm asks
                    // for the status again.
                    if (datas == null || datas.equals("null") || datas.equals("Failed") || datas.isEmpty() || datas.equals("||")) {

                        MyTipDialog tip1 = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
                            @Override
                            public void todo() {
                                requestStatus();
                            }
                        });
                        tip1.show();
                        tip1.showMessage("操作失败，请重新操作!");
                        tip1.setSingleButtonText("确定");
                        return;
                    }
                    // The limit -1 keeps empty fields. For example, "x||1" gives ["x","1"], and a
                    // second field of "1" means the processing is finished.
                    String newdata[] = datas.split("\\|\\|", -1);
                    if (newdata == null || newdata.length == 0) {
                        requestStatus();
                        return;
                    }
                    String status = newdata[0];
                    if (newdata[1].equals("1")) {
                        MyTool.dismissProgress();
                        hideLoading();
                        if (exitPressed) {
                            MyTool.clearLists();
                            finish();
                        }
                    } else {
                        // Unfinished status is polled again after 1 s, each time on a new Timer.
                        // On the 35th unfinished reply the counter resets and the analysis result
                        // is requested instead.
                        count++;
                        if (count >= 35) {
                            count = 0;
                            requestAnalysisResult();
                        } else {
                            TimerTask task = new TimerTask() {

                                @Override
                                public void run() {
                                    requestStatus();
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 1000);
                        }
                    }
                    break;
                case 10018:
                    if (!MyTool.isProgressShowing()) {
                        MyTool.showProgress(TaiXinYi4Activity.this);
                    }
                    break;
                case 10012:
                    data = msg.obj.toString();

                    // Backslashes in the returned path become '/' before the path is appended to
                    // the web service base, so "a\b" becomes "a/b".
                    String processid = "https://service.example/MaoDuWebService.asmx/"
                            + data.replaceAll("\\\\", "/");
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The report opens in WebViewActivity as a new task, with any copy already
                    // above it cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("title", "监护报告");
                    intent.putExtra("url", processid);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    // Receives messages from the SocketManager built around it, and from this activity's scan
    // callback, timers and sample thread. All view updates and stop paths for those sources run
    // here.
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 10006:
                    String logData = (String) msg.obj;
                    LogToFile.init(context);
                    break;
                // 心率不在正常范围时闪烁显示
                case 3006:
                    // Only VISIBLE and INVISIBLE are toggled, so each 3006 message flips the
                    // value's visibility and makes it blink.
                    if (tv_data.getVisibility() == View.VISIBLE) {
                        tv_data.setVisibility(View.INVISIBLE);
                    } else if (tv_data.getVisibility() == View.INVISIBLE) {
                        tv_data.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3007:
                    tv_data.setVisibility(View.VISIBLE);
                    break;
                case 10001:
                    monitorStatus = 0;
                    // The error text is kept for the illegal-device message that handleState
                    // shows.
                    errorInfo = (String) msg.obj;
                    handleMonitorFailure();
                    break;
                case 10002:
                    // The server could not be reached: the device is stopped and released, and the
                    // activity closes with a toast.
                    jiedingSuccess = true;
                    MyTool.getListener().stopTimers();
                    sendStopMonitCommand();
                    releaseBle();
                    cancelTimers();
                    waitingServer = false;
                    dismissConnectDialog();
                    Toast.makeText(context, "服务器连接失败！", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 10003:
                    monitorStatus = 3;
                    String mess = msg.obj.toString();
                    // The object is "code:hospital"; showDeviceMismatch splits it on ':'.
                    showDeviceMismatch(mess);
                    break;
                case 10004:
                    monitorStatus = 2;
                    Toast.makeText(context, "您未绑定医院，可试用5分钟！如正式使用，请绑定到医院!", Toast.LENGTH_LONG).show();
                    break;
                case 10019:
                    waitingServer = false;
                    showConnectFailed();
                    break;
                case 10020:
                    waitingServer = true;
                    onServerConnected();
                    break;
                case 10021:
                    // The server link dropped: stop the clock and the blinking, then show the
                    // auto-reconnect dialog. Message 10020 closes it on success.
                    stopSampling();
                    tv_data.setVisibility(View.VISIBLE);
                    showServerConnectDialog();
                    break;
                case 10022:
                    // The array holds three values: the first goes to tv_data and heartRate, the
                    // second to gs_data, the third to td_data. Each is truncated, so 142.7 shows
                    // "142", and a first value of 0 shows "---".
                    double[] temp = (double[]) msg.obj;
                    if (temp != null && temp.length != 0) {
                        heartRate = (int) temp[0];
                        if (heartRate == 0) {
                            tv_data.setText("---");
                        } else {
                            tv_data.setText(heartRate + "");
                        }
                        gs_data.setText("" + (int) temp[1]);
                        td_data.setText("" + (int) temp[2]);
                    }
                    break;
                case 10023:
                    // The device answered, so the 30-second failure timer is cancelled and
                    // connectSuccess becomes true.
                    cancelTimeout();
                    break;
                case 10024:
                    startSampling();
                    waveView.startDrawing();
                    break;
                case 10025:
                    int second = (Integer) msg.obj;
                    if (reconnectDialog != null) {
                        reconnectDialog.setMessageText("" + second);
                    }
                    break;
                case 10026:
                    // The reconnect countdown ran out: stop scanning, drop the receiver (nulled,
                    // so onDestroy skips it), release BLE, then run the failure path.
                    if (mLeScanCallback != null) {
                        bluetoothAdapter.stopLeScan(mLeScanCallback);
                        if (bleReceiver != null) {
                            try {
                                unregisterReceiver(bleReceiver);
                            } catch (Exception e) {

                            }
                            bleReceiver = null;
                        }
                        releaseBle();
                    }
                    handleMonitorFailure();
                    break;
                case 10027:
                    cancelTimers();
                    break;
                case 10028:
                    hideLoading();
                    // The server answered the login polling: stop the polls, disconnect the
                    // listener, lock the buttons, and ask for the monitor ID that starts the
                    // webHandler chain.
                    stopPolling = true;
                    stopTimer();
                    MyTool.getListener().disconnect();
                    postStopAction();
                    informationOK();
                    break;
                case 10029:
                    monitorStatus = 1;
                    break;
                case MSG_STOP:
                    enterStopMonitStatus();
                    break;
                case MSG_LOADING_SHOW:
                    showLoading();
                    break;
                case MSG_LOADING_HIDE:
                    hideLoading();
                    break;
                default:
                    break;
            }
        }

    };

    // More than 600 entries, which is over ten minutes when each entry counts as a second as in
    // formatTimer. Exactly 600 is not enough, so analysis is only offered once the size reaches
    // 601.
    private boolean isBufferFull() {
        return MyTool.getListSize() > 600;
    }

    private void enableBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Asks the adapter to turn on and keeps it for the reconnect scans.
        bluetoothAdapter.enable();
    }

    // Binds the service only on the first call. Later calls, such as from the scan callback, reuse
    // the bound service and call connect again once it exists.
    private void bindBleService() {
        if (!serviceIsBound){
            serviceIsBound = true;
            serviceIntent = new Intent(this, BluetoothLeService.class);
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        if (bleService != null) {
            bleService.connect(bleAddress);
            deviceConnected = true;

        }
    }

    // Works on a new thread because it sleeps between steps. Every failure, including a service
    // list shorter than four entries, is swallowed by the catch.
    private void configureCharacteristics (
            final List<BluetoothGattService> services) {
        if (services == null)
            return;
        Thread initThread = new Thread(new Runnable () {
            @Override
            public void run() {
                try{
                    BluetoothGattService gattService = services.get(3);
                    tx = gattService.getCharacteristics().get(0);
                    rx = gattService.getCharacteristics().get(1);
                    byte[] bytes = new byte[] {-1,-3,0,0,0,0};
                    // An unbonded device gets notifications enabled on tx, a 250 ms pause, this
                    // byte sequence written, and the reply timeout armed. A bonded device only has
                    // rx read, and other bond states do nothing.
                    if (serviceStatus == BluetoothDevice.BOND_NONE){
                        if (tx != null) {
                            bleService.setCharacteristicNotification(tx, true);
                            Thread.sleep(250);
                        }
                        tx.setValue(bytes);
                        if (tx!=null && bleService != null) {
                            bleService.writeCharacteristic(tx, bytes);
                            startConnectionTimer();
                        }
                    } else if (serviceStatus == BluetoothDevice.BOND_BONDED) {
                        bleService.readCharacteristic(rx);
                    }
                } catch (Exception e) {

                }
            }
        });
        initThread.start();
    }

    // Its confirm clears the listener and closes the page; there is no retry from here.
    private void showDeviceConnectError() {
        MyTipDialog tipDialog = new MyTipDialog(TaiXinYi4Activity.this, "", new MyTipDialog.CallBackInterface() {
            @Override
            public void todo() {
                clearToolHandler();
                finish();
            }
        });
        tipDialog.show();
        tipDialog.setTitleText("温馨提示");
        tipDialog.showMessage("设备连接失败，请退出当前页面，重新搜索监护！");
    }

    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.maodu.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.maodu.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.maodu.ACTION_GATT_SERVICES_DISCOVERED");
        // ACTION_DATA_AVAILABLE is part of the filter, but bleReceiver has no branch for it.
        intentFilter.addAction("com.example.maodu.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.maodu.BLEWRITEERROR");
        return intentFilter;
    }

    // 30秒内未收到设备应答则按失败处理
    private void startConnectionTimer() {
        // Cleared first so a timeout firing before the device answers makes handleMonitorFailure
        // take the connection-failure branch.
        connectSuccess = false;
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleMonitorFailure();
                    }
                });
            }
        };
        // One-shot after 30,000 ms; handleMonitorFailure is posted to the UI thread because it
        // touches views.
        timeoutTimer.schedule(timeoutTask, 30 * 1000);
    }

    private void cancelTimeout() {
        // Also called from onDestroy, so a pending timeout cannot fire after the activity is gone.
        connectSuccess = true;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    private void initViews() {
        waveView = (ShowView) findViewById(R.id.line_showview);
        taidongbtn = (Button) findViewById(R.id.line_taidongbtn);
        taidongbtn.setOnClickListener(this);
        stopbtn = (Button) findViewById(R.id.line_stopbtn);
        stopbtn.setOnClickListener(this);
        anlybtn = (Button) findViewById(R.id.line_anlybtn);
        anlybtn.setOnClickListener(this);
        // Analysis and quit stay disabled until changeBtnState enables them at the end of
        // monitoring.
        anlybtn.setClickable(false);
        anlybtn.setBackgroundResource(R.drawable.btn_inclickable);
        quitbtn = (Button) findViewById(R.id.line_quitbtn);
        quitbtn.setOnClickListener(this);
        quitbtn.setClickable(false);
        quitbtn.setBackgroundResource(R.drawable.btn_inclickable);
        tv_data = (TextView) findViewById(R.id.line_tx_data);
        td_data = (TextView) findViewById(R.id.line_td_data);
        gs_data = (TextView) findViewById(R.id.line_gs_data);
        // The loading dialog has no cancel button and ignores outside touches, so only hideLoading
        // closes it.
        loadingDialog = CustomProgressDialog.create(context);
        loadingDialog.setTitleText("请稍后...");
        loadingDialog.setCancelable(false);
        loadingDialog.hideCancelButton();
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void enterStopMonitStatus() {
        // Runs once per activity: later calls leave the button state and isFinish unchanged.
        if (!lockPressed) {
            isFinish = true;
            changeBtnState();
            lockPressed = true;
        }
    }

    // Requests the latest monitor ID for the user from MyTool.getAddress(); the reply goes to
    // webHandler.
    private void informationOK() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> params = new ArrayList<String>();
        params.add("UserID");

        ArrayList<String> values = new ArrayList<String>();
        values.add(MyTool.getAddress());

        client.configure("MD_GetMaxMonitorID", params, values, webHandler);
        client.execute();
    }

    // 开始定时轮询
    private void startTime() {
        // After 0.5 s and then every 1.5 s, the login packet is sent on a fresh thread until the
        // server's answer (message 10028) sets stopPolling.
        pollTask = new TimerTask() {
            @Override
            public void run() {
                if (!stopPolling) {
                    Thread timer = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MyTool.getListener().sendLogin();
                        }
                    });
                    timer.start();
                }
            }
        };
        timerTask = new Timer();
        timerTask.schedule(pollTask, 500, 1500);
    }
    private void stopTimer () {
        // Cancelling the Timer also drops pollTask, so no further login packets are scheduled.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        // Null-checked because it can run from web replies before or after views are set up.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 向设备发送停止命令
    private void sendStopMonitCommand() {
        // Does nothing once releaseBle has cleared bleService or tx. tx's value is set to these
        // four bytes, but the write sends MdCommands.fhrCommand; the calling thread then sleeps
        // 200 ms.
        if (bleService != null && tx != null) {
            byte[] bytes = new byte[4];
            bytes[0] = -1;
            bytes[1] = -6;
            bytes[2] = 0;
            bytes[3] = 0;
            tx.setValue(bytes);
            bleService.writeCharacteristic(tx, MdCommands.fhrCommand);
            try {
                Thread.sleep(200);
            } catch (Exception e) {

            }
        }
    }

    // Tears down on a worker thread: un-suspend the listener, close the GATT service, drop the
    // receiver, unbind, and stop the service. Each step checks or catches, so repeated calls are
    // tolerated.
    private void releaseBle() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    MyTool.getListener().setSuspended(false);

                    if (bleService != null) {
                        bleService.disconnect();
                        bleService.close();
                        bleService = null;
                    }

                    if (tx != null) {
                        tx = null;
                    }

                    if (bleReceiver != null
                            && bleReceiver.isOrderedBroadcast()) {

                        try {
                            bleReceiver.abortBroadcast();
                            unregisterReceiver(bleReceiver);
                        } catch (Exception e) {

                        }
                        bleReceiver = null;
                    }
                    if (serviceConnection != null) {
                        try {
                            unbindService(serviceConnection);
                        } catch (Exception e) {

                        }
                        // Nulled after unbinding, so a second release skips unbindService.
                        serviceConnection = null;
                    }
                    if (serviceIntent != null) {
                        stopService(serviceIntent);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver may already be null from message 10026 or releaseBle, and unregister errors
        // are ignored.
        if (bleReceiver != null) {
            try {
                unregisterReceiver(bleReceiver);
            } catch (Exception e) {

            }
            bleReceiver = null;
        }
        cancelTimeout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, and it opens the exit confirmation.
        // super.onKeyDown is not called, and false is returned in both branches.
        if (!backDisabled && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            confirmExit();
            return false;
        }
        return false;
    }

    private void tryExit() {
        // Only a running session whose device answered is stopped with possible analysis.
        // Otherwise the lists are cleared and the activity finishes at once.
        if (!isFinish && connectSuccess) {
            jiedingSuccess = true;
            MyTool.getListener().stopTimers();
            MyTool.getListener().setPaused(true);
            sendStopMonitCommand();
            waveView.stopDrawing();
            tv_data.setVisibility(View.VISIBLE);
            sampling = false;
            releaseBle();
            stopSampling();
            cancelTimers();
            dismissConnectDialog();
            // In formal mode with more than 600 entries, the loading dialog shows and login
            // polling starts; message 10028 then leads to the analysis chain.
            if (monitorStatus == 1) {// 监护数据足够时才进行分析
                if (!isBufferFull()) {
                    showAnalysisTooShort(false);
                    return;
                }
                postShowLoading();
                startTime();
                return;
            }
        }
        MyTool.clearLists();
        finish();
    }

    private void showAnalysisResult() {
        // Any "analysis failed" entry aborts with a tip. The main dialog only appears when entry 0
        // is present and not "null".
        int size = analysisResult.size();
        AnalysisDialog dialog = new AnalysisDialog(this);
        for (int i = 0; i < size; i++) {
            String info = analysisResult.get(i);
            if (info.equals("分析失败")) {
                MyTipDialog tip = new MyTipDialog(context, "",
                        new MyTipDialog.CallBackInterface() {
                            @Override
                            public void todo() {
                            }
                        });
                tip.show();
                tip.showMessage("分析失败！！");
                tip.setSingleButtonText("知道了");
                return;
            }
            if (i == 0 && !info.equals("null")) {
                if (info
                        .equals(AnalysisTooShort)) {

                    AnalysisDialog aDialog = new AnalysisDialog(this);
                    aDialog.show();
                    aDialog.setMessage(info);
                    return;
                }
                dialog.show();
                dialog.clearFields();
                // A score like "85#xyz" is split into "85" for setScore and "#xyz" for
                // setScoreColor.
                if (info.indexOf("#") >= 0) {
                    String suffix = info.substring(info.indexOf("#"), info.length());
                    info = info.substring(0, info.indexOf("#"));
                    dialog.setScoreColor(suffix);
                }
                dialog.setScore(info);
            }

            if (i == 1 && !info.equals("null")) {
                // The detail row must have at least 17 comma-separated fields, since index 16 is
                // read. The limit -1 keeps empty fields in place.
                String detail[] = info.split(",", -1);
                dialog.setJx(detail[0]);
                dialog.setXby(detail[1]);
                dialog.setBmxjs(detail[3]);
                dialog.setJs(detail[6]);
                dialog.setJians(detail[7]);
                dialog.setGqgs(detail[15]);
                dialog.setGrgs(detail[16]);
                dialog.setGsbx(detail[14]);
                dialog.setZcgs(detail[13]);
            }
            if (i == 2 && !info.equals("null")) {
                dialog.setJl(info);
            }
        }
    }

    private void requestStatus() {
        // Shows the loading dialog through uiHandler, since replies and timer retries can call
        // this from other threads.
        postShowLoading();
        pageState = 2;

        WebServiceClient client = new WebServiceClient();
        ArrayList<String> params = new ArrayList<String>();
        params.add("mid");

        ArrayList<String> values = new ArrayList<String>();
        values.add(monitorid);

        client.configure("MD_getStatusByMid", params, values, webHandler);
        client.execute();

    }

    // Fetches the result for monitorid; the reply is handled on webHandler.
    private void requestMonitorResult() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> params = new ArrayList<String>();
        params.add("monitorID");

        ArrayList<String> values = new ArrayList<String>();
        values.add(monitorid);

        client.configure(MdCommands.backgroundImageByMid, params, values, webHandler);
        client.execute();
    }

    // 获取分析报告
    private void requestAnalysisResult() {

        // The third parameter is always sent as "0".
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> params = new ArrayList<String>();
        params.add("UserID");
        params.add("MonitorID");
        params.add("para");

        ArrayList<String> values = new ArrayList<String>();
        values.add(MyTool.getAddress());
        values.add(monitorid);
        values.add("0");

        client.configure("MD_GetAnlyseResultNew2", params, values, webHandler);
        client.execute();
    }

    // Fetches the analysis list that showAnalysisResult displays; the reply arrives on webHandler.
    private void requestMonitorInfo() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> params = new ArrayList<String>();
        params.add("UserID");
        params.add("MonitorID");

        ArrayList<String> values = new ArrayList<String>();
        values.add(MyTool.getAddress());
        values.add(monitorid);

        client.configure(MdCommands.analysisResult, params, values, webHandler);
        client.execute();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stop asks for confirmation. Trial mode stops and finishes directly, and other modes go
        // through handleMonitorFailure, which decides from connectSuccess and monitorStatus.
        if (id == R.id.line_stopbtn) {
            MyTipDialog tip = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
                @Override
                public void todo() {
                    if (monitorStatus == 2) {
                        jiedingSuccess = true;
                        sendStopMonitCommand();
                        waveView.stopDrawing();
                        tv_data.setVisibility(View.VISIBLE);
                        sampling = false;
                        stopSampling();
                        cancelTimers();
                        releaseBle();
                        enterStopMonitStatus();
                        MyTool.clearLists();
                        finish();
                    } else {
                        handleMonitorFailure();
                    }
                }
            });
            tip.show();
            tip.setTitleText("提示");
            tip.showMessage("确定要停止监护吗？");
        } else if (id == R.id.line_anlybtn) {
            MyTool.showProgress(TaiXinYi4Activity.this);
            // Sends monitorid with MdCommands.answerState; the progress indicator shown here is
            // dismissed by later webHandler replies.
            requestStopMonitor();
        } else if (id == R.id.line_quitbtn) {
            MyTool.clearLists();
            finish();
        } else if (id == R.id.line_taidongbtn) {
            // Only sets a flag on the listener; the listener decides what to do with it.
            MyTool.getListener().setTriggerFlag(true);
        }
    }

    // 按返回键时确认退出
    protected void confirmExit() {
        MyTipDialog tip = new MyTipDialog(TaiXinYi4Activity.this, "", new MyTipDialog.CallBackInterface() {

            @Override
            public void todo() {
                // Set before tryExit so later webHandler replies (10009, or a finished 10015
                // status) close the activity.
                exitPressed = true;
                tryExit();
            }
        });

        tip.show();
        tip.setTitleText("温馨提示");
        tip.showMessage("确定要退出吗？");

    }

    private void clearToolHandler() {
        // Drops both the local and the MyTool reference to the listener.
        if (toolHandler != null) {
            toolHandler = null;
        }
        if (MyTool.getListener() != null) {
            MyTool.setListener(null);
        }
    }

    private void showAnalysisTooShort(boolean bool) {
        // Releases the listener's link before the tip is shown. Callers pass false, which makes
        // the tip uncancelable.
        releaseDevice();
        MyTipDialog tip = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
            @Override
            public void todo() {
                MyTool.clearLists();
                finish();
            }
        });
        tip.setCancelable(bool);
        tip.show();
        tip.showMessage("监护时间不足10分钟，无法进行分析，数据将不保存！");
        tip.setSingleButtonText("知道了");
    }

    private void showConnectFailed() {
        // The server link is gone, so monitoring stops. The analysis and quit buttons become
        // active only after the tip is confirmed.
        jiedingSuccess = true;
        MyTool.getListener().stopTimers();
        sendStopMonitCommand();
        releaseBle();
        waveView.stopDrawing();
        tv_data.setVisibility(View.VISIBLE);
        sampling = false;
        stopSampling();
        cancelTimers();
        dismissConnectDialog();
        MyTipDialog tip = new MyTipDialog(this, "", new MyTipDialog.CallBackInterface() {

            @Override
            public void todo() {
                isFinish = true;
                changeBtnState();
            }
        });
        tip.show();
        tip.setSingleButtonText("知道了！");
        tip.setTitleText("温馨提示");
        tip.showMessage("连接服务器失败！无法上传实时数据");
    }

    private void releaseDevice() {
        // On a worker thread and only while MyTool.buffer exists: if sendAck succeeds, wait 1.5 s,
        // disconnect and wait 0.5 s. Otherwise reset, wait 1 s and disconnect. In both cases the
        // listener is then cleared.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (MyTool.buffer != null) {
                    if (MyTool.getListener().sendAck()) {
                        try {
                            Thread.sleep(1500);
                        } catch (Exception e) {

                        }
                        MyTool.getListener().disconnect();
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {

                        }
                    } else {
                        MyTool.getListener().reset();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                        MyTool.getListener().disconnect();
                    }

                    clearToolHandler();
                }
            }
        }).start();
    }

    private void postStopAction() {
        // Posts MSG_STOP so enterStopMonitStatus runs on uiHandler's thread, whatever thread calls
        // this.
        Message msg = new Message();
        msg.what = MSG_STOP;
        msg.setTarget(uiHandler);
        msg.sendToTarget();
    }

    private void postShowLoading() {
        Message msg = new Message();
        msg.what = MSG_LOADING_SHOW;
        msg.setTarget(uiHandler);
        msg.sendToTarget();
    }

    // Locks the trigger and stop buttons and unlocks analysis and quit, giving the post-monitoring
    // button set.
    private void changeBtnState() {
        taidongbtn.setClickable(false);
        taidongbtn
                .setBackgroundResource(R.drawable.btn_inclickable);
        stopbtn.setClickable(false);
        stopbtn.setBackgroundResource(R.drawable.btn_inclickable);
        anlybtn.setClickable(true);
        anlybtn.setBackgroundResource(R.drawable.btn_smallcorner_skin);
        quitbtn.setClickable(true);
        quitbtn.setBackgroundResource(R.drawable.btn_smallcorner_skin);
    }

    private void handleState() {
        // Formal mode with more than 600 entries starts login polling. With less data it shows the
        // too-short tip while the server link is alive, and otherwise stops quietly.
        if (monitorStatus == 1) {
            if (isBufferFull()) {
                postShowLoading();
                startTime();
            } else {
                if (waitingServer) {
                    showAnalysisTooShort(false);
                } else {
                    MyTool.getListener().disconnect();
                    enterStopMonitStatus();
                }
            }
        } else if (monitorStatus == 0) {
            MyTool.getListener().disconnect();
            enterStopMonitStatus();
            MyTipDialog tip = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
                @Override
                public void todo() {
                    MyTool.clearLists();
                    finish();
                }
            });
            tip.show();
            tip.setSingleButtonText("返回");
            tip.setTitleText("提示");
            tip.setCancelable(false);
            String tipMessage = "";
            if (invalidCall) {
                tipMessage = "接口调用异常，请重新监护！";
            } else {
                tipMessage = "非法设备,请及时联系厂家!\n " + errorInfo + "\n 电话：000-0000000";
            }
            tip.showMessage(tipMessage);
        }
    }

    // Shared teardown for stop, timeout, countdown and cancel paths. jiedingSuccess is set first
    // so the BLE release does not trigger a reconnect.
    private void handleMonitorFailure () {
        jiedingSuccess = true;
        MyTool.getListener().stopTimers();
        MyTool.getListener().setPaused(true);
        sendStopMonitCommand();
        waveView.stopDrawing();
        tv_data.setVisibility(View.VISIBLE);
        sampling = false;
        stopSampling();
        cancelTimers();
        dismissConnectDialog();
        releaseBle();
        // The device never answered: clear the data and tell the user the device connection
        // failed.
        if (!connectSuccess) {
            MyTool.getListener().disconnect();
            MyTool.clearLists();
            enterStopMonitStatus();
            MyTipDialog tip = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
                @Override
                public void todo() {
                    finish();
                }
            });
            tip.show();
            tip.setSingleButtonText("返回");
            tip.setTitleText("提示");
            tip.setCancelable(false);
            tip.showMessage("连接设备失败，请检测设备电量是否充满\n 或在设备列表取消配对，再次搜索设备");
        } else {
            // The device answered but the listener never reported a mode, so there is nothing to
            // analyse and the activity just closes.
            if (monitorStatus == -1) {
                MyTool.getListener().disconnect();
                finish();
                return;
            }
            handleState();
        }
    }

    private void showServerConnectDialog() {
        // A new dialog is created each time. dismissConnectDialog closes it and clears the field.
        connectDialog = CustomProgressDialog.create(this);
        connectDialog.setTitleText("正在自动连接服务器...");
        connectDialog.setCancelable(false);
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setCallback(new CustomProgressDialog.CancelCallback() {
            @Override
            public void onCancel() {
                // Cancelling gives up waiting and asks the listener to connect again.
                waitingServer = false;
                MyTool.getListener().connect();
            }
        });
        connectDialog.show();

    }

    private void onServerConnected() {
        dismissConnectDialog();
        waveView.startDrawing();
        // The sampling check keeps a second server-connected message from restarting the clock and
        // the blink thread.
        if (!sampling){
            startSampling();
            sampling = true;
        }
        Toast.makeText(this, "服务器连接成功！", Toast.LENGTH_SHORT).show();
    }

    public void dismissConnectDialog() {
        if (connectDialog != null) {
            connectDialog.cancel();
            connectDialog.dismiss();
            connectDialog = null;
        }
    }

    // Stops the reconnect countdown and closes its dialog. Fields that are already null are
    // skipped, so repeated calls do nothing more.
    public void cancelTimers () {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (reconnectDialog != null) {
            reconnectDialog.cancel();
            reconnectDialog.dismiss();
            reconnectDialog = null;
        }
    }

    public void showReconnectDialog () {
        reconnectDialog = CustomProgressDialog.create(TaiXinYi4Activity.this);
        reconnectDialog.setTitleText("正在自动重连设备...");
        reconnectDialog.setCancelable(false);
        reconnectDialog.setCanceledOnTouchOutside(false);
        reconnectDialog
                .setCallback(new CustomProgressDialog.CancelCallback() {
                    @Override
                    public void onCancel() {
                        handleMonitorFailure();
                    }

                });
        reconnectDialog.show();
        countdown = progressSecond;
        // 每秒倒计时一次，超时后按连接失败处理
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // The task starts at once, then runs every second, and countdown starts at 25.
                // Ticks 1 to 25 show 24 down to 0, or post 10027 as soon as deviceConnected is
                // true. Tick 26, about 25 s in, gets -1 and posts 10026, which ends the session.
                if (--countdown >= 0) {
                    if (deviceConnected) {
                        Message msg = new Message();
                        msg.what = 10027;
                        uiHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 10025;
                        msg.obj = countdown;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    deviceConnected = false;
                    Message msg = new Message();
                    msg.what = 10026;
                    uiHandler.sendMessage(msg);
                }
            }
        };
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 1000);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the screen on for the whole session.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 去除标题
        requestWindowFeature(1);

        // The feature request above must come before setContentView for the framework to accept
        // it.
        setContentView(R.layout.xml_line);

        // Set before initViews, which builds the loading dialog from it.
        context = this;

        initViews();

        // The listener is registered before Bluetooth starts, because the BLE callbacks and stop
        // paths call MyTool.getListener().
        toolHandler = new SocketManager(uiHandler);
        MyTool.setListener(toolHandler);
        Intent i = getIntent();
        bleAddress = i.getStringExtra("bleAddress");
        // Falls back to -1, which matches neither bond state, so configureCharacteristics would
        // neither write nor read until a scan supplies a real state.
        serviceStatus = i.getIntExtra("deviceStatus", -1);
        enableBluetooth();
        bindBleService();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once for the activity's life, not on every resume.
        if (!receiverRegistered) {
            receiverRegistered = true;
            registerReceiver(bleReceiver, makeGattUpdateIntentFilter());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void stopSampling() {
        sampling = false;
        // The chronometer is nulled so startSampling looks it up and starts it fresh.
        if (chronometer != null) {
            chronometer.stop();
            chronometer = null;
        }
        if (sampleThread != null) {
            if (!sampleThread.isInterrupted()) {
                sampling = false;
                sampleThread.interrupt();
                sampleThread = null;
            }
        }
        tv_data.setVisibility(View.VISIBLE);
        // Leaves the last value visible and steady once the blinking stops.
        tv_data.setText(heartRate + "");

    }

    private void startSampling() {
        if (chronometer != null) {
            tv_data.setVisibility(View.VISIBLE);
            chronometer.stop();
            chronometer = null;
        }
        chronometer = (Chronometer) findViewById(R.id.line_time);
        // The base is reset, but the displayed text comes from chronometerListener, which uses the
        // list size, not this base.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setOnChronometerTickListener(chronometerListener);
        chronometer.start();

        if (sampleThread != null) {
            sampling = false;
            sampleThread.interrupt();
            sampleThread = null;
        }
        sampling = true;
        sampleThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (sampling) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg;
                    // Every 500 ms a value in 110..160 inclusive keeps tv_data steady (3007);
                    // anything else, 0 included, makes it blink (3006).
                    if (heartRate <= 160 && heartRate >= 110) {
                        msg = new Message();
                        msg.what = 3007;
                    } else {
                        msg = new Message();
                        msg.what = 3006;
                    }
                    uiHandler.sendMessage(msg);
                }
            }
        });
        sampleThread.start();

    }

    private void requestStopMonitor() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> params = new ArrayList<String>();
        params.add("monitorID");

        ArrayList<String> values = new ArrayList<String>();
        values.add(monitorid);

        client.configure(MdCommands.answerState, params, values, webHandler);
        client.execute();
    }

    private String formatTimer(int lefttime) {
        // Splits a count of seconds into zero-padded fields. For example, 3725 gives 1 h, 125 s
        // left, 2 min, 5 s, which is "01:02:05". Hours above 99 print in full.
        int hour = lefttime / 3600;
        String hours = "";
        if (hour > 9) {
            hours = hour + "";
        } else {
            hours = "0" + hour;
        }
        int lastSecond = lefttime % 3600;
        int minute = lastSecond / 60;
        String minutes = "";
        if (minute > 9) {
            minutes = minute + "";
        } else {
            minutes = "0" + minute;
        }
        int second = lastSecond % 60;
        String seconds = "";
        if (second > 9) {
            seconds = second + "";
        } else {
            seconds = "0" + second;
        }
        return (hours + ":" + minutes + ":" + seconds);

    }

    private void showDeviceMismatch(String msg) {
        // Expects "code:hospital"; the first field is shown as the device code and the second as
        // the hospital.
        String data[] = msg.split(":");
        jiedingSuccess = true;
        MyTool.getListener().setPaused(true);
        sendStopMonitCommand();
        waveView.stopDrawing();
        tv_data.setVisibility(View.VISIBLE);
        sampling = false;
        stopSampling();
        cancelTimers();
        dismissConnectDialog();
        releaseBle();
        MyTool.getListener().disconnect();
        // The buttons lock before the return-only dialog, which clears the data and finishes on
        // confirm.
        enterStopMonitStatus();
        MyTipDialog tip = new MyTipDialog(context, "", new MyTipDialog.CallBackInterface() {
            @Override
            public void todo() {
                MyTool.clearLists();
                finish();
            }
        });
        tip.show();
        tip.setSingleButtonText("返回");
        tip.setTitleText("提示");
        tip.setCancelable(false);
        StringBuilder sb = new StringBuilder();
        sb.append("设备信息和医院信息不一致\n");
        sb.append("设备外码：");
        sb.append(data[0]);
        sb.append("\n");
        sb.append("设备所在医院：");
        sb.append(data[1]);
        sb.append("\n");
        tip.showMessage(sb.toString());
    }

}
