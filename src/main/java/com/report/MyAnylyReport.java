/*
 * Shows a monitoring report for the monitor ID passed in the launching Intent. onCreate binds the
 * views, then requestReport sends that ID to a web service and names uiHandler as the reply
 * target. On a data reply, uiHandler fills the text fields from the returned string map, adds up
 * the score table into a total, and decodes the Base64 FHR, FM and TOCO traces into a
 * TrendChartView placed in the report container, with overlays on top. The save button draws the
 * report layout into a JPEG named after the monitor ID and asks the media scanner to index it.
 */
package com.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.MyTipDialog;
import com.example.maodu.R;
import com.evbebex.MyTool;
import com.evbebex.MdCommands;
import com.evbebex.WebServiceClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyAnylyReport extends Activity implements View.OnClickListener {
	private Context context;
	/**
	 * Read from the "monitorid" Intent extra; it is both the request parameter and the saved
	 * image's file name.
	 */
	private String monitorid;
	private String dialogTag = "MyAnylyDialogNew";
	private FrameLayout conter;
	private TextView name;
	private TextView age;
	private TextView yz;
	private TextView timelength;
	private TextView phone;
	private TextView starttime;
	private TextView timer;
	private TextView jl;
	private TextView advice;
	private TextView sign;
	private TextView hftime;
	private TextView hospital;
	/**
	 * Built in findview but shown only once showEcgChart adds it to conter; the overlay setters in
	 * the handler act on it even if it was never added.
	 */
	private TrendChartView myTrendView;

	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so it
	 * uses the main looper and every view update below runs on the UI thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String temp;
			switch (msg.what) {
			// report data received
			case 10013: {
				MyTool.dismissProgress();
				HashMap<String, String> mapresult = (HashMap<String, String>) msg.obj;
				// A null or empty map stops here, before any view is touched, so the layout keeps
				// its default texts.
				if (mapresult == null || mapresult.size() == 0) {
					Toast.makeText(context, "无数据，请检查！", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				String base64Fhr = "";
				String base64Fm = "";
				String base64Toco = "";
				String monitorTime = null;
				temp = mapresult.get("HOSPITALNAME");
				if (temp != null) {
					hospital.setText(temp);
				}

				temp = mapresult.get("NAME");
				if (temp != null) {
					name.setText("姓名：" + temp);
				}

				temp = mapresult.get("CONTACT");
				if (temp != null) {
					phone.setText("手机：" + temp);
				}

				// STARTTIME must contain a '+' and, after that cut, a space, or substring throws
				// StringIndexOutOfBoundsException. For "<date>T08:30:00+08:00", every 'T' becomes
				// a space, the offset is cut off, the part before the space goes to starttime and
				// " 08:30:00" (leading space kept) goes to timer.
				temp = mapresult.get("STARTTIME");
				if (temp != null) {
					temp = temp.replace("T", " ");
					temp = temp.substring(0, temp.indexOf("+"));
					// The trimmed start time is kept for the chart, which receives null when
					// STARTTIME is absent.
					monitorTime = temp;
					String mtime = temp.substring(0, temp.indexOf(" "));
					String mdate = temp.substring(temp.indexOf(" "), temp.length());
					starttime.setText("日期：" + mtime);
					timer.setText("时间：" + mdate);
				}
				
				temp = mapresult.get("AGE");
				if (temp != null) {
					age.setText("年龄：" + temp);
				}
				temp = mapresult.get("GESTATIONALAGE");
				if (temp != null) {
					yz.setText("孕周：" + temp);
				}
				temp = mapresult.get("TIMES");
				if (temp != null) {
					timelength.setText("时长：" + temp);
				}
				temp = mapresult.get("EXPLAIN");
				if (temp != null ) {
					if (!temp.isEmpty()) {
						advice.setText(temp);
					}
				}
				temp = mapresult.get("DOCTORSIGN");
				if (temp != null ) {
					if (!temp.isEmpty()) {
						sign.setText(temp);
					}
				}
				temp = mapresult.get("ANALYSERESULT");
				if (temp != null) {
					jl.setText(temp);
				}

				// Sums the score column; it only changes inside the SCORETEXT block, so without
				// that key no total is written.
				int score = 0;
				temp = mapresult.get("BASELINE");// 基线
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_jx);
					textview.setText("基 线:" + temp + "bpm");
				}
				temp = mapresult.get("XIBIANYI");// 细变异
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_xby);
					textview.setText("细变异:" + temp + "bpm");
				}
				temp = mapresult.get("FZQJS");// 非周期加速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_fzqjs);
					textview.setText("非周期加速: " + temp + "次");
				}

				temp = mapresult.get("ZQJS");// 周期加速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_zqjs);
					textview.setText("周期加速: " + temp + "次");
				}

				temp = mapresult.get("ED");// 早发减速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_zfjians);
					textview.setText("早发减速: " + temp + "次");
				}

				temp = mapresult.get("LD");// 晚发减速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_cfjians);
					textview.setText("迟发减速: " + temp + "次");
				}

				temp = mapresult.get("ZVD");// 重度变异减速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_zdjians);
					textview.setText("重度变化减速: " + temp + "次");
				}
				temp = mapresult.get("PD");// 延长减速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_ycjians);
					textview.setText("延长减速: " + temp + "次");
				}
				temp = mapresult.get("QVD");// 轻度变异减速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_qdjians);
					textview.setText("轻度变化减速: " + temp + "次");
				}
				
				temp = mapresult.get("TD");// 胎动次数
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_td);
					textview.setText("胎动次数: " + temp + "次");
				}

				temp = mapresult.get("SMALLPLUS");// 不明显加速
				if (temp != null) {
					TextView textview = (TextView) findViewById(R.id.report_bmxjs);
					textview.setText("不明显加速: " + temp + "次");
				}
				temp = mapresult.get("GSBX");
				if (temp != null) {
					// These fields are skipped when the server sends the literal text "null"; the
					// other keys are shown even then.
					if (!temp.equals("null")) {
						TextView Tgsbx = (TextView) findViewById(R.id.report_gsbx);
						Tgsbx.setText("         宫缩波形: " + temp);
					}
				}
				temp = mapresult.get("XDFD");
				if (temp != null) {
					TextView Txdfd = (TextView) findViewById(R.id.report_xdfd);
					Txdfd.setText("相对幅度: " + temp + " %");
				}
				temp = mapresult.get("CXSJ");
				if (temp != null) {
					TextView Tcxsj = (TextView) findViewById(R.id.report_cxsj);
					Tcxsj.setText("持续时间: " + temp + " 秒");
				}
				temp = mapresult.get("JGSJ");
				if (temp != null) {
					TextView Tjgsj = (TextView) findViewById(R.id.report_sjjg);
					Tjgsj.setText("时间间隔: " + temp + " 秒");
				}
				temp = mapresult.get("ZCGS");
				if (temp != null) {
					TextView Tzcgs = (TextView) findViewById(R.id.report_zcgs);
					Tzcgs.setText("正常宫缩: " + temp + "次");
				}
				temp = mapresult.get("GQGS");
				if (temp != null) {
					TextView Tgqgs = (TextView) findViewById(R.id.report_gqgs);
					Tgqgs.setText("过强宫缩: " + temp + "次");
				}
				temp = mapresult.get("GRGS");
				if (temp != null) {
					TextView Tgrgs = (TextView) findViewById(R.id.report_grgs);
					Tgrgs.setText("过弱宫缩: " + temp + "次");
				}
				
				// Same format rule as STARTTIME, but the full date and time are kept on one line.
				temp = mapresult.get("ANSWERTIME");
				if (temp != null) {
					temp = temp.replace("T", " ");
					temp = temp.substring(0, temp.indexOf("+"));
					hftime.setText("回复时间：" + temp);
				}
				
				temp = mapresult.get("SCORETEXT");// 评分
				if (temp != null) {
					// 分解数据
					String stemp[] = temp.split(";");
					String sstemp[] = stemp[0].split(",");

					TextView textview = (TextView) findViewById(R.id.report_jxtabinfo);
					textview.setText(sstemp[0]);

					textview = (TextView) findViewById(R.id.report_jxtabscore);
					textview.setText(sstemp[1]);
					score += Integer.valueOf(sstemp[1]);

					sstemp = stemp[1].split(",");
					textview = (TextView) findViewById(R.id.report_xbytabinfo);
					textview.setText(sstemp[0]);

					textview = (TextView) findViewById(R.id.report_xbytabscore);
					textview.setText(sstemp[1]);
					score += Integer.valueOf(sstemp[1]);

					sstemp = stemp[2].split(",");
					textview = (TextView) findViewById(R.id.report_tdtabinfo);
					textview.setText(sstemp[0]);

					textview = (TextView) findViewById(R.id.report_tdtabscore);
					textview.setText(sstemp[1]);
					score += Integer.valueOf(sstemp[1]);

					sstemp = stemp[3].split(",");
					textview = (TextView) findViewById(R.id.report_jstabinfo);
					textview.setText(sstemp[0]);

					textview = (TextView) findViewById(R.id.reportjstabscore);
					textview.setText(sstemp[1]);
					score += Integer.valueOf(sstemp[1]);

					// The fifth section may have several info parts; all but the last are joined
					// with leading spaces, so "e,f,0" shows " e f" with score 0.
					sstemp = stemp[4].split(",");
					textview = (TextView) findViewById(R.id.report_jianstabinfo);
					temp = "";
					for (int i = 0; i < sstemp.length - 1; i++) {
						temp += " " + sstemp[i];
					}
					textview.setText(temp);

					textview = (TextView) findViewById(R.id.report_jianstabscore);
					textview.setText(sstemp[sstemp.length - 1]);
					score += Integer.valueOf(sstemp[sstemp.length - 1]);
					textview = (TextView) findViewById(R.id.report_ctgscore);
					textview.setText(score + "分");
				}

				base64Fhr = mapresult.get("FHR");
				base64Fm = mapresult.get("FM");
				base64Toco = mapresult.get("TOCO");
				// 显示曲线
				if (base64Fhr != null) {
					byte[] byteFhr = Base64.decode(base64Fhr, Base64.DEFAULT);
					byte[] byteFm = Base64.decode(base64Fm, Base64.DEFAULT);
					byte[] byteToco = Base64.decode(base64Toco, Base64.DEFAULT);
					showEcgChart(byteFhr, byteFm, byteToco, monitorTime);
				}

				// 补图
				String TXBSLINE = mapresult.get("TXBSLINE"); // 基线
				// Baseline segments, graph events and contraction markers go onto the chart
				// independently; each is skipped when absent or the literal "null".
				if (TXBSLINE != null) {
					if (!TXBSLINE.equals("null")) {
						myTrendView.setSegments(TXBSLINE);
					}
				}

				String TXRESULT = mapresult.get("TXRESULT"); // 图形结果
				if (TXRESULT != null) {
					if (!TXRESULT.equals("null")) {
						myTrendView.setEvents(TXRESULT);
					}
				}

				String GSRESULT = mapresult.get("GSRESULT");
				if (GSRESULT != null) {
					if (!GSRESULT.equals("null")) {
						myTrendView.setMarkers(GSRESULT);
					}
				}
			}
				break;
			// request timed out
			case 10005: {
				MyTool.dismissProgress();
				// A new dialog is built for each timeout message; the text and button label are
				// set after show().
				MyTipDialog mytip = new MyTipDialog(MyAnylyReport.this);
				mytip.show();
				mytip.showMessage("操作超时，请重新操作！！");
				mytip.setSingleButtonText("Ok");
			}
				break;
			// network error
			case 10018: {
				// Shows the progress indicator only when it is not already up, so repeated
				// messages do not stack indicators.
				if (!MyTool.isProgressShowing()) {
					MyTool.showProgress(MyAnylyReport.this);
				}
			}
				break;
			}
		}

	};

	/**
	 * Renders the scrollable report layout at its current laid-out size, so it needs a completed
	 * layout; a zero width or height makes createBitmap throw IllegalArgumentException.
	 */
	private void saveReportImage() {
		LinearLayout reportlayout = (LinearLayout) findViewById(R.id.report_scrolllayer);
		Bitmap bitmap = Bitmap.createBitmap(reportlayout.getWidth(), reportlayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		reportlayout.draw(canvas);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the JPEG as close to the on-screen report as the format allows; the
		// alpha channel is dropped.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] mImageBytes = baos.toByteArray();

		// 保存图片
		String fileName = android.os.Environment.getExternalStorageDirectory() + File.separator
				+ Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
		File destFile = new File(fileName);
		if (!destFile.exists()) {
			destFile.mkdirs();
		}
		// Saving the same monitor again reuses the file name: createNewFile returns false for an
		// existing file and FileOutputStream truncates it, so the old image is replaced.
		fileName = destFile.getAbsolutePath() + "/" + monitorid + ".jpg";
		File saveFile = new File(fileName);
		try {
			saveFile.createNewFile();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				fos.write(mImageBytes);
				fos.close();
				// The scan broadcast makes the new file visible in gallery apps without waiting
				// for a full media rescan.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(saveFile);
				intent.setData(uri);
				this.context.sendBroadcast(intent);
				Toast.makeText(this.context, "报告已保存到相册，请注意查看", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				// If close() throws here, the outer catch shows the same failure toast.
				if (fos != null) {
					fos.close();
				}
				Toast.makeText(this.context, "报告保存失败，请重新操作", Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			Toast.makeText(this.context, "报告保存失败，请重新操作", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a single "monitorID" parameter with the analysisData command; uiHandler is the target
	 * passed to the client, and onCreate shows no progress indicator before the request starts.
	 */
	private void requestReport() {
		WebServiceClient wsc = new WebServiceClient();
		ArrayList<String> paramname = new ArrayList<String>();
		paramname.add("monitorID");
		ArrayList<String> paramvalue = new ArrayList<String>();
		paramvalue.add(monitorid);
		wsc.configure(MdCommands.analysisData, paramname, paramvalue, uiHandler);
		wsc.execute();
	}

	private void findview() {
		timer = (TextView) findViewById(R.id.jianhutimer);
		jl = (TextView) findViewById(R.id.report_jl);
		hospital = (TextView) findViewById(R.id.report_hospital);
		advice = (TextView) findViewById(R.id.advice);
		sign = (TextView) findViewById(R.id.sign);
		conter = (FrameLayout) findViewById(R.id.report_conter);
		// The chart gets uiHandler as well, so any messages it posts go through the same switch.
		myTrendView = new TrendChartView(conter.getContext(), uiHandler);

		name = (TextView) findViewById(R.id.report_name);
		phone = (TextView) findViewById(R.id.report_phone);
		starttime = (TextView) findViewById(R.id.start_time);
		age = (TextView) findViewById(R.id.report_age);
		yz = (TextView) findViewById(R.id.report_yz);
		timelength = (TextView) findViewById(R.id.report_timelength);
		hftime = (TextView) findViewById(R.id.hftime);
		// Back closes the activity; save captures the report as currently shown, even if data has
		// not arrived yet.
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveReportImage();
			}
		});
	}

	/**
	 * Call at most once per chart: addView throws IllegalStateException when the view already has
	 * a parent.
	 */
	public void showEcgChart(byte[] byteFhr, byte[] byteFm, byte[] byteToco, String monitorTime) {
		myTrendView.setDuration(5);
		myTrendView.setData(byteFhr, byteFm, byteToco, monitorTime);
		conter.addView(myTrendView);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it precedes the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 保持常亮屏幕
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Views in findview and the handler resolve only against this layout, so their IDs must
		// exist in it.
		setContentView(R.layout.xml_reportnew);
		context = this;

		Intent intent = getIntent();
		monitorid = intent.getStringExtra("monitorid");
		// Without an ID the activity stays open on the bare layout: findview and requestReport are
		// skipped, so the view fields stay null.
		if (monitorid == null || monitorid.isEmpty()) {
			Toast.makeText(context, "未获取监护信息", Toast.LENGTH_SHORT).show();
			return;
		}

		findview();
		requestReport();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}
}
