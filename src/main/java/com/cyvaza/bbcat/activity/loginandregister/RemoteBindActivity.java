/*
 * Lets the user link their account to another person's phone number and shows whether such a link
 * exists. On start it asks the server for the current binding and shows layout_bind when one
 * exists, or layout_unbind when there is none or the request fails. Binding posts the entered
 * phone number, then sends a chat text carrying the returned rid so the other side can accept.
 * Unbinding posts status 0 for the stored rid, then tells the peer and FragmentBracelet. The
 * peer's replies arrive through EventBus as RemoteEvent and trigger a fresh query; registration in
 * initBusiness is matched by the unregister in onDestroy.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.BindPhoneVo;
import com.cyvaza.bbcat.bean.BindUserInfoVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.fragment.FragmentBracelet;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RemoteBindActivity extends SimpleActivity {
	@Override
	public int setLayoutResID() {
		return R.layout.activity_bind_remote;
	}
	
	@ViewInject(R.id.phone_et)
	private EditText phone_et;
	@ViewInject(R.id.btn_bind)
	private TextView btn_bind;
	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.iv_head2)
	private ImageView iv_head2;
	@ViewInject(R.id.iv_head3)
	private ImageView iv_head3;
	@ViewInject(R.id.iv_head4)
	private ImageView iv_head4;
	@ViewInject(R.id.layout_bind)
	private LinearLayout layout_bind;
	@ViewInject(R.id.layout_unbind)
	private LinearLayout layout_unbind;
	
	/**
	 * Preferences store that supplies the user's own avatar and nickname; it stays null until
	 * initBusiness runs, so every request callback depends on that having happened first.
	 */
	SpUtil sp=null;
	@Override
	public void initBusiness() {
		sp=new SpUtil(activity, "sp_bbcat");
		
		
		new TitleBar(activity).setTitle("绑定TA手机").back();
		// Must be registered before any peer reply can arrive, or onEventMainThread never fires.
		EventBus.getDefault().register(this);
		getBindingUser();
	}
	
	@OnClick(R.id.btn_bind)
	void bind(View v){
		// Only the length is checked: an empty field or 10 characters shows the toast, and any
		// 11-character text, digits or not, is posted.
		if(StringUtils.isNotEmpty(phone_et.getText().toString())&&phone_et.getText().toString().length()==11){
			bindingRelationship(phone_et.getText().toString());
		}else{
			activity.toast("请正确输入手机号");
		}
	}
	
	
	@OnClick(R.id.btn_unbind)
	void unbind(View v){
		// Unbinding runs only after the positive button; the negative button just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("确认解除绑定?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
				 unbindingRelationship();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 已经绑定的用户信息
	 */
	BindUserInfoVo bindUserInfo;
	
	/**
	 * 获取绑定用户信息
	 */
	private void getBindingUser(){
		// Each showDialog here is closed by dismissDialog in both callbacks, so the progress
		// dialog never outlives the request.
		showDialog();
		PostParams params=new PostParams();
		PostParams url=SimpleUtils.buildUrl(activity, params);
		HttpUtils.postJSONObject(activity, "http://server.example/api/remote/remoteUserList", url, new RespJSONObjectListener(RemoteBindActivity.this.activity) {
			@Override
			public void doFailed() {
				dismissDialog();
				activity.toast("获取绑定关系失败");
				
				// A failed request is shown the same way as a reply with no binding: the user's
				// own avatar in the unbound layout.
				Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(sp.getStringValue("bbcat_avatar")))
				.into(iv_head);
				
				layout_bind.setVisibility(View.GONE);
				layout_unbind.setVisibility(View.VISIBLE);
			}
			@Override
			public void getResp(JSONObject response) {
				dismissDialog();
				RespVo respVo=GsonTools.getVo(response.toString(), RespVo.class);
				// A success reply means a binding exists. bindUserInfo is filled here and later
				// read by unbindingRelationship for the rid and the peer's mobile, so unbinding
				// relies on this branch having run.
				if(respVo.isSuccess()){
					layout_bind.setVisibility(View.VISIBLE);
					layout_unbind.setVisibility(View.GONE);
					
					bindUserInfo=respVo.getData(activity, response ,BindUserInfoVo.class);
					
					Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(sp.getStringValue("bbcat_avatar")))
					.into(iv_head3);
					
					// iv_head3 shows the user's own avatar and iv_head4 shows the bound peer's
					// avatar, under the peer's nickname.
					Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(bindUserInfo.getBind_userinfo().getAvatar()))
					.into(iv_head4);
					
					tv_tip.setText("成功绑定 @"+bindUserInfo.getBind_userinfo().getNickname());
				}else{
					layout_bind.setVisibility(View.GONE);
					layout_unbind.setVisibility(View.VISIBLE);
					
					Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(sp.getStringValue("bbcat_avatar")))
					.into(iv_head);
				}
			}
		});
	}
	
	
	/**
	 * 绑定关系
	 */
	private void bindingRelationship(final String phone){
		showDialog();
		PostParams params=new PostParams();
		// The phone number is the only parameter; SimpleUtils.buildUrl turns it into the posted
		// request.
		params.put("phone", phone);
		PostParams url=SimpleUtils.buildUrl(activity, params);
		HttpUtils.postJSONObject(activity, "http://server.example/api/Remote/remoteUser", url, new RespJSONObjectListener(RemoteBindActivity.this.activity) {
			@Override
			public void doFailed() {
				dismissDialog();
				activity.toast("绑定失败");
			}
			@Override
			public void getResp(JSONObject response) {
				dismissDialog();
				RespVo respVo=GsonTools.getVo(response.toString(), RespVo.class);
				if(respVo.isSuccess()){
					// The reply carries the peer's avatar, rid and uuid. The first 11 characters
					// of uuid are used as the chat recipient, and substring throws if uuid is
					// shorter than that.
					BindPhoneVo bindPhoneVo=respVo.getData(activity, response,BindPhoneVo.class);
					
					Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(bindPhoneVo.getAvatar()))
					.into(iv_head2);
					
					// With rid "42" and nickname "Ann", the text sent is
					// remoteShareJson:{"type":"1","data":{"rid":"42","nickname":"Ann"}}. The
					// values are joined in as they stand, and type 1 marks a binding request.
					sendTextMessage("remoteShareJson:{\"type\":\"1\",\"data\":{\"rid\":\""+bindPhoneVo.getRid()+"\",\"nickname\":\""+sp.getStringValue("bbcat_nickname")+"\"}}", bindPhoneVo.getUuid().substring(0, 11));
				}else{
					activity.toast(respVo.getMessage());
				}
			}
		});
	}
	
	
	
	/**
	 * 解除绑定
	 */
	private void unbindingRelationship(){
		showDialog();
		PostParams params=new PostParams();
		// Status "0" together with the bound rid asks the server to end that binding.
		params.put("status", "0");
		params.put("rid", bindUserInfo.getRid());
		PostParams url=SimpleUtils.buildUrl(activity, params);
		HttpUtils.postJSONObject(activity, "http://server.example/api/remote/remoteStatus", url, new RespJSONObjectListener(RemoteBindActivity.this.activity) {
			@Override
			public void doFailed() {
				dismissDialog();
				activity.toast("解除绑定失败");
			}
			@Override
			public void getResp(JSONObject response) {
				dismissDialog();
				RespVo respVo=GsonTools.getVo(response.toString(), RespVo.class);
				if(respVo.isSuccess()){
					layout_bind.setVisibility(View.GONE);
					layout_unbind.setVisibility(View.VISIBLE);
					
					Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(sp.getStringValue("bbcat_avatar")))
					.into(iv_head);
					
					
					// Type "6" is the same code that onEventMainThread treats as the peer ending
					// the binding, so both sides share one meaning. It is sent quietly because the
					// local result was already shown.
					sendTextMessage2("remoteShareJson:{\"type\":\"6\",\"data\":\"\"}", bindUserInfo.getBind_userinfo().getMobile());
					//发通知
					FragmentBracelet.RemoteDataEvent remoteEvent=new FragmentBracelet.RemoteDataEvent();
					remoteEvent.setType("6");
					// Lets FragmentBracelet react to the unbinding without a reference to this
					// activity.
					EventBus.getDefault().post(remoteEvent);
				}else{
					activity.toast(respVo.getMessage());
				}
			}
		});
	}
	
	
	//发送消息，不提示发送结果
	protected void sendTextMessage2(String content,String mobile) {
		// Every callback is empty, so a failed delivery goes unreported.
		EMMessage message = EMMessage.createTxtSendMessage(content, mobile);
		EMChatManager.getInstance().sendMessage(message,new EMCallBack() {
			@Override
			public void onSuccess() {
				// The result is not shown.
			}
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}
	
	
	protected void sendTextMessage(String content,String mobile) {
		EMMessage message = EMMessage.createTxtSendMessage(content, mobile);
		EMChatManager.getInstance().sendMessage(message,new EMCallBack() {
			@Override
			public void onSuccess() {
				// The chat SDK calls back on its own thread, so the toast is shown on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "请求成功，等待对方同意", Toast.LENGTH_SHORT).show();
					}
				});
			}
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			@Override
			public void onError(int arg0, String arg1) {
				// Like onSuccess, this shows its toast through runOnUiThread because the SDK calls
				// back off the main thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "请求失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	
	/**
	 * EventBus calls this on the main thread because of its onEventMainThread name. Type "6"
	 * re-queries so the layout falls back to unbound. Otherwise isAuthorize "0" only shows a
	 * refusal and "1" re-queries to show the new binding; any other value, null included, does
	 * nothing.
	 */
	public void onEventMainThread(RemoteEvent remoteEvent){
		if("6".equals(remoteEvent.type)){
			getBindingUser();
			activity.toast("对方解除绑定");
		}else{
			if("0".equals(remoteEvent.getIsAuthorize())){
				activity.toast("对方不同意");
			}else if("1".equals(remoteEvent.getIsAuthorize())){
				getBindingUser();
			}
		}
	}
	
	
	/**
	 * Carries the peer's reply; type and isAuthorize are plain strings compared against literals,
	 * so "6" and 6 are not the same.
	 */
	public static class RemoteEvent{
		private String isAuthorize;
		private String type;
		
		
		public String getIsAuthorize() {
			return isAuthorize;
		}
		public void setIsAuthorize(String isAuthorize) {
			this.isAuthorize = isAuthorize;
		}
		
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in initBusiness, so a destroyed activity gets no more events.
		EventBus.getDefault().unregister(this);
	}
	
}
