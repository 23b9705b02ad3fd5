/*
 * Lets the user pick a hospital and one of three rental-day packages, then submits the rental to
 * the server. initBusiness loads uid and token from the "sp_bbcat" preferences and requests the
 * package list, which fills rentDaysList and the three row labels. The hospital is chosen in
 * HospitalPackageActivity and returned through onActivityResult into result and result_id. Each
 * package row toggles its pair of check images and opens a confirm dialog. Confirming posts the
 * hospital id, stored code and day count: success opens taixinyiActivity, while a failed response
 * or cancel puts every row back to its unselected image.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.NewToast;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RentDays;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CustomTimesTipDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalRentActivity extends SimpleActivity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.TextView_RentHospital)
	private TextView TextView_RentHospital;
	@ViewInject(R.id.rl_sevenDays)
	private RelativeLayout rl_sevenDays;
	@ViewInject(R.id.rl_fifteenDays)
	private RelativeLayout rl_fifteenDays;
	@ViewInject(R.id.rl_thirtyDays)
	private RelativeLayout rl_thirtyDays;
	private BbcatApp app;
	@ViewInject(R.id.rl_selectHospital)
	private RelativeLayout rl_selectHospital;
	@ViewInject(R.id.ImageView_select1)
	private ImageView ImageView_select1;
	@ViewInject(R.id.ImageView_select11)
	private ImageView ImageView_select11;

	@ViewInject(R.id.ImageView_select2)
	private ImageView ImageView_select2;
	@ViewInject(R.id.ImageView_select12)
	private ImageView ImageView_select12;

	@ViewInject(R.id.ImageView_select3)
	private ImageView ImageView_select3;
	@ViewInject(R.id.ImageView_select13)
	private ImageView ImageView_select13;
	/**
	 * Per-row toggle state for rows 1 to 3: true means the next click shows the "1x" image and
	 * hides the plain one. Each click flips it, and cancel sets all three back to true.
	 */
	private boolean changeflag1 = true;
	private boolean changeflag2 = true;
	private boolean changeflag3 = true;
	/**
	 * Display name returned by the hospital picker, written into TextView_RentHospital; stays null
	 * until a result arrives.
	 */
	private String result;
	/**
	 * Hospital id from the picker, sent as "hospital_id" when a rental is confirmed.
	 */
	private String result_id;
	private String token;
	private int uid;
	NewToast newToast = new NewToast(activity);
	private SpUtil sp;
	/**
	 * Stays null until the package request succeeds; the row click handlers refuse to proceed
	 * while it is null.
	 */
	List<RentDays> rentDaysList;
	@ViewInject(R.id.tv_1)
	private TextView tv_1;
	@ViewInject(R.id.tv_2)
	private TextView tv_2;
	@ViewInject(R.id.tv_3)
	private TextView tv_3;
	@ViewInject(R.id.textView_footer)
	private TextView textView_footer;
    @ViewInject(R.id.tv_bar_title)
	private TextView  tv_bar_title;
	private CustomTimesTipDialog custombleTipDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBusiness() {
		sp = new SpUtil(activity, "sp_bbcat");
		tv_bar_title.setText("租赁选择");
		custombleTipDialog = new CustomTimesTipDialog(activity);
		// Both stored values must be non-empty before uid is parsed; otherwise uid stays 0 and
		// token stays null.
		if (!Utils.isEmpty(sp.getStringValue("bbcat_uid"))
				&& !Utils.isEmpty(sp.getStringValue("bbcat_token"))) {
			uid = Integer.parseInt(sp.getStringValue("bbcat_uid"));
			token = sp.getStringValue("bbcat_token");
		}
		// The request starts before the row listeners are set, so a click that comes before the
		// response sees rentDaysList as null.
		getRentPackage();
		rl_selectHospital.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!com.cyvaza.bbcat.utils.Utils.NetworkAvailable(activity)){
					newToast.newToastShow("请检查网络！！");
				}else{
					startActivityForResult(new Intent(HospitalRentActivity.this,HospitalPackageActivity.class), 1);
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		rl_sevenDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!com.cyvaza.bbcat.utils.Utils.NetworkAvailable(activity)){
					newToast.newToastShow("请检查网络！！");
				}else{
					// The checks run in order: network, then whether the label still holds the
					// prompt literal (no hospital picked yet), then whether the packages have
					// loaded.
					if (TextView_RentHospital.getText()
							.equals("请选择租赁医院")) {
						newToast.newToastShow("请选择租赁医院");
					}else if (rentDaysList == null) {
						newToast.newToastShow("套餐异常，请联系管理员！");
					}else{
						// Example: on the first click changeflag1 is true, so ImageView_select11
						// is shown and ImageView_select1 hidden, and the flag becomes false; a
						// second click reverses both.
						if (changeflag1 == true) {
							ImageView_select11.setVisibility(View.VISIBLE);
							ImageView_select1.setVisibility(View.GONE);
						} else {
							ImageView_select11.setVisibility(View.GONE);
							ImageView_select1.setVisibility(View.VISIBLE);
						}
						changeflag1 = !changeflag1;
						// Row 1 maps to entry 0, row 2 to entry 1 and row 3 to entry 2; getNum()
						// becomes the day count shown and sent.
						selectRentDialog(rentDaysList.get(0).getNum().toString());
					}
				}
			}
		});
		rl_fifteenDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!com.cyvaza.bbcat.utils.Utils.NetworkAvailable(activity)){
					newToast.newToastShow("请检查网络！！");
				}else{
					if (TextView_RentHospital.getText().toString()
							.equals("请选择租赁医院")) {
						newToast.newToastShow("请选择租赁医院");
					}else if (rentDaysList == null) {
						newToast.newToastShow("套餐异常，请联系管理员！");
					}else{
						if (changeflag2 == true) {
							ImageView_select12.setVisibility(View.VISIBLE);
							ImageView_select2.setVisibility(View.GONE);
						} else {
							ImageView_select2.setVisibility(View.VISIBLE);
							ImageView_select12.setVisibility(View.GONE);
						}
						changeflag2 = !changeflag2;
						selectRentDialog(rentDaysList.get(1).getNum().toString());
					}
				}
			}
		});
		rl_thirtyDays.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!com.cyvaza.bbcat.utils.Utils.NetworkAvailable(activity)){
					newToast.newToastShow("请检查网络！！");
				}else{
					if (TextView_RentHospital.getText().toString()
							.equals("请选择租赁医院")) {
						newToast.newToastShow("请选择租赁医院");
					}else if (rentDaysList == null) {
						newToast.newToastShow("套餐异常，请联系管理员！");
					}else{
						if (changeflag3 == true) {
							ImageView_select13.setVisibility(View.VISIBLE);
							ImageView_select3.setVisibility(View.GONE);
						} else {
							ImageView_select3.setVisibility(View.VISIBLE);
							ImageView_select13.setVisibility(View.GONE);
						}
						selectRentDialog(rentDaysList.get(2).getNum().toString());
						changeflag3 = !changeflag3;
					}
				}
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 1 is handled, and it expects data with "result" and
		// "result_id" extras.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case 1:
					result = data.getExtras().getString("result");
					result_id = data.getExtras().getString("result_id");
					// Replacing the prompt text is what lets the row click handlers pass the
					// hospital check.
					TextView_RentHospital.setText(result);
					TextView_RentHospital.setTextColor(Color.BLUE);
					break;
			}
		}
	}
	//获取套餐
	public void getRentPackage(){
		PostParams postParams = new PostParams();
		postParams.put("uid", sp.getStringValue("bbcat_uid"));
		postParams.put("token", sp.getStringValue("bbcat_token"));
		HttpUtils.postJSONObject(activity, "https://v2.rental-service.example/api/babyheart/rent",SimpleUtils.buildUrl(activity, postParams),
				new RespJSONObjectListener(activity) {

					@Override
					public void getResp(JSONObject respObj) {
						dismissDialog();
						RespVo vo = GsonTools.getVo(respObj.toString(), RespVo.class);
						if(vo.isSuccess()){
							try {
								rentDaysList = GsonTools.getList(respObj.getJSONObject("data").getJSONArray("days"),RentDays.class);
								tv_1.setText(rentDaysList.get(0).getName());
								tv_2.setText(rentDaysList.get(1).getName());
								tv_3.setText(rentDaysList.get(2).getName());
								textView_footer.setText(respObj.getJSONObject("data").getString("message"));
							} catch (JSONException e) {
								activity.toast(vo.getMessage());
							}
						}else{
							newToast.newToastShow("套餐异常，请联系管理员！");
						}
					}

					@Override
					public void doFailed() {
						dismissDialog();
					}
				});
	}
	/**
	 * Does nothing while the dialog is already showing, so a second row click at that moment still
	 * toggles that row's images but opens no new dialog. Each call installs a fresh listener that
	 * captures strDay.
	 */
	public void selectRentDialog(final String strDay){
        if (!custombleTipDialog.isShowing()) {
            custombleTipDialog.ShowMessage("确定您的套餐是"+strDay+"天吗？");
            custombleTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
                @Override
                public void commitclick() {
                	// Builds the rental request from the stored uid, token and "taixinyi_code"
                	// values, plus result_id and the chosen day count.
                	PostParams postParams = new PostParams();
					postParams.put("uid", sp.getStringValue("bbcat_uid"));
					postParams.put("token", sp.getStringValue("bbcat_token"));
					postParams.put("hospital_id",result_id);
					postParams.put("code", sp.getStringValue("taixinyi_code"));
					postParams.put("days",strDay);
					String hsp = sp.getStringValue("bbcat_uid");
					String str = sp.getStringValue("bbcat_token");
					HttpUtils.postJSONObject(activity, "http://v2.rental-service.example/api/babyheart/rentExpire",SimpleUtils.buildUrl(activity, postParams),
							new RespJSONObjectListener(activity) {
								
								@Override
								public void getResp(JSONObject respObj) {
									RespVo vo = GsonTools.getVo(respObj.toString(), RespVo.class);
									if(vo.isSuccess()){
										try {
											newToast.newToastShow("租赁成功！");
											Intent intent  = new Intent(activity,taixinyiActivity.class);
											// With FLAG_ACTIVITY_CLEAR_TOP, if taixinyiActivity is
											// already on the back stack, the activities above it,
											// including this one, are finished.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}else{
										// The server message is appended in parentheses, and all
										// three rows return to their unselected images.
										newToast.newToastShow("提交失败，请联系管理员！（"+vo.getMessage()+"）");
										ImageView_select1.setVisibility(View.VISIBLE);
										ImageView_select11.setVisibility(View.GONE);
										ImageView_select2.setVisibility(View.VISIBLE);
										ImageView_select12.setVisibility(View.GONE);
										ImageView_select3.setVisibility(View.VISIBLE);
										ImageView_select13.setVisibility(View.GONE);
									}
								}

								// A network-level failure has no handling here.
								@Override
								public void doFailed() {

								}
							});
                }

                @Override
                public void cancal() {
					// Puts the rows back into their starting state: every flag true, every plain
					// image shown and every "1x" image hidden.
					changeflag1 = changeflag2 = changeflag3 = true;
					ImageView_select1.setVisibility(View.VISIBLE);
					ImageView_select11.setVisibility(View.GONE);
					ImageView_select2.setVisibility(View.VISIBLE);
					ImageView_select12.setVisibility(View.GONE);
					ImageView_select3.setVisibility(View.VISIBLE);
					ImageView_select13.setVisibility(View.GONE);
                }
            });
        }
	}
	@Override
	public int setLayoutResID() {
		return R.layout.activity_hospital_rent;
	}
}
