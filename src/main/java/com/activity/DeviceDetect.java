/*
 * Runs the device search screen. onCreate starts a permission chain (coarse location, then
 * external storage on API 23 and above) that ends in checkPhone, which reads the phone extra,
 * turns Bluetooth on, binds the views and sends the user lookup. Replies reach handler: message
 * 10007 sets userId and the loading and bound flags that gate onClick, and 10005 offers a retry.
 * Once bound, the detect button starts an animation, a 20-tick timer and a BLE scan filtered to
 * one service UUID. The first device found stops all three and, if unpaired, goes through handler
 * to TaiXinYi4Activity.
 */
package com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.MyTipDialog;
import com.example.maodu.R;
import com.evbebex.ClsUtils;
import com.evbebex.MyTool;
import com.evbebex.WebServiceClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 设备检测界面
 */
public class DeviceDetect extends Activity implements View.OnClickListener {
	// Tag
	private String tag = "DeviceDetect";
	// 泰心仪4服务Uuid
	private String serviceUuid = "00005500-d102-11e1-9b23-00025b00a5a5";
	// 数据上下文
	private Context appContext;
	// 蓝牙适配器
	private BluetoothAdapter bluetoothAdapter;
	// 搜索计时次数
	private int tickCount = 0;

	// 扫描定时器
	private Timer scanTimer;
	// 扫描计时器任务
	private TimerTask scanTask;
	// 搜索设备动画
	private AnimationDrawable searchAnimation;
	// 搜索状态提示
	private TextView searchStateView;

	// 发现设备消息
	private final int msgDeviceFound = 10001;
	// 绑定状态，-1 表示尚未获取
	private int bondState = -1; // 10:未绑定 11：绑定中 12：已绑定
	// 用户手机号
	private String phone;
	// 用户编号
	private String userId;
	// 设备绑定状态
	private boolean bound = false;
	// 是否正在从服务器加载
	private boolean loading = true;
	// 位置权限请求码
	private int locationRequestCode = 1;
	/**
	 * Request codes let onRequestPermissionsResult tell the location answer (1) from the storage
	 * answer (2); any other code goes to the superclass.
	 */
	private int storageRequestCode = 2;
	
	
	/**
	 * 扫描设备回调
	 */
	public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Called for an advertisement matching serviceUuid; bondState is stored in a field because
		// handler reads it later when it builds the intent for the connection screen.
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

			String address = device.getAddress();
			String name = device.getName();

			/**
			 * 连接前的准备工作！ 判断绑定状态，若已绑定，则解绑；若未绑定，则开始连接设备；
			 */

			bondState = device.getBondState(); // 获取绑定状态
			// The scan, animation and timer are stopped before anything else so the search ends at
			// this device; stopScanTimer also resets tickCount to 0 for the next search.
			stopLeScan();
			// 连接前的准备工作，停止搜索蓝牙设备，取消动画，停止定时器
			stopAnimation();
			stopScanTimer();
			stopAnimation();

			// 开始连接设备！ 需要重新判断绑定状态！
			if (bondState == BluetoothDevice.BOND_BONDED) { // 若已绑定，则解绑
				// A device that is already paired is unpaired and then dropped. The user has to
				// start a new search, and the next find reaches the else branch.
				// bondDevice tells the user whether to search again or to unpair in settings.
				bondDevice(device);
			} else { // 否则，开始连接设备
				// The address travels as msg.obj through handler, so the connection screen is
				// started from handler's looper rather than from inside the scan callback.
				Message msg = new Message();
				msg.obj = address;
				msg.what = msgDeviceFound;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * 消息循环对象
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on msg.what: msgDeviceFound comes from the scan callback, 10007 and 10005
			// are the user lookup results; anything else goes to the default Handler handling.
			switch (msg.what) {
			case msgDeviceFound: { // 发现设备

				// 待连接设备地址
				String address = msg.obj.toString();
				// 设备界面跳转
				Intent intent = new Intent();
				// The receiving screen gets bondState as stored by the scan callback; on this path
				// it was not BOND_BONDED when the message was posted, since bonded devices are
				// unpaired instead.
				intent.putExtra("bleAddress", address); // 设备地址
				intent.putExtra("deviceStatus", bondState); // 设备绑定状态

				// 用户id
				intent.putExtra("md_userid", userId);

				intent.setClass(DeviceDetect.this, TaiXinYi4Activity.class);
				startActivity(intent);

				break;
			}
			// loading is cleared whatever the answer, so onClick reacts again; split with limit -1
			// keeps empty trailing fields, so a reply such as "a;" gives ["a", ""] and reaches the
			// not-bound branch.
			case 10007: {// 用户验证登陆

				String msgString = msg.obj.toString(); // 返回的消息
				loading = false;
				String[] strings = msgString.split(";", -1);// 按分号分割字符串
				// 检查登陆结果
				if (strings[1] != null && !strings[1].isEmpty()) {
					// A non-empty second field is taken as the user id and marks the user as
					// bound, which opens the buttons routed through onClick.
					bound = true;
					/****************************************** 将用户id存起来 ***************************************************/
					//用户id
					byte[] uid=null;
					try {
						// The id is passed to MyTool as GB2312 bytes; if the encoding call throws,
						// uid stays null and null is what setPacket receives.
						uid=strings[1].getBytes("GB2312");
					} catch (Exception e) { }
					userId = strings[1];				
					
					MyTool.setPacket(uid);//为修改后的绑定数据包赋值
					MyTool.setAddress(strings[1]);
				} else {
					bound = false;
					showNotBoundDialog();
				}
				break;
			}
			// On a failed request the dialog's confirm sends the lookup again, which sets loading
			// back to true until the next reply.
			case 10005:// 请求服务器出现问题
				// 显示提示对话框
				MyTipDialog requestError = new MyTipDialog(appContext, "", new MyTipDialog.TipCallback() {
					@Override
					public void onConfirm() {
						requestUserInfo();// 重新请求服务器用户
					}
				});
				// 显示获取用户信息失败对话框，取消则退出当前页面
				requestError.setCanceledOnTouchOutside(false);
				// Touching outside does not close the dialog, so apart from confirm only a
				// back-key cancel closes it, and that cancel finishes the activity.
				requestError.show();
				requestError.setTitleText("提示");
				requestError.showMessage("获取用户信息失败，请重新获取");
				requestError.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	//--------------------------------------------------------------------------------------------------------------

	/**
	 * 检查电话号码
	 */
	private void checkPhone() {
		// 获取入参
		phone = this.getIntent().getStringExtra("phone");
		// 验证入参是否合法
		if (phone == null || phone.trim().isEmpty()) {
			// 显示手机号是否存在对话框
			showMissingPhoneDialog();
			// Without a phone number nothing else starts: no Bluetooth, no view binding and no
			// lookup; the dialog can only finish the activity.
			return;
		}
		// 启动蓝牙模块
		enableBluetooth();
		// 绑定视图
		bindViews();
		// 请求服务器验证用户的手机号是否存在
		requestUserInfo();
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 请求定位权限，6.0及以上需要动态向系统请求
	 */
	private void requestLocationPermission() {
		// 系统版本大于23则检查权限
		if (Build.VERSION.SDK_INT >= 23) {
			// 检查是否已有权限
			int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			// Location is asked first and storage only after it is granted, so checkPhone runs
			// once both are held; on API 23 and above BLE scan results need location permission.
			if (hasPermission == PackageManager.PERMISSION_GRANTED) {
				// 请求存储权限
				requestStoragePermission();
			} else {
				// 向系统发起请求，打开位置权限
				// 根据返回值判断是否需要向用户说明为什么需要此权限
				boolean isNotify = ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				// 检测到需要向用户说明
				if (isNotify) {
					Toast.makeText(appContext, "系统需要打开位置权限才可以搜索到设备", Toast.LENGTH_SHORT).show();
				}
				// 向系统发起请求
				String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION };
				// The answer arrives in onRequestPermissionsResult under locationRequestCode,
				// which either continues to storage or shows a retry dialog.
				ActivityCompat.requestPermissions(this, permissions, locationRequestCode);
			}
			// 系统版本小于23直接检查手机号
		} else {
			// Below API 23 permissions are granted at install time, so the storage step is skipped
			// and the chain goes straight to checkPhone.
			checkPhone();
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 请求存储权限，6.0及以上需要动态向系统请求
	 */
	private void requestStoragePermission() {
		// 系统版本大于23则检查权限
		if (Build.VERSION.SDK_INT >= 23) {
			// 检查是否已有权限
			int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// A storage permission already held ends the chain; otherwise the system prompt's
			// answer continues it in onRequestPermissionsResult.
			if (hasPermission == PackageManager.PERMISSION_GRANTED) {
				// 检查手机号是否存在
				checkPhone();
			} else {
				// 向系统发起请求，打开存储权限
				// 根据返回值判断是否需要向用户说明为什么需要此权限
				boolean isNotify = ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// 检测到需要向用户说明
				if (isNotify) {
					Toast.makeText(appContext, "系统需要打开位置权限才可以搜索到设备", Toast.LENGTH_SHORT).show();
				}
				// 向系统发起请求
				String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				ActivityCompat.requestPermissions(this, permissions, storageRequestCode);
			}
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 显示缺省电话号码对话框
	 */
	private void showMissingPhoneDialog() {
		// 显示参数错误对话框，点击确认则退出当前页面
		MyTipDialog tipDialog = new MyTipDialog(appContext, "", new MyTipDialog.TipCallback() {
			@Override
			public void onConfirm() {
				DeviceDetect.this.finish();
			}
		});
		// With cancel disabled, confirm is the only way to close the dialog, and confirm finishes
		// the activity.
		tipDialog.setCancelable(false);
		tipDialog.show();
		tipDialog.setTitleText("提示");
		tipDialog.showMessage("传值为空，请检查接入传值内容");
		tipDialog.setSingleButtonText("确定");
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		// 正在验证中
		loading = true;
		// 执行验证线程
		WebServiceClient web = new WebServiceClient();
		// 参数名称
		ArrayList<String> properties = new ArrayList<String>();
		// The request carries one parameter, telPhone, set to the phone read in checkPhone; names
		// and values are matched by position in the two lists.
		properties.add("telPhone");
		// 参数值
		ArrayList<String> values = new ArrayList<String>();
		values.add(phone);
		// handler is given to the client as the target for the result; while loading stays true,
		// onClick only shows a wait toast.
		web.configure("MD_GetUerMsgs", properties, values, handler);
		web.execute();
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		// 返回按钮
		ImageView backButton = (ImageView) findViewById(R.id.back);
		// The back button has its own listener, so it works even while loading is true or the user
		// is not bound, unlike the buttons routed through onClick.
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 释放资源
				release();
				// 结束当前Activity
				DeviceDetect.this.finish();
			}
		});

		LinearLayout h_r_Button = (LinearLayout) findViewById(R.id.home_record); // 检测记录
		h_r_Button.setOnClickListener(this);
		LinearLayout h_h_Button = (LinearLayout) findViewById(R.id.home_help); // 使用帮助
		h_h_Button.setOnClickListener(this);
		ImageView cetaixinBtn = (ImageView) findViewById(R.id.home_cetaixincircle); // 检测按钮
		ImageView searchRBtn = (ImageView) findViewById(R.id.home_searchrbar); // 搜索进度条按钮

		cetaixinBtn.setOnClickListener(this);
		// 设置搜索动画
		searchRBtn.setBackgroundResource(R.drawable.searche_animation);
		// The drawable is set as background and then read back as an AnimationDrawable; its
		// running state is what startSearch uses to refuse a second search.
		searchAnimation = (AnimationDrawable) searchRBtn.getBackground();
		// 搜索状态绑定
		searchStateView = (TextView) findViewById(R.id.home_searchstate);

		// 显示绑定医院
		TextView tv = (TextView) findViewById(R.id.home_cetaixin_bindhospital);
		// The hospital text is replaced only when MyTool.getState() is not the literal string
		// "null"; otherwise the layout's own text stays.
		if (!MyTool.getState().equals("null")) {
			tv.setText(MyTool.getState());
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 开始扫描计时器
	 */
	private void startScanTimer() {
		// 计时器
		scanTimer = new Timer();
		// 计时任务
		scanTask = new TimerTask() {
			@Override
			public void run() {
				tickCount++;
				// Ticks start 500 ms after scheduling and repeat every 1000 ms, so the 20th tick,
				// about 19.5 s after the search starts, stops the scan, animation and timer from
				// the timer's thread.
				if (tickCount >= 20) {
					// 超时，停止搜索蓝牙设备，取消动画，停止定时器
					stopLeScan();
					stopAnimation();
					stopScanTimer();
				}
			}
		};
		// 开始计时器
		scanTimer.schedule(scanTask, 500, 1000);
		// The scan starts only after the timer is scheduled, so each search has its timeout in
		// place.
		startLeScan();
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 停止扫描计时器
	 */
	private void stopScanTimer() {
		// Each step checks for null, so this does nothing harmful when no search is running, as
		// happens from release or a second stop call; tickCount is reset so the next timer counts
		// from zero.
		if (scanTask != null) {
			scanTask.cancel(); // 将原任务从队列中移除
			scanTask = null;
		}
		if (scanTimer != null) {
			scanTimer.cancel(); // 停止计时器
			scanTimer = null;
		}
		tickCount = 0;
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 开始搜索设备
	 */
	private void startSearch() {
		// A running animation stands for a search in progress: it is started here and stopped by
		// the scan callback or the 20-tick timeout.
		if (searchAnimation.isRunning()) {
			Toast.makeText(appContext, "正在搜索设备，请稍后！", Toast.LENGTH_SHORT).show();
		} else {
			searchAnimation.start();
			searchStateView.setText("开始搜索设备...");
			startScanTimer();
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 开启搜索
	 */
	private void startLeScan() {
		// Only devices advertising this service UUID reach leScanCallback; without an adapter no
		// scan is started.
		UUID[] uuids = { UUID.fromString(serviceUuid) };
		if (bluetoothAdapter != null && leScanCallback != null) {
			bluetoothAdapter.startLeScan(uuids, leScanCallback);
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 停止搜索
	 */
	private void stopLeScan() {
		if (bluetoothAdapter != null && leScanCallback != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 打开蓝牙
	 */
	private void enableBluetooth() {
		// 获取蓝牙管理器
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// 获取蓝牙适配器
		bluetoothAdapter = bluetoothManager.getAdapter();
		// 获取蓝牙地址
		bluetoothAdapter.getAddress();
		// 如果蓝牙没有打开，就调用适配器的设置蓝牙的打开状态
		int state = bluetoothAdapter.getState();
		// enable() is called only when the adapter is fully off; turning-on, on and turning-off
		// states are left as they are.
		if (state == BluetoothAdapter.STATE_OFF) {
			bluetoothAdapter.enable();
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 停止动画
	 */
	private void stopAnimation() {
		// Does nothing when the animation is not set or already stopped, so the scan callback and
		// the timeout can each call it.
		if (searchAnimation != null && searchAnimation.isRunning()) {
			searchAnimation.stop();
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 打开帮助界面
	 */
	private void openHelp() {
		Intent mIntent = new Intent();
		mIntent.setClass(appContext, JianCeHelp.class);
		startActivity(mIntent);
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 打开检测记录界面
	 */
	private void openRecord() {
		Intent mIntent = new Intent();
		mIntent.setClass(appContext, RecordAc.class);
		startActivity(mIntent);
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 显示未绑定对话框
	 */
	private void showNotBoundDialog() {
		// 显示设备未绑定对话框，点击确认则退出当前页面
		MyTipDialog notFound = new MyTipDialog(appContext, "", new MyTipDialog.TipCallback() {
			@Override
			public void onConfirm() {
				DeviceDetect.this.finish();
			}
		});
		notFound.show();
		notFound.setTitleText("提示");
		notFound.showMessage("未绑定,请在工作站绑定信息后再次监护！");
		notFound.setSingleButtonText("确定");
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 释放资源
	 */
	private void release() {
		stopLeScan();
		// 停止扫描计时器
		stopScanTimer();
		// 释放消息对象
		if (handler != null) {
			handler = null;
		}
		// 关闭当前活跃的蓝牙
		if (bluetoothAdapter != null
				&& bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
			bluetoothAdapter = null;
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 解除设备配对
	 */
	public void bondDevice(BluetoothDevice dev) {

		// unpairDevice answers false when the reflective call fails; then the user is asked to
		// unpair the device in the system settings.
		boolean unpaired = false;
		try {
			// Exceptions from unpairDevice are swallowed and count as a false result, which tells
			// the user to unpair in the system settings.
			unpaired = ClsUtils.unpairDevice(dev);
		} catch (Exception e) {
		}
		if (unpaired) {
			Toast.makeText(appContext, "请再次搜索一下", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(appContext, "解除配对失败，请在系统设置中取消配对后再次搜索", Toast.LENGTH_SHORT).show();
		}

	}
	// --------------------------------------------------------------------------------------------------------------

	// Implements
	@Override
	public void onClick(View v) {
		// Buttons are gated in order: while the lookup is pending only a wait toast shows; after
		// it, an unbound user gets the not-bound dialog, whose confirm finishes the activity.
		if (loading) {
			Toast.makeText(appContext, "请稍后,,,", Toast.LENGTH_SHORT).show();
		} else if (bound) {
			if (v.getId() == R.id.home_cetaixincircle) {// 检测
				startSearch();
			} else if (v.getId() == R.id.back) {// 返回
				release();
				finish();
			} else if (v.getId() == R.id.home_record) {// 检测记录
				openRecord();
			} else if (v.getId() == R.id.home_help) {// 使用帮助
				openHelp();
			}
		} else {
			showNotBoundDialog();
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/*****************************************************************************************************************
	 * 生命周期
	 ****************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.xml_home_cetaixin);

		// 取得系统上下文
		appContext = this;

		// 计算屏幕密度
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen density is read from the default display and stored through MyTool.setVolume,
		// together with this activity through setActivity.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		// 保存本次Activity
		MyTool.setActivity(this);
		// 保存屏幕参数
		MyTool.setVolume(density);

		// 检查定位权限
		requestLocationPermission();

	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 停止检测、释放资源
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}
	// --------------------------------------------------------------------------------------------------------------

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each denial, including an empty grantResults, shows a dialog whose confirm asks again
		// for the same permission; a grant moves on, location to storage and storage to
		// checkPhone.
		if(requestCode==locationRequestCode){
			// 检查是否获得权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 请求存储权限
				requestStoragePermission();
			} else {
				// 显示定位权限未打开对话框，点击确认则再次请求位置权限
				MyTipDialog locationError = new MyTipDialog(appContext, "", new MyTipDialog.TipCallback() {
					@Override
					public void onConfirm() {
						// 重新请求位置权限
						requestLocationPermission();
					}
				});
				
				locationError.show();
				locationError.setTitleText("提示");
				locationError.showMessage("位置权限未打开，将无法连接设备");
				locationError.setSingleButtonText("重新获取权限");
			}
		}else if(requestCode==storageRequestCode){
			// 检查是否获得权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 检查手机号
				checkPhone();
			} else {
				// 显示存储权限未打开对话框，点击确认则再次请求存储权限
				MyTipDialog locationError = new MyTipDialog(appContext, "", new MyTipDialog.TipCallback() {
					@Override
					public void onConfirm() {
						// 重新请求存储权限
						requestStoragePermission();
					}
				});
				// 显示存储权限未打开对话框
				locationError.show();
				locationError.setTitleText("提示");
				locationError.showMessage("请打开存储权限！");
				locationError.setSingleButtonText("重新获取权限");
			}
		}else{
			// Codes other than locationRequestCode and storageRequestCode are left to the
			// superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	// --------------------------------------------------------------------------------------------------------------

	/**
	 * 再次进入当前界面
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
