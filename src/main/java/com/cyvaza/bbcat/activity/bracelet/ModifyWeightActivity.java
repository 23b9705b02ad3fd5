/*
 * Same flow as the height screen, but for weight. initBusiness takes the current weight from key
 * "0" and the day from key "1". It scales the weight to tenths for the ruler and writes each
 * scroll position into tv_weight. Saving posts the day and that label's text as weight to the
 * body-log endpoint, with height and head left empty. The ruler is re-sized from the root layout
 * width each time window focus changes.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.HorizontalRulerView;
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONObject;

public class ModifyWeightActivity extends SimpleActivity {
	@ViewInject(R.id.layout)
	private RelativeLayout layout;
	@ViewInject(R.id.ruler_weight)
	private HorizontalRulerView ruler_weight;
	@ViewInject(R.id.tv_weight)
	private TextView tv_weight;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_cancel)
	private TextView tv_cancel;
	@ViewInject(R.id.tv_save)
	private TextView tv_save;

	String value = "";
	String date = "";
	int defaultValue = 0;

	@Override
	public void initBusiness() {
		new TitleBar(activity).setTitle("修改体重").back();

		value = (String) getVo("0");
		date = (String) getVo("1");

		tv_date.setText(date);

		// Tenths again: "12.3" becomes 123, and any third decimal is cut off by the int cast.
		defaultValue = (int) (Float.valueOf(value) * 10);

		ruler_weight.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
			@Override
			public void onScroll(int value) {
				// Shows the position as kilograms-style one-decimal text, so 123 becomes "12.3";
				// the parameter hides the field.
				tv_weight.setText(value / 10f + "");
			}
		});
		ruler_weight.setDefaultValue(defaultValue);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitWeight();
			}
		});
	}

	private void commitWeight() {
		// Zero on the ruler renders as "0.0" and is rejected with a prompt, without a request.
		if ("0.0".equals(tv_weight.getText().toString())) {
			activity.toast("请填写宝宝体重！");
			return;
		}
		showDialog();
		PostParams params = new PostParams();
		params.put("day", date);
		params.put("height", "");
		params.put("weight", tv_weight.getText().toString());
		params.put("head", "");

		// Both callbacks dismiss the dialog shown above, so it does not stay up after a failure.
		HttpUtils.postJSONObject(activity, "http://v2.server.example/api/Band/babyBodyLog",
				SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
					@Override
					public void getResp(JSONObject jobj) {
						dismissDialog();
						RespVo respVo = GsonTools.getVo(jobj.toString(), RespVo.class);
						if (respVo.isSuccess()) {
							// Only a successful reply closes the screen; an unsuccessful one shows
							// the server message and keeps the entered value.
							finish();
						} else {
							activity.toast(respVo.getMessage());
						}
					}

					@Override
					public void doFailed() {
						toast("提交资料失败");
						dismissDialog();
					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Called after layout on each focus change, when the root layout's width is known.
		ruler_weight.initView(layout.getWidth());
	}

	@Override
	public int setLayoutResID() {
		return R.layout.activity_modify_weight;
	}
}
