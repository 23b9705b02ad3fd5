/*
 * Lists the users a device is shared with and lets each share be deleted from its row. The device
 * serial arrives through getVo("0") and is posted with every request, and the add button forwards
 * it to ScanShareActivity. initBusiness wires the adapter and opens the loading dialog. Each
 * onResume then calls getShareList, which closes the dialog and refills datalist, so the list
 * reloads whenever the screen comes back. A row's delete action calls deleteDev on a new thread;
 * on success it removes the matching row and switches to the empty view when none remain.
 */
package com.cyvaza.bbcat.ezopen.scan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.ShareUserAdapter;
import com.cyvaza.bbcat.bean.CamShareUserVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.OnItemClickListener;
import com.cyvaza.bbcat.widget.ShareItemRemoveRecyclerView;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CamShareListActivity extends SimpleActivity {
	@ViewInject(R.id.item_remove_recycleview)
	private ShareItemRemoveRecyclerView item_remove_recycleview;
	@ViewInject(R.id.empty_layout)
	private RelativeLayout empty_layout;
	private String deviceSerial;
	private ShareUserAdapter shareUserAdapter;
	/**
	 * Rows for the adapter. getShareList clears and refills this same list object rather than
	 * assigning a new one, then notifies the adapter.
	 */
	private ArrayList<CamShareUserVo> datalist = new ArrayList<CamShareUserVo>();
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int setLayoutResID() {
		return R.layout.activity_cam_share_list;
	}

	@Override
	public void initBusiness() {
		// This must be set before the title bar's add button can fire, because that handler
		// forwards deviceSerial.
		deviceSerial = (String) getVo("0");
		new TitleBar(activity).setTitle("分享列表").showShare(R.drawable.add_device, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.skip(ScanShareActivity.class, deviceSerial);
			}
		}).back();
		shareUserAdapter = new ShareUserAdapter(CamShareListActivity.this, datalist);
		item_remove_recycleview.setLayoutManager(new LinearLayoutManager(CamShareListActivity.this));
		item_remove_recycleview.setAdapter(shareUserAdapter);
		item_remove_recycleview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			}
			@Override
			public void onDeleteClick(int position) {
				// The row's uid is read here so that the delete response removes that same row from
				// the adapter.
				mPosition = position;
				final String uid = datalist.get(position).getUid();
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteDev(uid);
					}
				}).start();
			}
		});
		// The dialog opened here is closed by the first getShareList response from onResume, on
		// success or failure.
		showDialog();
	}

	/**
	 * Removes one user's share of this device. Does nothing when not logged in. On success the row
	 * with that uid is dropped, and the empty view replaces the list once no rows remain.
	 */
	public void deleteDev(final String uid) {
		if (!SimpleUtils.isLogin(this)) {
			return;
		}
		final PostParams params = new PostParams();
		params.put("suid", uid);
		params.put("dev", deviceSerial);
		HttpUtils.postJSONObject(activity, "https://v2.app-server.example/api/yingshi/deleteshare", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
			@Override
			public void getResp(JSONObject jsonObject) {
				RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
				if (respVo.isSuccess()) {
					Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
					// The row is matched by uid rather than by the clicked position, because
					// onResume may refill datalist while the request is pending and shift the
					// indexes. The break stops at the first match, so if uids repeat only one row
					// is removed.
					for (int i = 0; i < datalist.size(); i++) {
						if (TextUtils.equals(uid, datalist.get(i).getUid())) {
							shareUserAdapter.removeItem(i);
							break;
						}
					}
					if (shareUserAdapter.getItemCount() == 0) {
						empty_layout.setVisibility(View.VISIBLE);
						item_remove_recycleview.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(activity, respVo.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void doFailed() {
				toast("查询失败");
			}
		});
	}


		/**
		 * Fetches the share users for deviceSerial. A null or empty list only shows the empty
		 * view. A non-success reply shows the server message and closes the screen, while a
		 * transport failure only shows a toast.
		 */
		public void getShareList() {
			final PostParams params = new PostParams();
			params.put("dev", deviceSerial);
			HttpUtils.postJSONObject(activity, "https://v2.app-server.example/api/yingshi/getshareuser", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
				@Override
				public void getResp(JSONObject jsonObject) {
					dismissDialog();
					RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
					if (respVo.isSuccess()) {
							List<CamShareUserVo> listShareUser = respVo.getListData(activity, jsonObject, CamShareUserVo.class);
							if (listShareUser == null || listShareUser.size() == 0) {
								empty_layout.setVisibility(View.VISIBLE);
								item_remove_recycleview.setVisibility(View.GONE);
							} else {
								empty_layout.setVisibility(View.GONE);
								item_remove_recycleview.setVisibility(View.VISIBLE);
								datalist.clear();
								datalist.addAll(listShareUser);
								shareUserAdapter.notifyDataSetChanged();
							}
					} else {
						Toast.makeText(CamShareListActivity.this, respVo.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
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
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up shares added in ScanShareActivity, which finishes
		// after a successful bind.
		getShareList();
	}

}
