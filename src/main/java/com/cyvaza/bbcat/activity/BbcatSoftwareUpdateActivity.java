/*
 * Shows an update prompt whose description and download URL come from the launching intent's
 * extras. Tapping update binds to BbcatUpdateService, but only if the SD card is usable. Once the
 * service connects, the download starts and the screen switches to a progress layout. A timer then
 * polls the service's state every 500 ms and closes the screen when the download finishes or
 * fails. The cancel button closes the prompt, and the checkbox saves whether the prompt should
 * appear again. onDestroy unbinds the service and stops the timer.
 */
package com.cyvaza.bbcat.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.service.BbcatUpdateService;
import com.cyvaza.bbcat.utils.BbcatUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BbcatSoftwareUpdateActivity extends Activity {

	private TextView tvUpdateDesc = null;
	private Button btnUpdate = null;
	private Button btnCancel = null;
	/**
	 * Stays null if the intent has no extras. It is used in the bind intent and again when the
	 * download starts.
	 */
	private String m_update_url;
	BbcatUpdateService bbcatUpdateSer = null;
	private ProgressBar updating = null;
	/**
	 * Created only in setProgressView, so it is null until the service has connected.
	 */
	Timer mTimer = null;
	private CheckBox cbNoTipAgain ;

	private RelativeLayout rlroot;
	private SpUtil spUtil ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbcat_version_check_activity);
		// Preference store that the checkbox handler writes the "update_prompt_show" flag to.
		spUtil = new SpUtil(this,"sp_bbcat");
		rlroot =  (RelativeLayout) findViewById(R.id.relativelayout);
		tvUpdateDesc = (TextView) findViewById(R.id.tvUpdateDesc);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		cbNoTipAgain = (CheckBox) findViewById(R.id.cbNoPrompt);
		DisplayMetrics dm = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(dm);

	      int screenWidth = dm.widthPixels;
	      int screenHeight = dm.heightPixels;
	      // The cast requires the root layout's parent to be a LinearLayout.
	      LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) rlroot.getLayoutParams(); // 让根布局铺满整个屏幕

	       linearParams.width =screenWidth;
	       linearParams.height =screenHeight;

	       rlroot.setLayoutParams(linearParams);
	       // ARGB colour with alpha 0x50 (80 of 255) on black, which gives a translucent dark
	       // backdrop behind the prompt.
	       rlroot.setBackgroundColor(0x50000000);

		btnUpdate.setOnClickListener(onclick_handler);
		btnCancel.setOnClickListener(onclick_handler);
		cbNoTipAgain.setOnClickListener(onclick_handler);
		// With no extras, the description stays empty and m_update_url stays null.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			tvUpdateDesc.setText(extras.getString("m_update_desc")) ;
			m_update_url = extras.getString("m_update_url");
		}
	}

	@Override
	protected void onDestroy() {
		// bbcatUpdateSer is set only in onServiceConnected, so unbinding happens only after a
		// successful bind.
		if (bbcatUpdateSer != null) {
			unbindService(connection);
		}
		bbcatUpdateSer = null;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		super.onDestroy();
	}

	private void setProgressView() {
		// Replaces the entire content view, so the prompt's buttons and checkbox are no longer on
		// screen.
		setContentView(R.layout.healthcloud_version_check_progress);
		updating = (ProgressBar) findViewById(R.id.progressbar_updown);
		mTimer = new Timer();
		// 每 500ms 轮询一次下载状态：1 下载中，2 成功，3 失败
		mTimer.schedule(new TimerTask() {
			public void run() {
				// Copies the fields to locals so that onDestroy or a disconnect nulling them
				// partway through a tick cannot cause a null dereference. If either is null, the
				// task cancels itself.
				BbcatUpdateService ser = bbcatUpdateSer;
				Timer timer = mTimer;
				if (ser == null || timer == null) {
					cancel();
					return;
				}

				if (ser.HCUpdateState() == 1) {
					int process = ser.HCUpdateProgress();
					if (process > 100) {
						process = 100;
					}
					updating.setProgress(process);
				} else if (ser.HCUpdateState() == 2) {
					// State 2 and state 3 are handled the same way: polling stops and the activity
					// finishes, and onDestroy then unbinds.
					timer.cancel();
					finish();
				} else if (ser.HCUpdateState() == 3) {
					timer.cancel();
					finish();
				}
			}
		}, 500, 500);
	}

	View.OnClickListener onclick_handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.btnUpdate:
				if (BbcatUtils.IsCanUseSdCard()) {
					Intent m_intent = new Intent(BbcatSoftwareUpdateActivity.this, BbcatUpdateService.class);
					m_intent.putExtra("url", m_update_url);
					// BIND_AUTO_CREATE creates the service if needed, and the flow continues in
					// onServiceConnected.
					bindService(m_intent, connection, BIND_AUTO_CREATE);
				} else {
					Toast.makeText(BbcatSoftwareUpdateActivity.this,
							getString(R.string.main_software_update_no_sdcard), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.btnCancel:
				finish();
				break;
			case R.id.cbNoPrompt:
				// The flag is stored as the string "false" when the box is checked and "true" when
				// it is unchecked.
				if (cbNoTipAgain.isChecked()) {
					spUtil.setValue("update_prompt_show", "false");
				} else {
					spUtil.setValue("update_prompt_show", "true");
				}
				break;
			default:

				break;
			}
		}
	};

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// 绑定成功后开始下载并切换到进度界面
			bbcatUpdateSer = ((BbcatUpdateService.MyBinder) service).getService();
			bbcatUpdateSer.HCUpdateStart(m_update_url);
			setProgressView();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clearing the reference makes the polling task cancel itself on its next tick.
			bbcatUpdateSer = null;
		}
	};

}
