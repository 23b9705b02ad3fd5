/*
 * Shows an analysis result dialog: onCreate inflates the layout and bindViews caches its views,
 * after which callers fill the result fields through the setters. setScore sums a packed score
 * string into the total field, setScoreColor tints that total, resizeWindow sizes the window from
 * MyTool.getVolume(), and the positive button dismisses the dialog through onClick.
 */
package com.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.maodu.R;
import com.evbebex.MyTool;

/**
 * Setters work only after show() has run onCreate, since the views are null before that.
 * messageLayer, buttonLayer and positiveButton belong to each instance and point at its own
 * views.
 */
public class AnalysisDialog extends Dialog implements View.OnClickListener {

	private ScrollView messageLayer;
	private LinearLayout buttonLayer;
	private Button positiveButton;
	private TextView messageText;
	private TextView jxText, xbyText, bmxjsText, jsText, jiansText, zcgsText, gsbxText, gqgsText, grgsText, jlText, ctgscoreText;
	private TextView tdText;

	public AnalysisDialog(Context context) {
		super(context);
		// Requesting no title must happen before any content is set, which is why it sits in the
		// constructor and not in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Every lookup searches the inflated content, so this has to run after setContentView; the
	 * dialog itself receives the positive button's clicks.
	 */
	private void bindViews() {
		jxText = (TextView) findViewById(R.id.anylydialog_jx);
		xbyText = (TextView) findViewById(R.id.anylydialog_xby);
		tdText = (TextView) findViewById(R.id.anylydialog_td);
		bmxjsText = (TextView) findViewById(R.id.anylydialog_bmxjs);
		jsText = (TextView) findViewById(R.id.anylydialog_js);
		jiansText = (TextView) findViewById(R.id.anylydialog_jians);
		zcgsText = (TextView) findViewById(R.id.anylydialog_zcgs);
		gsbxText = (TextView) findViewById(R.id.anylydialog_gsbx);
		gqgsText = (TextView) findViewById(R.id.anylydialog_gqgs);
		grgsText = (TextView) findViewById(R.id.anylydialog_grgs);
		jlText = (TextView) findViewById(R.id.anylydialog_jl);
		ctgscoreText = (TextView) findViewById(R.id.anylydialog_ctgscore);

		messageText = (TextView) findViewById(R.id.anly_message);
		messageLayer = (ScrollView) findViewById(R.id.myanylydialog_messagelayer);
		buttonLayer = (LinearLayout) findViewById(R.id.myanylydialog_btnlayer);
		positiveButton = (Button) findViewById(R.id.myanylydialog_positivebtn);
		positiveButton.setOnClickListener(this);

	}

	public void resizeWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// The int cast truncates toward zero; a factor of 2 gives an 800 by 600 window, and the
		// size only takes effect through setAttributes below.
		params.width = (int) (MyTool.getVolume() * 400);
		params.height = (int) (MyTool.getVolume() * 300);
		window.setAttributes(params);
	}

	public void setMessage(String message) {
		messageLayer.setVisibility(View.GONE);
		messageText.setText(message);
	}

	public void clearFields() {
		// Blanks the twelve result fields; messageText is left as it is.
		for (TextView text : new TextView[] { jxText, xbyText, tdText, bmxjsText, jsText, jiansText, zcgsText, gsbxText, gqgsText, grgsText, jlText, ctgscoreText }) {
			text.setText("");
		}
	}

	public void setJl(String jl) {
		jlText.setText(jl);
	}

	public void setJs(String js) {
		jsText.setText(js);
	}

	public void setZcgs(String zcgs) {
		zcgsText.setText(zcgs);
	}

	public void setGqgs(String gqgs) {
		gqgsText.setText(gqgs);
	}

	public void setJx(String jx) {
		jxText.setText(jx);
	}

	public void setXby(String xby) {
		xbyText.setText(xby);
	}

	public void setBmxjs(String bmxjs) {
		bmxjsText.setText(bmxjs);
	}

	public void setGsbx(String gsbx) {
		// Only the literal text "null" becomes "---"; a null reference throws NullPointerException
		// at equals.
		if (gsbx.equals("null")) {
			gsbx = "---";
		}
		gsbxText.setText(gsbx);
	}

	public void setJians(String jians) {
		jiansText.setText(jians);
	}

	public void setGrgs(String grgs) {
		grgsText.setText(grgs);
	}

	// msg holds ';'-separated "value,score" items; the total of the scores is shown
	public void setScore(String msg) {
		// The -1 limit keeps trailing empty items so positions stay fixed; fewer than five items,
		// or one of the first four without a comma, throws ArrayIndexOutOfBoundsException, and a
		// non-numeric score throws NumberFormatException.
		String[] split = msg.split(";", -1);
		int score = 0;
		String[] split1 = split[0].split(",", -1);
		if (!split1[1].equals("null")) {
			score += Integer.valueOf(split1[1]);
		}
		String[] split2 = split[1].split(",", -1);
		if (!split2[1].equals("null")) {
			score += Integer.valueOf(split2[1]);
		}
		String[] split3 = split[2].split(",", -1);
		if (!split3[1].equals("null")) {
			score += Integer.valueOf(split3[1]);
			// The third item also fills the td field, but only when its score is present: "无胎动" is
			// shown as "0", any other value as it is.
			if (split3[0].equals("无胎动")) {
				tdText.setText("0");
			} else {
				tdText.setText(split3[0]);
			}
		}
		String[] split4 = split[3].split(",", -1);
		if (!split4[1].equals("null")) {
			score += Integer.valueOf(split4[1]);
		}
		// The fifth item takes its score from its last comma-separated part, so any number of
		// parts may precede it: "a,2;b,1;5,2;c,null;d,e,1" sums 2+1+2+0+1 to 6, shows "6分" and
		// sets td to "5".
		String[] split5 = split[4].split(",", -1);
		if (!split5[split5.length - 1].equals("null")) {
			score += Integer.valueOf(split5[split5.length - 1]);
		}
		ctgscoreText.setText(score + "分");
	}

	public void setScoreColor(String cs) {
		int color = 0;
		// Each line overwrites color only on an exact match, and the five strings differ, so at
		// most one applies; with no match color stays 0, which as ARGB is fully transparent.
		color = cs.equals("#\u7ea2") ? Color.RED : color;
		color = cs.equals("#\u7eff") ? Color.GREEN : color;
		color = cs.equals("#\u84dd") ? Color.BLUE : color;
		color = cs.equals("#\u9ec4") ? Color.YELLOW : color;
		color = cs.equals("#\u6a59") ? Color.rgb(255, 165, 0) : color;
		ctgscoreText.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.myanylydialog_positivebtn) {
			dismiss();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null parent means the root's layout parameters from the XML are not applied.
		View view = getLayoutInflater().inflate(R.layout.xml_myanylydialog, null);
		setContentView(view);
		bindViews();
	}

}
