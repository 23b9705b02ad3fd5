/*
 * Shares a device with another user by phone number. The share button checks the number with
 * Utils.isMobile, opens the dialog and sends the phone and device serial through ShareCamera; on
 * success the screen finishes. The address-book button starts AddressBookActivity for a result,
 * and the returned number is copied into the input. GetShareList separately makes a blocking form
 * POST for the first page of shares and reads friendId from the reply.
 */
package com.cyvaza.bbcat.ezopen.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.TitleBar;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanShareActivity extends SimpleActivity {
	@ViewInject(R.id.share_btn)
	private TextView share_btn;
	@ViewInject(R.id.edt_phone_num)
	private EditText edt_phone_num;
	@ViewInject(R.id.share_list)
	private TextView share_list;
	private String deviceSerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return  R.layout.activity_scan_share;
	}

	@Override
	public void initBusiness() {
		new TitleBar(activity).setTitle("分享").back();
		deviceSerial = (String) getVo("0");
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An invalid number stops here before the dialog opens, so no dialog is left
				// showing without a request.
				if(!Utils.isMobile(edt_phone_num.getText().toString())){
					Toast.makeText(ScanShareActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				showDialog();
				ShareCamera();
			}
		});
		share_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intentResult = new Intent(ScanShareActivity.this, AddressBookActivity.class);
				startActivityForResult(intentResult, 100);
			}
		});
	}

	/**
	 * The dialog opened by the click handler is dismissed in both response paths. A non-success
	 * reply keeps the screen open and shows the server message, so the number can be corrected.
	 */
	public void ShareCamera() {
		final PostParams params = new PostParams();
		params.put("phone", edt_phone_num.getText().toString());
		params.put("dev", deviceSerial);
		HttpUtils.postJSONObject(activity, "https://v2.app-server.example/api/yingshi/bindshare", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
			@Override
			public void getResp(JSONObject jsonObject) {
				dismissDialog();
				RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
				if (respVo.isSuccess()) {
					Toast.makeText(ScanShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ScanShareActivity.this, respVo.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void doFailed() {
				dismissDialog();
				toast("查询失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 with result code 200 is handled; any other result leaves the input
		// unchanged. Spaces are stripped, so "12 34 56" becomes "123456", and the user still
		// presses share to validate and send it.
		if (requestCode == 100 && resultCode == 200) {
			String num = data.getStringExtra("num");
			num = num.replaceAll(" ", "");
			edt_phone_num.setText(num);
		}
	}

	public void GetShareList() {
		// execute() blocks until the reply arrives, so this method has to be called off the main
		// thread.
		OkHttpClient mOkHttpClient = new OkHttpClient();
		// The form carries the app's access token and asks for page 0 with up to five entries.
		FormBody formBody = new FormBody.Builder()
				.add("accessToken", BbcatApp.getInstance().getAccToken())
				.add("pageStart", "0")
				.add("pageSize", "5")
				.build();
		Request request = new Request.Builder()
				.url(HostSetting.rewrite("https://open.ys7.com/api/lapp/share/list"))
				.post(formBody)
				.build();


		try {
			Response response = mOkHttpClient.newCall(request).execute();
			// A non-2xx reply is closed and thrown as an IOException, which the catch below only
			// prints.
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Unexpected code " + response);
			}
			String result = response.body().string();
			JSONObject jsonObject = new JSONObject(result);
			// friendId is read only when both data and friendId are present, so a reply lacking
			// either passes without error; the value read is not stored.
			if (jsonObject.has("data")) {
				JSONObject data = jsonObject.getJSONObject("data");
				if (data.has("friendId")) {
					data.getString("friendId");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
