/*
 * Shows the details of one vaccine and lets the user pick a planned vaccination date for it.
 * initBusiness reads the record id from the launch extras, wires the date row to a date picker,
 * then calls queryData, which posts the id and fills every text view from the returned
 * VaccineDetailVo. A picked date flows through MyOnDateSetListener into modifyDate, which posts
 * the id with the new date and, on success, only updates the date labels on screen. The id field
 * is shared by both requests and must be set before either runs.
 */
package com.cyvaza.bbcat.activity.tools;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.VaccineDetailVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.Calendar;

import org.json.JSONObject;

public class VaccineDetailActivity extends SimpleActivity {

	@ViewInject(R.id.tv_month)
	private TextView tv_month;

	@ViewInject(R.id.tv_type)
	private TextView tv_type;

	@ViewInject(R.id.tv_free)
	private TextView tv_free;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_date)
	private TextView tv_date;

	@ViewInject(R.id.tv_description)
	private TextView tv_description;

	@ViewInject(R.id.tv_attention)
	private TextView tv_attention;

	@ViewInject(R.id.tv_route)
	private TextView tv_route;

	@ViewInject(R.id.tv_disease)
	private TextView tv_disease;

	@ViewInject(R.id.tv_vadate)
	private TextView tv_vadate;

	@ViewInject(R.id.ll_date)
	private LinearLayout ll_date;

	@ViewInject(R.id.iv_into)
	private ImageView iv_into;

	/**
	 * Assigned only when a queryData response reports success; the date listener hands it to
	 * modifyDate.
	 */
	VaccineDetailVo detailVo;

	/**
	 * Sent as the "id" parameter by both queryData and modifyDate.
	 */
	private String id = "";

	@Override
	public int setLayoutResID() {
		return R.layout.activity_vaccine_detail;
	}

	@Override
	public void initBusiness() {
		new TitleBar(activity).back().setBg("#FC97B6").setTitle("疫苗详情");

		// Must run before queryData below, otherwise the detail request would go out with the
		// empty default id.
		id = (String) getVo("0");

		ll_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens on today's date, not on the date currently shown in
				// tv_date.
				Calendar calendar = Calendar.getInstance();
				int mYear = calendar.get(Calendar.YEAR);
				int mMonth = calendar.get(Calendar.MONTH);
				int mDay = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog.OnDateSetListener listener = new MyOnDateSetListener();
				DatePickerDialog dateDialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, listener, mYear, mMonth, mDay);
				dateDialog.setTitle("我计划在这天接种疫苗");
				dateDialog.show();
			}
		});

		queryData();
	}

	/**
	 * Builds two strings from the picked date because DatePicker months are zero-based; for month
	 * index 4 and day 9 the server string ends "-5-9" with no zero padding, and the display string
	 * uses the year/month/day suffixes.
	 */
	class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener{

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
            String disMonth = (year + "年" + (month+1) + "月" + day + "日");
			String serMonth = (year + "-" + (month+1) + "-" + day );
			modifyDate(detailVo, serMonth, disMonth);
		}
	}

	private void queryData() {

		// Both getResp and doFailed dismiss this dialog, so it closes whether the request succeeds
		// or fails.
		showDialog();
		PostParams params = new PostParams();
		params.put("id", id);

		PostParams url = SimpleUtils.buildUrl(activity, params);

		HttpUtils.postJSONObject(activity, "http://v2.app-server.example/v3/baby/vacdetail", url, new RespJSONObjectListener(activity) {
			@Override
			public void getResp(JSONObject response) {
				dismissDialog();
				RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
				if (vo.isSuccess()) {

					// Only reached when the response reports success; every text view below reads
					// from this object.
					detailVo = vo.getData(activity, response, VaccineDetailVo.class);

					tv_title.setText(detailVo.getTitle());
					tv_free.setText(detailVo.getFree());
					// Only the exact string "收费" gets the ffb503 badge; any other value gets
					// new_red. The category badge below follows the same rule with "二类".
					if (detailVo.getFree().equals("收费")) {
						tv_free.setBackgroundResource(R.drawable.shape_corner_solid_ffb503);
					}else {
						tv_free.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
					}
					tv_type.setText(detailVo.getCategory());
					if (detailVo.getCategory().equals("二类")) {
						tv_type.setBackgroundResource(R.drawable.shape_corner_solid_ffb503);
					}else {
						tv_type.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
					}
					tv_month.setText(detailVo.getMonth_desc2());

					// The date row takes the first non-empty value in order: the user's recorded
					// vaccination date, then the plan time, then month_desc1.
					if (StringUtils.isNotEmpty(detailVo.getUser_vac_date())) {
						tv_date.setText(detailVo.getUser_vac_date());
					} else if (StringUtils.isNotEmpty(detailVo.getPlan_time())) {
						tv_date.setText(detailVo.getPlan_time());
					} else {
						tv_date.setText(detailVo.getMonth_desc1());
					}

					tv_description.setText(detailVo.getDescription());
					tv_attention.setText(detailVo.getAttention());
					tv_route.setText(detailVo.getRoute());
					tv_disease.setText(detailVo.getDisease());

					// Only a user_vac_ed of exactly "0" counts as not yet vaccinated, which shows
					// the arrow and makes the row clickable; any other value, including null,
					// locks the row.
					if ("0".equals(detailVo.getUser_vac_ed())) {
						tv_vadate.setText("计划接种时间：");
						iv_into.setVisibility(View.VISIBLE);
						ll_date.setClickable(true);
					} else {
						tv_vadate.setText("接种时间：");
						iv_into.setVisibility(View.GONE);
						ll_date.setClickable(false);
					}

				} else {
					activity.toast(vo.getMessage());
				}
			}

			@Override
			public void doFailed() {
				dismissDialog();
			}
		});
	}

	/**
	 * serMonth is what the server receives as "time"; disMonth is used only for the on-screen
	 * label after success.
	 */
	private void modifyDate(VaccineDetailVo vo, final String serMonth, final String disMonth) {
		((SimpleActivity) activity).showDialog();
		PostParams params = new PostParams();
		params.put("id", id);
		params.put("time", serMonth);

		PostParams url = SimpleUtils.buildUrl(activity, params);

		HttpUtils.postJSONObject(activity, "http://v2.app-server.example/api/baby/vacPlan", url, new RespJSONObjectListener(activity) {
			@Override
			public void getResp(JSONObject response) {
				((SimpleActivity) activity).dismissDialog();
				RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
				if (vo.isSuccess()) {
					// Updates the label in place instead of calling queryData again, so the other
					// fields keep the values from the last load.
					tv_date.setText(disMonth);
					tv_vadate.setText("计划接种时间：");
				} else {
					activity.toast(vo.getMessage());
				}
			}

			@Override
			public void doFailed() {
				((SimpleActivity) activity).dismissDialog();
				// Shown only on request failure; a server-side rejection shows the server's own
				// message instead.
				activity.toast("设置失败");
			}
		});
	}
}
