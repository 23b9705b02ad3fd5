/*
 * Runs a fetal heart monitoring screen. It binds a Bluetooth service picked by the "device_type"
 * extra and gets FhrData frames and status strings through a callback, which passes them to a
 * main-thread Handler that updates the readouts. While monitoring, each frame is also appended to
 * arrayList as ten integers, and a DataThread timer samples the latest heart rate, toco and afm
 * values every 250 ms into the waveform view and a Listener. Start and stop toggle flag_heartBeat.
 * After stopping, the collected list can be played back or uploaded once as JSON, with
 * upload_alreadly, uploading_status and error deciding whether another upload may run. A 10 s
 * watchdog closes the connecting dialog unless connection status "0" cancels it first.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.doppler;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.taltavel.lmtpdecorder.data.FhrData;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.BabyHeartScoreBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.service.BLEBluetoothService;
import com.cyvaza.bbcat.activity.newTaiXiYi.service.BluetoothBaseService;
import com.cyvaza.bbcat.activity.newTaiXiYi.service.SPPBluetoothService;
import com.cyvaza.bbcat.activity.newTaiXiYi.util.Listener;
import com.cyvaza.bbcat.activity.newTaiXiYi.util.MyProgressDialog;
import com.cyvaza.bbcat.activity.newTaiXiYi.view.MonitorView;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.ConstantValue;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.TimeUtils;
import com.cyvaza.bbcat.widget.CustomTimesTipDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监护仪
 */
public class MonitorActivity extends SimpleActivity implements View.OnClickListener{
	/**
	 * Message codes the service callback sends to handler; handleMessage switches on them to tell
	 * status strings from data frames.
	 */
	private final int MSG_SERVICE_STATUS = 2;// 服务状态
	private final int MSG_SERVICE_DATA = 3;// 服务数据

	private BluetoothDevice mBtDevice;/* 蓝牙设备 */
	private TextView serviceInfor = null;/* 服务信息 */
	private TextView fmTv;
	private TextView fhrTv;
	private TextView tocoTv;
	private ImageView iv_hmBt;
	private ImageView iv_upload;
	private ImageView iv_start_stop;
	private ImageView iv_tocoBt;
	private ImageView iv_playDemo;
	private TextView timingTv;
	private TextView tv_create_time;
	private TextView tv_start_stop = null;/* 开始停止状态 */
	private Button back;
	private MonitorView mMonitorView;/* 实时数据波形、心率 */

	private BluetoothBaseService mBluetoothBaseService = null;/* 蓝牙服务 */
	IBinder mService;

	/**
	 * The same list object is handed to mMonitorView in initView.
	 */
	private LinkedList<Listener.TimeData> dataList = new LinkedList<Listener.TimeData>();
	/**
	 * Starts at 4 and is overwritten by devicePower from each data frame the handler processes.
	 */
	private int power = 4;

	private int heartRate;
	private int tocoWave;
	private int afmWave;
	/**
	 * Packed status bits built in dispData and read by each DataThread sample, so a sample carries
	 * the flags of the most recent frame.
	 */
	private byte status1 = 0;/* 状态 */
	/**
	 * Set as soon as the bind request is made and cleared in unbindBluerService, so unbindService
	 * is only called while a binding exists.
	 */
	public boolean serveiceBindFlag = false;/* 服务绑定 */
	private boolean isListen = false;
	private String device_type = null;/* 设备类型 */
	/**
	 * While true, the handler copies the current DataThread's timing text into timingTv on every
	 * data frame.
	 */
	private boolean isRecord = false;

	private MyProgressDialog dialog = null;

	/**
	 * Set to 1 by the fetal movement button; the next recorded frame writes 1 into its fmcount
	 * slot and resets it to 0, so one tap marks one frame.
	 */
	private int fm_flag = 0;
	/**
	 * Set only when status "0" arrives while the connecting dialog exists; startStopMonitor
	 * refuses to start until it is true.
	 */
	private boolean isConnectFlag = false;
	/**
	 * True after a successful upload or when an EventFlag event says so; it blocks a second upload
	 * and local playback, and a new session clears it in initMonitor.
	 */
	private boolean upload_alreadly = false;
	private AlertDialog noteDialog;
	private SpUtil sp;
	/**
	 * Counts in-range heart rates; every CONSTANT_TIME_COUNT of them the handler may ask whether
	 * to start monitoring, while tip_start_falg stops the question from repeating.
	 */
	int tip_start_time_count = 0;
	Boolean tip_start_falg = true;
	int CONSTANT_TIME_COUNT = 30;
	private CustomTimesTipDialog customTimesTipDialog;
	/**
	 * Failed upload responses; once it exceeds 2 (three failures), the next call resets it to 0,
	 * shows a message and returns without sending, so the call after that sends again.
	 */
	int error=0;
	/**
	 * True from the moment an upload starts until a callback ends it, so repeated taps cannot
	 * start a second request.
	 */
	boolean uploading_status = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the activity is visible, since a session lasts minutes and the
		// waveform must stay on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sp = new SpUtil(this, "sp_bbcat");
		if (dialog == null) {
			dialog = new MyProgressDialog(this, "正在连接...");
		}
		// One-shot watchdog: if nothing has cancelled the timer within 10 s, it closes the
		// connecting dialog and posts a timeout toast. The connected status in dispServiceStatus
		// disarms it by cancelling the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
					setUIChange("连接时间过长，请确认设备");
				}
				if (timer != null) {
					// Cancelling after the task has run lets the Timer's background thread end.
					timer.cancel();
				}
			}
		}, 10000L);
		dialog.show();
		// initBlueData must run before the device_type check below, and initView before binding,
		// so that callbacks find the views already set up.
		initBlueData();
		initView();
		// A device of type "spp" gets only a toast and no binding, so from onCreate only the BLE
		// service is bound.
		if (device_type.equals("spp")) {
			toast("此设备不支持");
		}else {
			bindBlueService();
		}
		//注册
		EventBus.getDefault().register(this);
	}

	private void initBlueData() {
		/* 获取打开MonitorActivity传递的蓝牙设备参数 */
		mBtDevice = (BluetoothDevice) getIntent().getParcelableExtra(
				BluetoothDevice.EXTRA_DEVICE);
		// Expected to be "ble" or "spp"; bindBlueService, the service connection and the toco
		// reset button all branch on these two strings.
		device_type = getIntent().getStringExtra("device_type");
	}
	private ImageView iv_back;
	private ImageView iv_history;
	private void initView() {
		iv_history = (ImageView) findViewById(R.id.iv_history);
		iv_history.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_start_stop = (TextView)findViewById(R.id.tv_start_stop);
		customTimesTipDialog = new CustomTimesTipDialog(activity);
		timingTv = (TextView)findViewById(R.id.time);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		serviceInfor = (TextView) findViewById(R.id.service_info);/* 服务信息 */
		fmTv = (TextView)findViewById(R.id.fm);
		fhrTv = (TextView)findViewById(R.id.fhr);
		tocoTv = (TextView)findViewById(R.id.toco);

		iv_hmBt = (ImageView)findViewById(R.id.iv_hm_beat);
		iv_upload = (ImageView)findViewById(R.id.iv_upload);
		iv_start_stop = (ImageView)findViewById(R.id.iv_start_stop);
		iv_tocoBt = (ImageView)findViewById(R.id.iv_tocoBt);
		iv_playDemo = (ImageView)findViewById(R.id.iv_playDemo);
		back = (Button)findViewById(R.id.back);
		mMonitorView = (MonitorView) findViewById(R.id.fhrview);/* 实时数据波形、心率 */
		mMonitorView.setDataList(dataList);

		iv_start_stop.setOnClickListener(this);
		iv_upload.setOnClickListener(this);
		iv_playDemo.setOnClickListener(this);
		iv_hmBt.setOnClickListener(this);
		iv_tocoBt.setOnClickListener(this);
		back.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	@Override
	public int setLayoutResID() {
		return R.layout.activity_monitor;
	}

	@Override
	public void initBusiness() {

	}
	/* 绑定蓝牙服务 */
	private void bindBlueService() {
		// For "ble" or "spp" the service class is picked here; the binder is cast to the same type
		// in mSCon, so both places must agree.
		Class cls = null;
		if (device_type != null) {
			if (device_type.equals("ble")) {
				cls = BLEBluetoothService.class;
			} else if (device_type.equals("spp")) {
				cls = SPPBluetoothService.class;
			}
		}
		// BIND_AUTO_CREATE creates the service if it is not running; the connection arrives later,
		// asynchronously, in mSCon.onServiceConnected.
		bindService(new Intent(this, cls), mSCon, BIND_AUTO_CREATE);/* 依据蓝牙设备类型，生成对应的蓝牙操作Service */
		serveiceBindFlag = true;
	}

	/* 解绑蓝牙服务 */
	private void unbindBluerService() {
		// The null guard makes repeated calls harmless, for example finish() followed by
		// onDestroy. The binding is released whenever it was made, even if the service has
		// already disconnected.
		if (mBluetoothBaseService != null) {
			mBluetoothBaseService.disconnect();
			mBluetoothBaseService.close();
			mBluetoothBaseService = null;
		}
		if (serveiceBindFlag) {
			unbindService(mSCon);
		}
		serveiceBindFlag = false;
	}


	/* 蓝牙服务连接接口 */
	private ServiceConnection mSCon = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The typed service unwrapped below is what the rest of the activity uses.
			mService = service;
			if (device_type != null) {
				if (device_type.equals("ble")){/* BLE通信 */
					mBluetoothBaseService = ((BLEBluetoothService.BluetoothBinder) service).getService();
				} else if (device_type.equals("spp")){/* Spp通信 */
					mBluetoothBaseService = ((SPPBluetoothService.BluetoothBinder) service).getService();
				}
			}
			// The service is configured in a fixed order: device, start, then the callback that
			// feeds this activity.
			mBluetoothBaseService.setBluetoothDevice(mBtDevice);/* 设置蓝牙设备 */
			mBluetoothBaseService.start();/* 启动蓝牙通信任务 */
			mBluetoothBaseService.setCallback(mCallback);/* 蓝牙通信任务回调 */
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// With the reference cleared, the buttons that need the service show the "start
			// connect" toast instead of calling it.
			mBluetoothBaseService = null;
		}
	};

	// 接收到service传送的信息
	BluetoothBaseService.Callback mCallback = new BluetoothBaseService.Callback() {
		@Override
		public void dispServiceStatus(String status) {/* 显示连接状态或获取的蓝牙信息 */
			// Status "0" is treated as connected: a fresh DataThread is prepared, the connecting
			// dialog and watchdog are dismissed, isConnectFlag is set, and any open error dialog
			// is closed.
			if(status != null && status.equals("0")){
				dataThread = new DataThread();
				if (dialog != null) {
					dialog.dismiss();
					timer.cancel();
					isConnectFlag = true;
				}
				if (noteDialog != null) {
					noteDialog.dismiss();
				}
			}
			// Every status, "0" included, is forwarded to the handler so the UI work runs on the
			// main thread.
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putString("status", status);
			msg.setData(bundle);
			msg.what = MSG_SERVICE_STATUS;
			handler.sendMessage(msg);
		}

		@Override
		public void dispData(FhrData fhrData) {/* 显示蓝牙数据 */
			// Frames are stored only while monitoring. The ten values per frame follow the index
			// order declared in keyObject in UploadHeartBeatData (fhr1=0 through tocoreset=9), so
			// this order and that map must change together.
			if (flag_heartBeat) {
				arrayList.add(fhrData.fhr1);/* fhr1 */
				arrayList.add(0);/* fhr2 */
				arrayList.add(fhrData.afm);/* afm */
				arrayList.add(fhrData.toco);/* toco */
				arrayList.add(fhrData.fhrSignal);/* fhrsign */
				/* afmcount */
				if (fhrData.afm > 0) {
					arrayList.add(1);
				} else {
					arrayList.add(0);
				}
				/* fmcount */
				if (fm_flag == 1) {
					arrayList.add(1);
					fm_flag = 0;
				} else {
					arrayList.add(0);
				}
				arrayList.add(fhrData.devicePower);/* battery */
				arrayList.add(0);/* charge */
				arrayList.add(0);/* tocoreset */
			}
			// Bits 0-1 hold fhrSignal, bit 2 afmFlag, bit 3 fmFlag and bit 4 tocoFlag. For example
			// fhrSignal 2, afmFlag 1, fmFlag 0, tocoFlag 1 gives 2+4+0+16 = 22.
			status1 = (byte) ((fhrData.fhrSignal & 0x03)
					+ ((fhrData.afmFlag << 2) & 0x04)
					+ ((fhrData.fmFlag << 3) & 0x08)
					+ ((fhrData.tocoFlag << 4) & 0x10));/* 状态 */

			// The frame fields are copied into a Bundle so the handler can update views on its own
			// thread instead of the service callback's.
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.clear();
			bundle.putInt("fhr1", fhrData.fhr1);
			bundle.putInt("toco", fhrData.toco);
			bundle.putInt("afm", fhrData.afm);
			bundle.putInt("fhrSignal", fhrData.fhrSignal);
			bundle.putInt("devicePower", fhrData.devicePower);
			bundle.putInt("isHaveFhr1", fhrData.isHaveFhr1);
			bundle.putInt("isHaveToco", fhrData.isHaveToco);
			bundle.putInt("isHaveAfm", fhrData.isHaveAfm);
			msg.setData(bundle);
			msg.what = MSG_SERVICE_DATA;
			handler.sendMessage(msg);
		}

		@Override
		public void dispInfor(String infor) {

		}

	};

	/**
	 * The no-argument Handler attaches to the looper of the thread that creates it; this field is
	 * initialised while the activity is constructed on the main thread, so handleMessage runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SERVICE_STATUS:
					Bundle bundle_status = msg.getData();
					String status = bundle_status.getString("status");
					if (status != null){
						// Only a status equal to the read-failure string resource acts here: it
						// shows the blocking dialog whose button closes the screen, stops sampling
						// and stops the watchdog. Other statuses are ignored.
						String statusStr = getResources().getString(R.string.service_read_data_fail);
						if (status.equals(statusStr)) {
							noteDialog(statusStr);
							if (dataThread != null) {
								dataThread.stopSelf();
							}
							if (dialog != null) {
								dialog.dismiss();
								if (timer != null) {
									timer.cancel();
								}
							}
						}
					}
					break;
				case MSG_SERVICE_DATA:
					// 更新数值显示
					Bundle bundle = msg.getData();
					heartRate = bundle.getInt("fhr1");
					tocoWave = bundle.getInt("toco");
					afmWave = bundle.getInt("afm");
					int devicePower = bundle.getInt("devicePower");
					if (power != devicePower) {
						power = devicePower;
					}
					/**
					 * 心率有效时计数，达到阈值后提示开始监护
					 */
					if (heartRate >= 50
							&& heartRate <= 240) {
						if (fhrTv != null) {
							fhrTv.setText(heartRate + "");
							tip_start_time_count++;
							if ((tip_start_time_count/CONSTANT_TIME_COUNT)>0){
								tip_start_time_count=0;
								// The prompt appears only when not monitoring. Clearing
								// tip_start_falg keeps it from reappearing; cancel re-arms it, and
								// after start it is re-armed only when an upload response arrives.
								if (!flag_heartBeat && tip_start_falg){
									tip_start_falg = false;
									customTimesTipDialog.ShowMessage("开始监护？");
									customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
										@Override
										public void commitclick() {
											startStopMonitor();
										}

										@Override
										public void cancal() {
											tip_start_falg= true;
										}
									});
									if (!customTimesTipDialog.isShowing()){
										customTimesTipDialog.show();
									}
								}
							}
						}
					} else {
						fhrTv.setText("---");
					}
					// Toco values are shown only within 0..100.
					if (tocoWave > 100
      						|| tocoWave < 0) {
						tocoTv.setText("---");
					}else {
						tocoTv.setText(tocoWave+ "");
					}


					// The timing string belongs to the current DataThread's Listener, so it
					// restarts whenever a new DataThread is created.
					if (isRecord) {
						if (dataThread.listener.timing != null) {
							timingTv.setText(dataThread.listener.timing);
						}
					}
					break;
			}
		};
	};

	/* 信息数据 */
	public void showServiceInfor(String infor) {
		serviceInfor.setText(infor);
	}

	final Timer timer = new Timer();

	private void startListen() {
		// isListen makes repeated start calls do nothing; stopListen mirrors it.
		if (!isListen) {
			isListen = true;
			isRecord = true;
		}
	}

	private void stopListen() {
		if (isListen) {
			isListen = false;
			isRecord = false;
		}
	}
	AlertDialog alertDialog;
	private void noteDialog_error(String infor) {
		// The confirm button unbinds the service and closes the screen; the dialog is not shown if
		// the activity is already finishing.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(infor);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				unbindBluerService();
				finish();
			}
		});

		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		if(!isFinishing()){
			alertDialog.show();
		}
	}

	private void noteDialog(String infor) {
		// One AlertDialog instance is reused, so repeated failures reuse the same window.
		if (noteDialog == null) {
			noteDialog = new AlertDialog.Builder(this).create();
		}
		if (!isFinishing()){
			// show() comes first; the custom layout set on the window afterwards replaces the
			// default AlertDialog content installed when it is shown.
			noteDialog.show();
			Window window = noteDialog.getWindow();
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_note, null);
			TextView tv_content = (TextView) view.findViewById(R.id.choice_dlg_content_tv);
			Button btn = (Button) view.findViewById(R.id.choice_dlg_posi_btn);
			tv_content.setText(infor);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noteDialog.dismiss();
					unbindBluerService();
					MonitorActivity.this.finish();
				}
			});

			// getDimension returns pixels as a float, truncated to int for the layout params.
			int width = (int) getResources().getDimension(R.dimen.dialog_width);
			int height = (int) getResources().getDimension(R.dimen.dialog_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			params.gravity = Gravity.CENTER;
			window.setContentView(view, params);
			noteDialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Finishes an active recording on the service, cancels the service and stops sampling
			// before finishing; onDestroy then does the unbinding.
			case R.id.back:
				if (mBluetoothBaseService != null && mBluetoothBaseService.getRecordStatus()) {
					mBluetoothBaseService.recordFinished();
				}
				if (mBluetoothBaseService != null) {
					mBluetoothBaseService.cancel();
				}
				if (dataThread != null){
					dataThread.stopSelf();
					mMonitorView.clear();
				}
				finish();
				break;
			case R.id.iv_back:
				// Leaves all cleanup to onDestroy.
				finish();
				break;
			case R.id.iv_history:
				// History is blocked during monitoring.
				if (flag_heartBeat){
					toast("监控中，请稍后再试");
				}else {
					Intent intent = new Intent();
					intent.setClass(this, HistoryHeartListActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.iv_hm_beat:
				// Needs monitoring on and the service bound, and isLimitTime rate-limits the
				// marks. An accepted tap raises the count, marks the waveform, sets fm_flag for
				// the next stored frame and notifies the device.
				if (!flag_heartBeat){
					toast("请先开始胎心监护");
					return;
				}
				if (mBluetoothBaseService == null) {
					Toast.makeText(this, this.getResources().getString(R.string.start_bluetooth_connect), Toast.LENGTH_SHORT).show();
					return;
				}
				if (isLimitTime()){
					return;
				}
				dataThread.listener.beatTimes++;
				mMonitorView.addSelfBeat();
				fm_flag = 1;
				mBluetoothBaseService.setFM();
				fmTv.setText(Integer.toString(dataThread.listener.beatTimes));
				break;
			case R.id.iv_upload:
				// Checked in order: data exists, monitoring has stopped, no upload in flight, not
				// uploaded already.
				if (arrayList.size()<1){
					toast("请先监护后再上传！");
					return;
				}else if (flag_heartBeat){
					toast("请先停止监护再上传！");
					return;
				}
				if (uploading_status){
					toast("正在上传，请勿多次上传");
					return;
				}
				if (upload_alreadly){
					toast("您已成功提交监护数据，请勿多次上传");
					return;
				}
				uploading_status = true;
				uploadHeartData_new(true);
				break;
			case R.id.iv_start_stop:
				startStopMonitor();
				break;
			case R.id.iv_tocoBt:
				if (!flag_heartBeat){
					toast("请先开始胎心监护");
					return;
				}
				if (mBluetoothBaseService == null) {
					Toast.makeText(this, this.getResources().getString(R.string.start_bluetooth_connect), Toast.LENGTH_SHORT).show();
					return;
				}
				// BLE devices get the nine-byte packet from tocoReset(1); SPP devices get the
				// value itself.
				mMonitorView.addTocoReset();
				if (device_type != null) {
					if (device_type.equals("ble")){
						byte[] data = tocoReset(1);
						mBluetoothBaseService.setTocoResetBLE(data);
					} else if (device_type.equals("spp")) {
						mBluetoothBaseService.setTocoResetSpp(1);
					}
				}
				break;
			case R.id.iv_playDemo:
				// Playback uses the local arrayList with flag false, plus the duration and start
				// time. After an upload it is refused, and the user is pointed to history.
				if (flag_heartBeat) {
					toast("胎心监护中，请稍后再试");
				}else {
					if (upload_alreadly){
						toast("您已成功提交监护数据，具体演示请在胎心历史记录查看！");
						return;
					}
					if (arrayList!=null && arrayList.size()>0){
						Intent i = new Intent(this, PlaydemoActivity.class);
						i.putExtra("array", arrayList);
						i.putExtra("flag", false);
						i.putExtra("duration", int_duration);
						i.putExtra("create_time", start_test_time);
						startActivity(i);
					}else {
						toast("请先开始胎心监护");
						return;
					}

				}

				break;
		}
	}

	/**
	 * Session length taken from Listener.secTime when monitoring stops; start_test_time is the
	 * start in seconds since the epoch.
	 */
	int int_duration;
	private Long start_test_time;
	private void startStopMonitor() {
		if (mBluetoothBaseService == null) {
			Toast.makeText(this, this.getResources().getString(R.string.start_bluetooth_connect), Toast.LENGTH_SHORT).show();
			return;
		}
		// The service must be bound and the connected status received before a session can start.
		if (!isConnectFlag){
			toast("设备未连接，请连接后重试");
			return;
		}
		if (!flag_heartBeat) {
			// If data from an earlier session is still in arrayList, the not-uploaded case wires
			// initMonitor to the confirm button so the data is cleared only after consent;
			// already-uploaded data is discarded at once by initMonitor.
			if (arrayList.size()>0){
				if (!upload_alreadly){
					customTimesTipDialog.ShowMessage("未上传的胎心数据将丢失，确定重新监护吗？");
					customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
						@Override
						public void commitclick() {
							initMonitor();
						}

						@Override
						public void cancal() {

						}
					});
				}else {
					initMonitor();
				}
			}else {
				// First session: nothing to reset. It reuses the DataThread prepared on connection
				// if there is one, and Listener.startT is set just before sampling starts.
				startListen();
				flag_heartBeat = true;
				Listener.startT= System.currentTimeMillis();
				if (dataThread == null) {
					dataThread = new DataThread();
				}
				dataThread.start();
				start_test_time=System.currentTimeMillis()/1000;
				tv_start_stop.setText("停止监护");
				iv_start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tzjh));
			}
		} else {
			// Sessions shorter than ConstantValue.Time_LowerLimit seconds need confirmation to
			// stop, and that path offers no upload; longer ones stop at once and then offer to
			// upload.
			if (Listener.secTime<ConstantValue.Time_LowerLimit){
				customTimesTipDialog.ShowMessage("监护时间过短，您确认结束此次胎心监护吗？");
				customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
					@Override
					public void commitclick() {
						int_duration=Listener.secTime;
						flag_heartBeat = false;
						tv_start_stop.setText("开始监护");
						tv_create_time.setText(TimeUtils.sysTimeStampToDate(System.currentTimeMillis()));
						tv_create_time.setVisibility(View.VISIBLE);
						iv_start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));
						stopListen();
						if (dataThread != null) {
							dataThread.stopSelf();
							// Dropping the reference makes the next start create a new DataThread,
							// because a cancelled Timer cannot schedule tasks again.
							dataThread = null;
						}
					}

					@Override
					public void cancal() {
					}
				});
			}else {
				int_duration=Listener.secTime;
				flag_heartBeat = false;
				tv_start_stop.setText("开始监护");
				tv_create_time.setText(TimeUtils.sysTimeStampToDate(System.currentTimeMillis()));
				tv_create_time.setVisibility(View.VISIBLE);
				iv_start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.icon_play));
				stopListen();
				if (dataThread != null) {
					dataThread.stopSelf();
					dataThread = null;
				}
				customTimesTipDialog.ShowMessage("立即上传？");
				customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
					@Override
					public void commitclick() {
						uploading_status = true;
						uploadHeartData_new(true);
					}

					@Override
					public void cancal() {
					}
				});
				if (!customTimesTipDialog.isShowing()){
					customTimesTipDialog.show();
				}

			}
		}
	}

	private void initMonitor() {
		// Resets counters, error, upload state, readouts, waveform and stored frames before a new
		// DataThread starts, so nothing from the previous session leaks into the new one.
		tip_start_time_count = 0;
		error=0;
		upload_alreadly=false;
		timingTv.setText("00:00");
		fmTv.setText("---");
		tocoTv.setText("---");
		mMonitorView.clear();
		arrayList.clear();
		flag_heartBeat = true;
		startListen();
		dataThread = new DataThread();

		Listener.startT = System.currentTimeMillis();
		start_test_time=System.currentTimeMillis()/1000;
		dataThread.start();
		tv_create_time.setVisibility(View.GONE);
		tv_start_stop.setText("停止监护");
		iv_start_stop.setImageDrawable(getResources().getDrawable(R.mipmap.icon_tzjh));

	}

	private void uploadHeartData_new(Boolean flag){
		// Sends the whole session: all stored frames, the duration captured at stop and the start
		// time in seconds.
		UploadHeartBeatData(arrayList,int_duration,start_test_time,flag);
	}

	/**
	 * run() only schedules the timer and returns, so the sampling itself runs on the Timer's own
	 * thread; stopSelf cancels both, and after that the instance cannot be restarted.
	 */
	private class DataThread extends Thread {
		Listener listener;
		Timer timer = new Timer();
		/* 每250ms采样一次当前数据，加入波形和记录 */
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Each tick reads the latest fields, so with no new frame since the last tick the
				// same values are repeated; at 250 ms that is four samples per second.
				Listener.TimeData data = new Listener.TimeData(heartRate, tocoWave, afmWave,
						status1, 0, 0);
				mMonitorView.addBeat(data);
				listener.addBeat(data);
			}
		};

		public DataThread() {
			// A fresh Listener per thread, so beatTimes and timing start from zero in each
			// session.
			listener = new Listener();
		}

		@Override
		public void run() {
			timer.schedule(timerTask, 0, 250);
		}

		public void stopSelf() {
			if (timerTask != null) {
				timerTask.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	private DataThread dataThread = null;

	public static byte[] tocoReset(int value) {
		// Nine-byte packet: four fixed leading bytes, the value byte, three fixed bytes, then the
		// checksum. Values outside 0..3 are sent as 0.
		byte[] data = new byte[9];
		byte hex = 0;
		if (value <= 3 && value >= 0) {
			hex = (byte) value;
		}
		int n = 0;
		data[n++] = (byte) 0x55;
		data[n++] = (byte) 0xaa;
		data[n++] = (byte) 0x0a;
		data[n++] = (byte) 0xff;

		data[n++] = hex;
		data[n++] = (byte) 0x01;
		data[n++] = (byte) 0xff;
		data[n++] = (byte) 0xff;
		// For value 1, makeSum adds the signed bytes at indices 3-7 (-1, 1, 1, -1, -1); the masked
		// running sum goes 255, 0, 1, 0, 255, giving 0xff.
		data[n++] = (makeSum(data));

		return data;
	}

	/**
	 * 求累加和的低8位。
	 */
	private static byte makeSum(byte[] data) {
		byte temp;
		// For a nine-byte packet end is 5, so indices 3 through 7 are summed; the last byte, which
		// will hold the checksum, is excluded.
		int end = data.length - 4;// 数据的结束位置，排除校验码

		int sum = 0;
		for (int i = 0; i < end; i++) {
			temp = data[3 + i];
			sum += temp;
			// Masking at each step keeps the running sum in 0..255; negative signed bytes still
			// produce the same low eight bits as an unsigned sum modulo 256.
			sum = sum & 0xff;
		}

		return (byte) sum;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: close the dialog while its window is still attached, unregister from
		// EventBus, cancel the watchdog, stop sampling, then release the service;
		// unbindBluerService does nothing on a second call.
		if (customTimesTipDialog.isShowing()){
			customTimesTipDialog.dismiss();
		}
		//解绑
		EventBus.getDefault().unregister(this);
		timer.cancel();
		if (dataThread != null) {
			dataThread.stopSelf();
			dataThread = null;
		}
		unbindBluerService();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	public static File getRecordDir() {
		// mkdir creates one level at a time, so the parent is made before the child.
		File file = new File(Environment.getExternalStorageDirectory(),
				"taltavel");
		if (!file.isDirectory()) {
			file.mkdir();
		}
		file = new File(file, "example");
		if (!file.isDirectory()) {
			file.mkdir();
		}
		return file;
	}

	/**
	 * 将assets中的文件或目录递归拷贝到newPath
	 */
	private void copyFilesFassets(Context context, String oldPath,
			String newPath) {
		try {
			// The asset list is non-empty only for a directory; an empty list is treated as a
			// single file to copy.
			String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
			if (fileNames.length > 0) {// 如果是目录
				File file = new File(newPath);
				file.mkdirs();// 如果文件夹不存在，则递归
				for (String fileName : fileNames) {
					copyFilesFassets(context, oldPath + "/" + fileName, newPath
							+ "/" + fileName);
				}

			} else {// 如果是文件
				File file = new File(newPath);
				// An existing non-empty target is kept, so repeated copies do not overwrite it.
				if (file.exists() && file.length() > 0) {
					return;
				}
				InputStream is = context.getAssets().open(oldPath);

				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}

				fos.flush();
				is.close();
				fos.close();
			}

		} catch (Exception e) {
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While monitoring, or while unuploaded data exists, the key is consumed and a
		// confirmation decides whether to cancel the service, unbind and finish; otherwise the
		// screen closes at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag_heartBeat){
				customTimesTipDialog.ShowMessage("正在监测中，是否确认退出？");
				customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
					@Override
					public void commitclick() {
						if (mBluetoothBaseService != null) {
							mBluetoothBaseService.cancel();
						}
						unbindBluerService();
						finish();
					}

					@Override
					public void cancal() {
					}
				});
				return true;
			}else if (arrayList.size()>0 && !upload_alreadly){
				customTimesTipDialog.ShowMessage("存在未上传的胎心数据，是否确认退出？");
				customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
					@Override
					public void commitclick() {
						if (mBluetoothBaseService != null) {
							mBluetoothBaseService.cancel();
						}
						unbindBluerService();
						finish();
					}

					@Override
					public void cancal() {
					}
				});
				return true;
			}
			if (timer != null) {
				timer.cancel();
			}
			unbindBluerService();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存单次胎心监护数据
	 */
	public void SaveHeartBeatData(String data, String avg, String duration, String time) {
		// Sends the values as form parameters together with the stored device code. On success the
		// server's data.message is toasted; a failed or rejected request shows a generic failure
		// toast, and both paths close the progress dialog.
		PostParams params = new PostParams();

		params.put("data", data);
		params.put("avg", avg);
		params.put("duration", duration);
		params.put("time", time);
		params.put("code",sp.getStringValue("taixinyi_code"));
		HttpUtils.postJSONObject(this, "https://v2.app.example/api/babyheart/savedata", SimpleUtils.buildUrl(
				this, params), new RespJSONObjectListener(this) {
			@Override
			public void getResp(JSONObject arg0) {
				dismissDialog();
				RespVo vo = GsonTools.getVo(arg0.toString(), RespVo.class);
				if (vo.isSuccess()){
					if (arg0.has("data")) {
						try {
							JSONObject msg = arg0.optJSONObject("data");
							String message = msg.getString("message");
							toast(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else {
					Toast.makeText(MonitorActivity.this, "胎心数据上传失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void doFailed() {
				Toast.makeText(MonitorActivity.this, "胎心数据上传失败！", Toast.LENGTH_SHORT).show();
				dismissDialog();
			}
		});
	}

	/**
	 * 上传单次胎心监护数据并获取评分
	 */
	public void UploadHeartBeatData(final ArrayList<Integer> data, int duration, long beginDate, Boolean mFlag) {
		// Stops after repeated failures, as counted by error; see the field.
		if (error >2){
			error=0;
			uploading_status = false;
			upload_alreadly = false;
			toast("多次上传失败请联系相关人员");
			return;
		}
		showDialog();
		JSONObject paramsObject = new JSONObject();
		JSONObject keyObject = new JSONObject();
		JSONObject scoreObject = new JSONObject();
		try {
			SpUtil sp = new SpUtil(activity,"sp_bbcat");
			int gestage_ = sp.getIntegerValue("baby_gestation");
			// A stored gestation of 0 counts as unset and defaults to 30.
			if (gestage_ == 0) {
				gestage_ = 30;
			}
			 scoreObject.put("uid","test");/* 用户id */
			 scoreObject.put("pwd", "test");/* 用户口令 */
			 scoreObject.put("gestage", gestage_);/* 胎龄 */
			 scoreObject.put("sctype", 3);
			 scoreObject.put("selfhr", 1);
			 scoreObject.put("detail", 0);
			 scoreObject.put("version", "1.0");

			// Maps each field name to its index inside every ten-value frame built in dispData.
			keyObject.put("fhr1", 0);
			keyObject.put("fhr2", 1);
			keyObject.put("afm", 2);
			keyObject.put("toco", 3);
			keyObject.put("fhrsign", 4);
			keyObject.put("afmcount", 5);
			keyObject.put("fmcount", 6);
			keyObject.put("battery", 7);
			keyObject.put("charge", 8);
			keyObject.put("tocoreset", 9);

			paramsObject.put("type",ConstantValue.TAIXIYI_TYPE);
			paramsObject.put("key",keyObject);
			// The frames go out as one flat JSON array; the server uses the key map above to split
			// it.
			paramsObject.put("data", new JSONArray(data));/* 胎心数据集合 */
			paramsObject.put("tlong", duration);/* 胎心仪监测时长 */
			paramsObject.put("begindate", beginDate);/* 监测日期 */
			paramsObject.put("token", sp.getStringValue("bbcat_token"));/* 用户token */
			paramsObject.put("uid", sp.getStringValue("bbcat_uid"));/* 用户id */
			paramsObject.put("score",scoreObject);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url = "https://v2.app.example/api/babyheart/saveDataNew";

		try {
			String json = paramsObject.toString();
			RequestBody body = RequestBody.create(
					MediaType.parse("application/json;charset=UTF-8"), json);
			final Request request = new Request.Builder()
					.url(HostSetting.rewrite(url))
					.post(body)
					.build();
			OkHttpClient okHttpClient = new OkHttpClient();
			Call call = okHttpClient.newCall(request);
			// OkHttp calls these callbacks on a background thread, so toasts go through
			// runOnUiThread or setUIChange.
			call.enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// A network failure clears the in-flight flag but does not increase error.
					uploading_status = false;
					dismissDialog();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toast("胎心数据上传失败！");
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// An HTTP success whose body reports success counts as uploaded even if the
					// score data is missing; a body reporting failure, an unparsable body or an
					// HTTP error increases error and allows a retry.
					if (response.isSuccessful()){
						String resultStr = response.body().string();
						try {
							JSONObject paramsObject = new JSONObject(resultStr);
							RespVo vo = GsonTools.getVo(resultStr, RespVo.class);
							if (vo != null) {
								if (vo.isSuccess()) {
									BabyHeartScoreBean bean = vo.getData(activity, paramsObject, BabyHeartScoreBean.class);
									if (bean != null && bean.getData() != null) {
										upload_alreadly = true;
										uploading_status = false;
										tip_start_falg = true;
										String toastMsg = bean.getStatus() + ":" + bean.getData().getRemark();
										setUIChange(toastMsg);
										// With mFlag true, the scored record is opened in
										// PlaydemoActivity by its returned id with flag true, not
										// from the local frames.
										if (mFlag) {
											Intent i = new Intent(MonitorActivity.this, PlaydemoActivity.class);
											i.putExtra("id", bean.getId());
											i.putExtra("flag", true);
											startActivity(i);
										}
									} else {
										// 在子线程中回调，需切到UI线程提示
										upload_alreadly = true;
										uploading_status = false;
										setUIChange("上传成功，数据返回异常");
									}
								} else {
									error++;
									upload_alreadly = false;
									uploading_status = false;
									setUIChange(vo.getMessage());
								}
							}else {
								error++;
								upload_alreadly = false;
								uploading_status = false;
								setUIChange("服务器异常！");
							}
						} catch (JSONException e) {
							error++;
							upload_alreadly = false;
							uploading_status = false;
							e.printStackTrace();
							setUIChange("数据返回异常！");
						}
					}else {
						response.close();
						error++;
						upload_alreadly = false;
						uploading_status = false;
						setUIChange("服务器异常！");
					}
					// After any HTTP response, the start prompt is re-armed and its counter reset.
					tip_start_falg = true;
					tip_start_time_count = 0;
					dismissDialog();
				}
			});
		} catch (Exception e) {
			tip_start_falg = true;
			upload_alreadly = true;
			uploading_status = false;
			e.printStackTrace();
			dismissDialog();
		}
	}

	/**
	 * Lets timer threads and network callbacks show toasts, since views may only be touched from
	 * the UI thread.
	 */
	public void setUIChange(final String toastMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast(toastMsg);
			}
		});
	}

	public String getStringURl(String uid,String pwd,int gestage, int sctype, int selfhr, int detail,String version){
		// Concatenates the values without URL-encoding; uid "test" and gestage 30 give
		// "uid=test&pwd=...&gestage=30&..." after the base URL.
		return ConstantValue.URL_TAIXIYI_SCORE+"uid="+uid+"&pwd="+pwd+"&gestage="+gestage+"&sctype="+sctype+"&selfhr="+selfhr+
				"&detail="+detail+"&version="+version;
	}
	/**
	 * 监护数据，每帧依次存放10个值
	 */
	ArrayList<Integer> arrayList = new ArrayList<>();
	/**
	 * Boxed Boolean read by both the service callback path and the UI; true between start and stop
	 * of a session.
	 */
	Boolean flag_heartBeat = false;
	Integer[] integers = new Integer[]{1,2,3,4,5};

	/* 上次记录胎动的时间，用于限制胎动记录频率 */
	long mFM_TimeLimit = 0;
	/**
	 * The first tap passes because mFM_TimeLimit starts at 0; later taps within FM_TIME_LIMIT
	 * seconds of the last accepted one return true. Only accepted taps update the timestamp, so
	 * rejected taps do not extend the wait.
	 */
	public Boolean isLimitTime(){
		long nowTime = System.currentTimeMillis();
		if (ConstantValue.FM_TIME_LIMIT*1000 > (nowTime - mFM_TimeLimit)) {
			return true;
		}
		mFM_TimeLimit = nowTime;
		return false;
	}


	/**
	 * Payload posted through EventBus; onEvent copies its flag into upload_alreadly on the main
	 * thread.
	 */
	public static class EventFlag{
		private boolean flag;
		public boolean getFlag(){
			return flag;
		}
		public EventFlag(boolean flag){
			this.flag = flag;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventFlag msz) {
		upload_alreadly = msz.getFlag();
	}
}
