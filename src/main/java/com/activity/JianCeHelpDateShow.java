/*
 * Shows either one help page or an interactive curve viewer, chosen by the integer "INDEX" extra
 * of the starting intent. For index 4, initViews loads three comma-separated asset files into
 * per-curve lists, registers them in allLists, and lets the previous/next buttons choose which
 * list HelpLineView draws. The handler is passed to the view with each list and turns message 3005
 * into a value and a mm:ss time on screen. Any other index builds an HTML text whose img tags
 * carry drawable resource ids, which imageGetter turns into drawables. Index 0 normal, 1 shuixing,
 * 2 queyang is shared by allLists, line_res_ids, currentIndex and the handler's arg1 switch.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.maodu.R;
import com.view.HelpLineView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class JianCeHelpDateShow extends Activity {

	private ImageView backButton;
	/**
	 * Selected curve, kept within 0..2 by both click listeners; it indexes allLists and
	 * line_res_ids together.
	 */
	private int currentIndex = 0;
	private TextView dataText;
	private TextView timeText;
	private HelpLineView helpLineView;
	private ImageView nextButton;
	private ImageView previousButton;
	private TextView indexText;
	private TextView lineInfoText;
	/**
	 * Description strings in curve order, so entry i must describe allLists entry i.
	 */
	private int[] line_res_ids = { R.string.zhengchangquxian,
			R.string.shuixingquxian, R.string.quyangquxian };

	private List<Integer> normalList = new ArrayList<Integer>();
	private List<Integer> queyangList = new ArrayList<Integer>();
	private List<Integer> shuixingList = new ArrayList<Integer>();

	/**
	 * Filled once in initViews in normal, shuixing, queyang order; its index is what currentIndex
	 * selects.
	 */
	private List<List<Integer>> allLists = new ArrayList<List<Integer>>();

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity, where
	 * the TextViews may be updated.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 3005:

				// obj holds a 1-based moment into the curve list, and arg1 selects the list.
				Integer moment = (Integer) msg.obj;
				// Moment 0 is read as 1, so the lookup below uses index 0 instead of -1.
				if (moment == 0) {
					moment += 1;
				}
				// An arg1 outside 0..2 matches no case and shows 0.
				int data = 0;
				// arg1 is the curve index: 0 normal, 1 shuixing, 2 queyang
				switch (msg.arg1) {
				case 0:
					data = normalList.get(moment - 1);
					break;
				case 1:
					data = shuixingList.get(moment - 1);
					break;
				case 2:
					data = queyangList.get(moment - 1);
					break;
				}
				dataText.setText("" + data);

				// Splits the moment into minutes and seconds, each padded to two digits: 75 gives
				// extra 1, rest 15, "01:15"; 6000 gives "100:00", because padding only adds digits
				// and never cuts them.
				int extra = moment / 60;
				int rest = moment % 60;
				String timeStr = null;
				String restStr = (rest < 10) ? "" + "0" + rest : "" + rest;
				String extraStr = (extra < 10) ? "" + "0" + extra : "" + extra;
				timeStr = extraStr + ":" + restStr;
				timeText.setText(timeStr);

				break;
			}

		}
	};

	private View.OnClickListener previousListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Steps back and then clamps, so a press at curve 0 stays at 0 and redraws the same
			// curve.
			currentIndex--;
			nextButton.setVisibility(View.VISIBLE);
			if (currentIndex >= 2) {
				currentIndex = 2;
			} else if (currentIndex <= 0) {
				currentIndex = 0;

			}
			// The visible counter is 1-based, so currentIndex 2 shows "3".
			int tempIndex = currentIndex + 1;
			indexText.setText("" + tempIndex);

			lineInfoText.setText(Html.fromHtml(getString(line_res_ids[currentIndex])));
			// Sends the chosen list and the handler to the view, with the same index that the
			// handler's arg1 switch uses.
			helpLineView.setLineData(allLists.get(currentIndex),
					handler, currentIndex);
		}
	};

	private View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Steps forward and then clamps, so a press at curve 2 stays at 2.
			currentIndex++;
			if (currentIndex >= 2) {
				currentIndex = 2;

			} else if (currentIndex <= 0) {
				currentIndex = 0;

			}
			int tempIndex = currentIndex + 1;
			indexText.setText("" + tempIndex);
			lineInfoText.setText(Html.fromHtml(getString(line_res_ids[currentIndex])));
			helpLineView.setLineData(allLists.get(currentIndex),
					handler, currentIndex);
		}
	};

	private void initViews() {
		this.setContentView(R.layout.xml_normalline);

		dataText = (TextView) findViewById(R.id.normalline_data);
		timeText = (TextView) findViewById(R.id.normalline_time);
		// helpLineView must be looked up before the loads below, because loading type 1 calls
		// setLineData on it.
		helpLineView = (HelpLineView) findViewById(R.id.normalline_helpview);

		// The type numbers 1, 2, 3 pick the target list inside loadDataFile. They are one higher
		// than the allLists index.
		loadDataFile("zhengchang.txt", 1);
		loadDataFile("shuixing.txt", 2);
		loadDataFile("queyang.txt", 3);

		// This add order sets the indexes used by currentIndex, line_res_ids and the handler.
		allLists.add(normalList);
		allLists.add(shuixingList);
		allLists.add(queyangList);

		indexText = (TextView) findViewById(R.id.normalline_index);
		// Starts on the first curve, matching the initial currentIndex 0.
		indexText.setText("" + 1);
		lineInfoText = (TextView) findViewById(R.id.normalline_lineinfo);
		String info = getString(line_res_ids[0]);
		lineInfoText.setText( Html.fromHtml(info));


		nextButton = (ImageView) findViewById(R.id.normalline_next);
		previousButton = (ImageView) findViewById(R.id.normalline_pro);
		previousButton.setOnClickListener(previousListener);
		nextButton.setOnClickListener(nextListener);
		backButton = (ImageView) findViewById(R.id.normalline_backbtn);
		backButton.setOnClickListener(finishListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra gives 0, which opens the first help page.
		int index = intent.getIntExtra("INDEX", 0);
		// 判断index=4时跳转为看曲线界面
		if (index == 4) {
			initViews();
		} else {
			// Every index other than 4 uses the text layout.
			showHelpItem(intent, index);
		}

	}

	private void showHelpItem(Intent intent, int index) {
		setContentView(R.layout.xml_jiancehelpdatashow);
		backButton = (ImageView) findViewById(R.id.jiancehelpdatashow_backbtn);
		backButton.setOnClickListener(finishListener);
		// An index without a case (for example 7) keeps an empty title and a null content.
		String item = "";
		String content = null;

		switch (index) {
		case 0:
			intent.putExtra("INDEX", index);
			item = "功能与特点";
			content = getString(R.string.gongneng_tedian);
			break;
		case 1:
			intent.putExtra("INDEX", index);
			item = "如何使用";
			content = getString(R.string.ruheshiyong);
			break;
		case 2:
			item = "寻找胎心方法";
			intent.putExtra("INDEX", index);
			content = getString(R.string.howfindtx);
			break;
		case 3:
			item = "常见问题";
			intent.putExtra("INDEX", index);
			content = getString(R.string.normalquestion);
			break;
		case 5:
			item = "仪器操作和使用";
			intent.putExtra("INDEX", index);
			// This page is built in code instead of a string resource so that its img tags can
			// hold R.drawable ids.
			content = getManualHtml();
			break;
		case 6:
			item = "技术参数产品规格";
			intent.putExtra("INDEX", index);
			content = getString(R.string.jisucanshuguige);
			break;
		}

		TextView itemView = (TextView) findViewById(R.id.jiancehelpdatashow_item);
		itemView.setText(item);
		TextView contents = (TextView) findViewById(R.id.jiancehelpdatashow_textcontentor);
		// imageGetter resolves each img src. No tag handler is given, so tags that Html does not
		// support are skipped.
		contents.setText(Html.fromHtml(content, imageGetter, null));

	}

	private String getManualHtml() {
		// Each img src is a drawable id joined into the text as decimal digits, which imageGetter
		// parses back into an int.
		String normalStr = "<html><strong>1.1开、关机</strong><br></br>" + "<br> &nbsp "
				+ " &nbsp 如果需要开机，按住仪器的开、关机键"
				+ "<img src='"
				+ R.drawable.kaiguan
				+ "'/>，等待仪器液晶屏开始显示，此时松开按键即可，仪器进入正常使用状态。"
				+ "</br>"
				+ "<br> &nbsp "
				+ " &nbsp 如果需要关机，也只需按住开、关机键"
				+ "<img src='"
				+ R.drawable.kaiguan
				+ "'/>，等待仪器液晶屏关闭显示，此时松开按键即可关机。"
				+ "</br>"
				+ "<br> &nbsp "
				+ " &nbsp 为防止意外操作造成开关机，仪器的开、关机键需要连续按住1秒才能实现开机和关机，短暂按开、关机键将被认为意外触碰而不响应。"
				+ "</br>"
				+ "<br> &nbsp "
				+ " &nbsp 为了延长电池使用时间，当连续一分钟没有胎心率数值且无任何按键操作时，仪器将自动关机。"
				+ "</br><br></br>"
				+ "<br> &nbsp <strong>1.2\t胎心率检测</strong> </br><br></br>"
				+ "<br> &nbsp "
				+ " &nbsp 进行胎心率检测前，先开机，调节音量至适当位置，将适量超声耦合剂均匀涂抹在探头声学面上，将超声探头对准孕妇腹部胎心位置，适当调整探头位置及探头角度，直到听到最清晰、洪亮的胎儿心跳声音。"
				+ "</br>"
				+ "<br> &nbsp  &nbsp 通常，孕周小的胎儿心脏位置在脐耻连线下1/3处，随着孕周增大位置上移，并随胎位的不同稍偏左或右。孕周增大时，由于胎儿在体内的运动，可能导致胎心位置发生大范围的移动，因此寻找准确的胎心位置应耐心操作。"
				+ "</br>"
				+ "<br> &nbsp  &nbsp 移动探头时，一定要确保探头表面与孕妇腹部之间有足够的耦合剂，如果耦合剂不足可能导致无法听到胎心音，或者听到的胎心音不清晰影响计算的准确性。"
				+ "</br>"
				+ "<br> &nbsp  &nbsp 听取胎心音时，应注意排除孕妇腹部的血流声，该声音的频率明显高于胎心音的频率。"
				+ "</br><br>"
				+ " &nbsp  &nbsp 仪器测量得到胎心率的数值以及胎心的声音，仅作为临床参考，如用户对此表示怀疑，应采取其他医疗措施予以确认。"
				+ "</br><br></br><br>" + " &nbsp <strong>1.3音量调节</strong>"
				+ "</br><br></br><br>" + " &nbsp  &nbsp "
				+ "仪器音量调节通过仪器顶部右侧的音量调节电位器来实现，顺时针旋转电位器音量将变大，逆时针旋转电位器音量将变小。"
				+ "</br><br></br><br>" + "<strong>1.4\t信号强度显示</strong>"
				+ "</br><br></br><br>"
				+ " &nbsp  &nbsp "
				+ "带液晶屏显示的仪器能自动实时连续监测胎心信号强度，并在液晶屏上实时显示和更新，"
				+ "参看图1-2，用于指导用户寻找最佳胎心位置，获取最佳信号质量。"
				+ "当信号强度强时，图1-2中信号强度符号跳动的格数越多，当信号强度显示区域长时间无显示时，表示信号强度极弱。"
				+ "</br><br></br><br>" + " &nbsp <strong>1.5电池电量检测 </strong>"
				+ "</br><br>" + " &nbsp <strong>1.5.1带液晶屏机型</strong> </br><br></br><br>"
				+ " &nbsp  &nbsp " + "带液晶屏显示的仪器自动监测电池电量，并在液晶屏上显示和更新。电池电量一共分为4档，分别为"
				+ "<img src='"
				+ R.drawable.batterfull
				+ "'/>、"
				+ "<img src='"
				+ R.drawable.batterharf
				+ "'/>、"
				+ "<img src='"
				+ R.drawable.batterlittle
				+ "'/>、"
				+ "<img src='"
				+ R.drawable.batternull
				+ "'/>。当电池电量显示为"
				+ "<img src='"
				+ R.drawable.batternull
				+ "'/>时应及时更换电池,当电池电量显示为"
				+ "<img src='"
				+ R.drawable.batternull
				+ "'/>并开始闪烁时，应立即更换电池，否则仪器可能由于电池电量低而随时自动关机。"
				+ "<br></br><br>"
				+ " &nbsp <strong>1.5.2不带液晶屏机型</strong> </br><br></br><br>"
				+ " &nbsp  &nbsp "
				+ "不带液晶屏显示的仪器也会自动监测电池电量，当电池电量低时开关机键下方的LED灯将以0.5Hz的频率闪烁，提示用户应及时更换电池。当电池电压进一步降低时，开关机键下方的LED灯将以2Hz（每秒亮两次，灭两次）的频率快速闪烁，提示用户应立即更换电池，否则仪器可能由于电池电量低而随时自动关机。"
				+ "</br><br></br><br>" + " &nbsp <strong>1.6耦合剂 </strong>"
				+ "</br><br></br><br> " + " &nbsp  &nbsp  "
				+"请使用厂家配套提供的耦合剂，或者使用合格厂商提供的耦合剂，否则可能影响仪器性能并有可能损坏仪器探头。"
				+ "</br><br></br><br>" + "  &nbsp <strong>1.7\t使用后事项 </strong>"
				+ "</br><br></br><br>" + " &nbsp  &nbsp "
				+ "每次使用完毕，请按"
				+ "<img src='"
				+ R.drawable.kaiguan
				+ "'/>键进行关机，然后用软布或纸巾将探头表面的耦合剂擦拭干净，然后妥善保存仪器。" + "</br><br>  "
				+ "如果仪器储存时间超过1个月，应将仪器电池取出，否则可能损坏仪器。"
				+ "</br><br></br><br>" + " &nbsp <strong>1.8注意事项</strong> "
				+ "</br><br></br> <br> &nbsp <strong> 警告</strong></br>"
				+ "<br></br><br> &nbsp  &nbsp 本仪器不能与高频手术设备一起使用."
				+ "在正常使用或性能评估时超声发射平面可以没入水或其它液体不超过3mm。"
				+ "</br><br></br> <br> &nbsp <strong> 警告</strong></br>"
				+ "<br></br><br> &nbsp  &nbsp 探头接触皮肤部位出现溃破或正在出血者禁用。"
				+ "</br><br></br> <br> &nbsp <strong> 警告</strong></br>"
				+ "<br></br><br> &nbsp  &nbsp 与患者接触的探头表面，可能由于生物兼容性问题造成患者的不适，若患者反映不适，则应立即停止使用。"
				+ "</br><br></br> <br> &nbsp <strong> 警告</strong> </br>"
				+ "<br></br> <br> &nbsp  &nbsp 我们建议在满足临床需要的前提下，对孕妇的超声照射时间应尽可能少。"
				+ "</br><br></br><br> &nbsp <strong>注意</strong> </br>"
				+ "<br></br><br> &nbsp  &nbsp 该仪器使用时，可能产生一定剂量的电磁辐射，有可能干扰其附近的电子设备或仪器。"
				+ "</br><br></br><br> &nbsp <strong>注意</strong> </br>"
				+ "<br></br><br> &nbsp  &nbsp "
				+ "当仪器出现任何质量或技术问题时，我们不推荐用户自行修理。用户出于修理目的需要电路图、元器件清单、内部接线图等技术资料时，可与经销商或厂家联系索取。"
				+ "</br><br></br>" + "</html>";
		return normalStr;
	}

	// Resolves <img src='...'/> values, which hold drawable resource ids
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// The source must be a decimal resource id. A non-numeric src throws
			// NumberFormatException.
			drawable = getResources().getDrawable(Integer.parseInt(source));
			// Bounds are set to the intrinsic size, because a drawable with empty bounds draws
			// nothing inline.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	private View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the activity from either layout, since both back buttons use this listener.
			finish();
		}
	};

	// type: 1 normal, 2 shuixing, 3 queyang; each line's value is the mean of columns 0 and 2
	public Boolean loadDataFile(String fileName, int type) {
		// Also stays true when the stream is null, because the assignment follows the null check
		// rather than sitting inside it.
		boolean isSuccess = false;
		String FILE_NAME = fileName;
		switch (type) {
		case 1:
			try {
				// Reads from the class loader at "/assets/<name>" rather than through
				// AssetManager.
				InputStream inStream = getClass().getResourceAsStream(
						"/assets/" + FILE_NAME);
				if (inStream != null) {
					InputStreamReader inputReader = new InputStreamReader(
							inStream);
					BufferedReader bufferReader = new BufferedReader(
							inputReader);
					String line = "";

					while ((line = bufferReader.readLine()) != null) {
						// With limit -1, trailing empty fields are kept, so "120,5," gives an
						// empty values[2], and parsing it throws NumberFormatException. That
						// exception is not caught here, and neither is a line with fewer than
						// three fields.
						String values[] = line.split(",", -1);
						// Integer mean of columns 0 and 2: "120,5,131" gives (120+131)/2 = 125,
						// and column 1 is ignored.
						int data = (Integer.valueOf(values[0]) + Integer
								.valueOf(values[2])) / 2;
						normalList.add(data);
					}
					inStream.close();
					// Only the normal list is pushed to the view while loading, so it is the curve
					// shown first.
					helpLineView.setLineData(
							normalList, handler, 0);
				}
				isSuccess = true;
			} catch (FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			}
			break;

		// Same parsing as type 1, filling queyangList, without updating the view.
		case 3:
			try {
				InputStream inStream = getClass().getResourceAsStream(
						"/assets/" + FILE_NAME);
				if (inStream != null) {
					InputStreamReader inputReader = new InputStreamReader(
							inStream);
					BufferedReader bufferReader = new BufferedReader(
							inputReader);
					String line = "";

					while ((line = bufferReader.readLine()) != null) {
						String values[] = line.split(",", -1);
						int data = (Integer.valueOf(values[0]) + Integer
								.valueOf(values[2])) / 2;
						queyangList.add(data);
					}
					inStream.close();
				}
				isSuccess = true;
			} catch (FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			}
			break;
		// Same parsing again, filling shuixingList. Case order does not matter, because the switch
		// matches on value.
		case 2:
			try {
				InputStream inStream = getClass().getResourceAsStream(
						"/assets/" + FILE_NAME);
				if (inStream != null) {
					InputStreamReader inputReader = new InputStreamReader(
							inStream);
					BufferedReader bufferReader = new BufferedReader(
							inputReader);
					String line = "";

					while ((line = bufferReader.readLine()) != null) {
						String values[] = line.split(",", -1);
						int data = (Integer.valueOf(values[0]) + Integer
								.valueOf(values[2])) / 2;
						shuixingList.add(data);
					}
					inStream.close();
				}
				isSuccess = true;
			} catch (FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			}
			break;
		// An unknown type reads nothing and still reports success.
		default:
			isSuccess = true;
			break;
		}
		return isSuccess;

	}

}
