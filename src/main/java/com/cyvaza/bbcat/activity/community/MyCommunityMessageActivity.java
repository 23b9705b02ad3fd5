/*
 * Shows the signed-in user's community messages in a swipe-to-delete list and lets them open, mark
 * read or delete messages. initBusiness loads the list once from the messagelist endpoint into
 * messageList, which backs MyAdapter. sel_map, keyed by list position, holds the messages that
 * doMessage acts on. A tap outside edit mode records the message there, and onResume later marks
 * it read silently. In edit mode, taps toggle entries in sel_map, and the read or delete buttons
 * send the whole selection. EditorState switches between the two modes and keeps the adapter in
 * step.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.MyAdapter;
import com.cyvaza.bbcat.bean.CommunityMessageVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.ShareItemRemoveRecyclerView;
import com.cyvaza.bbcat.widget.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyCommunityMessageActivity extends SimpleActivity {
	
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_bar_title)
	TextView tv_bar_title;
	@ViewInject(R.id.tv_right)
	TextView tv_right;
	
	@ViewInject(R.id.empty_layout)
	RelativeLayout empty_layout;
	@ViewInject(R.id.editor_layout)
	RelativeLayout editor_layout;
	@ViewInject(R.id.is_read_btn)
	TextView is_read_btn;
	@ViewInject(R.id.delete_btn)
	TextView delete_btn;

	@ViewInject(R.id.item_remove_recycleview)
	ShareItemRemoveRecyclerView item_remove_recycleview;
	@ViewInject(R.id.all_select_cbx)
	CheckBox all_select_cbx;
	private MyAdapter myAdapter;
	private ArrayList<CommunityMessageVo> messageList;
	/**
	 * Keys are adapter positions, so entries stay valid only until the list is reordered or
	 * shrunk. That is why each successful doMessage call clears the map.
	 */
	private HashMap<Integer, CommunityMessageVo> sel_map = new HashMap<Integer, CommunityMessageVo>();// 选中的View
	private boolean isEditor;// 是否为编辑状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_bar_title.setText("消息中心");

		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("编辑");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditorState();
			}
		});
		// Select-all puts every current position into sel_map, for example positions 0 to 4 for
		// five messages. Unchecking empties it. The adapter is then given the new map and redrawn.
		all_select_cbx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (all_select_cbx.isChecked()) {
					if (messageList != null) {
						for (int i = 0; i < messageList.size(); i++) {
							sel_map.put(i, messageList.get(i));
						}
					}
				} else {
					sel_map.clear();
				}
				myAdapter.setEditor(isEditor);
				myAdapter.setScroll(true);
				myAdapter.setSel_map(sel_map);
				myAdapter.notifyDataSetChanged();
			}
		});
		
		is_read_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doMessage("read", true);
			}
		});
		
		delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doMessage("delete", true);
			}
		});
	}

	@Override
	public void initBusiness() {
		messageList = new ArrayList<CommunityMessageVo>();
		myAdapter = new MyAdapter(this, messageList);
		item_remove_recycleview.setLayoutManager(new LinearLayoutManager(this));
		item_remove_recycleview.setAdapter(myAdapter);
		item_remove_recycleview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				CommunityMessageVo vo = messageList.get( position);
				// Outside edit mode, the tapped message is still recorded in sel_map before
				// navigating. When this screen resumes, onResume sends it as a silent "read"
				// request.
				if (!isEditor) {
					sel_map.put(position, vo);
					
					if ("1".equals(vo.getType())) {// 有人给我点赞
						skip(CommunityDatailActivity.class, vo.getNews_id());
					} else if ("2".equals(vo.getType())) {// 有人评论我的评论
						Intent intent = new Intent(getActivity(), CommunityCommentDetailActivity.class);
						intent.putExtra("id", vo.getP_comment_id());
						startActivity(intent);
					} else if ("3".equals(vo.getType())) {//有人评论我的话题
						skip(CommunityDatailActivity.class, vo.getNews_id());
					} else if ("4".equals(vo.getType())) {//有人给我评论点赞
						Intent intent = new Intent(getActivity(), CommunityCommentDetailActivity.class);
						intent.putExtra("id", vo.getP_comment_id());
						startActivity(intent);
					} else if ("5".equals(vo.getType())) {//有人关注了我
						Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
						intent.putExtra("id", vo.getAction_uid());
						startActivity(intent);
					}
				} else {
					// In edit mode, a tap toggles the position in or out of the selection. The
					// select-all box is then synced, so picking the last unselected row checks it.
					if (sel_map.get(position) == null) {
						sel_map.put(position, vo);
					} else {
						sel_map.remove(position);
					}
					refreshAllSelectBtn();

					myAdapter.setEditor(isEditor);
					myAdapter.setScroll(true);
					myAdapter.setSel_map(sel_map);

					myAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onDeleteClick(int position) {
				// Swipe-delete reuses the batch path by selecting just this position. Any rows
				// already in sel_map are sent with it.
				sel_map.put(position, messageList.get( position));
				doMessage("delete", true);
			}
		});

		getMessageDate();
	}
	
	/**
	 * In edit mode, the box is checked only when every loaded message is selected, for example 3
	 * of 3. Outside edit mode, the selection is dropped and the adapter is redrawn without
	 * checkboxes.
	 */
	public void refreshAllSelectBtn(){
		if (isEditor) {
			if (sel_map.size() == messageList.size()) {
				all_select_cbx.setChecked(true);
			} else {
				all_select_cbx.setChecked(false);
			}
		} else {
			sel_map.clear();

			all_select_cbx.setChecked(false);
			myAdapter.setEditor(isEditor);
			myAdapter.setSel_map(sel_map);
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A user who is not logged in is sent to LoginActivity and no request is made. Results are
	 * appended to messageList, so each call adds to what is already loaded.
	 */
	private void getMessageDate() {
		if (!SimpleUtils.isLogin(this)) {
			skip(LoginActivity.class);
			return;
		}

		showDialog();

		SpUtil sp = new SpUtil(activity, "sp_bbcat");

		PostParams params = new PostParams();
		params.put("token", sp.getStringValue("bbcat_token"));
		params.put("uid", sp.getStringValue("bbcat_uid"));

		HttpUtils.postJSONObject(activity, "http://v2.service.example/api/circle/messagelist", params, new RespJSONObjectListener(activity) {

			@Override
			public void getResp(JSONObject response) {
				dismissDialog();

				RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
				// A response without success leaves the list unchanged and shows nothing to the
				// user.
				if (vo.isSuccess()) {
					JSONObject j_obj = response.optJSONObject("data");
					List<CommunityMessageVo> temList = GsonTools.getList(j_obj.optJSONArray("list"), CommunityMessageVo.class);
					// An empty result swaps the list for the empty-state layout instead of
					// notifying the adapter.
					if (temList.size() == 0) {
						empty_layout.setVisibility(View.VISIBLE);
						item_remove_recycleview.setVisibility(View.GONE);
					} else {
						messageList.addAll( temList);
						myAdapter.setSel_map(sel_map);
						myAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void doFailed() {
				dismissDialog();
			}
		});
	}
	
	//消息操作"read", "delete"
		public void doMessage(final String action, final boolean isClick) {
			// An empty selection stops here with a toast matching the action, before any login
			// check or request.
			if (sel_map.size() == 0) {
				if ("read".equals(action)) {
					toast("没有可标记的消息");
				}else{
					toast("没有可删除的消息");
				}
				return;
			}
			if (!SimpleUtils.isLogin(this)) {
				skip(LoginActivity.class);
				return;
			}

			showDialog();

			new SpUtil(activity, "sp_bbcat");

			PostParams params = new PostParams();
			String del_ids = "";
			// Joins the selected message ids with commas in the map's key iteration order. For
			// example, ids "7" and "9" become "7,9", and a single id is sent without a comma.
			for (Integer key : sel_map.keySet()) {
				if (StringUtils.isNotEmpty(del_ids)) {
					del_ids = del_ids + "," + sel_map.get(key).getId();
				}else{
					del_ids = sel_map.get(key).getId();
				}
			}
			params.put("ids", del_ids);// 需操作的讯息ID,多个以","分隔
			params.put("action", action);

			HttpUtils.postJSONObject(activity, "http://v2.service.example/api/circle/doMessage", SimpleUtils.buildUrl(activity, params),
					new RespJSONObjectListener(activity) {

						@Override
						public void getResp(JSONObject response) {
							dismissDialog();

							RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
							if (vo.isSuccess()) {
								JSONObject j_obj = response.optJSONObject("data");
								String message = j_obj.optString("message");
								
								// Only a user-triggered "read" shows the server's message. Silent
								// marks from onResume and deletions give no toast.
								if (isClick&&"read".equals(action)) toast( message);
								
								if ("delete".equals(action)) {
									// Highest position first, so each removal leaves the lower positions in place.
									for (Integer key : new java.util.TreeSet<Integer>(sel_map.keySet()).descendingSet()) {
										myAdapter.removeItem(key);
									}
									sel_map.clear();
									
									// After the last row is removed, the list is hidden and the
									// empty-state layout is shown.
									if (myAdapter.getItemCount() == 0) {
										empty_layout.setVisibility(View.VISIBLE);
										item_remove_recycleview.setVisibility(View.GONE);
									}
								}else{
									// Read marks are applied locally by setting is_read to "1" on
									// each selected row. This avoids reloading the list.
									for (Integer key : sel_map.keySet()) {
										messageList.get(key).setIs_read("1");
									}
									sel_map.clear();
									myAdapter.notifyDataSetChanged();
								}

								// A successful action in edit mode ends edit mode, so the toolbar
								// and checkboxes reset.
								if (isEditor)
									EditorState();
							}else if(isClick){
								// A failure message is shown only for user-triggered calls, so the
								// background mark-as-read stays silent.
								toast(vo.getMessage());
							}
						}

						@Override
						public void doFailed() {
							dismissDialog();
						}
					});
		}
		
		
		//编辑状态设置
		public void EditorState(){
			// When the list reports delete-button state 3, it is first restored with retrs and the
			// state is set back to 0. Only then are the modes toggled.
			if(item_remove_recycleview.getmDeleteBtnState()==3) {
	            item_remove_recycleview.retrs();
	            item_remove_recycleview.setmDeleteBtnState(0);
	        }
			
			// Leaving edit mode restores the "编辑" label, hides the action bar and lets
			// refreshAllSelectBtn clear the selection. Entering edit mode starts from an empty
			// selection and turns off scrolling in the adapter.
			if (isEditor) {
				tv_right.setText("编辑");
				item_remove_recycleview.retrs();
				editor_layout.setVisibility(View.GONE);
				isEditor = false;
				refreshAllSelectBtn();
				
				myAdapter.setEditor(isEditor);
			}else{
				tv_right.setText("取消");
				item_remove_recycleview.trs();
				editor_layout.setVisibility(View.VISIBLE);
				sel_map.clear();
				isEditor = true;
				myAdapter.setEditor(isEditor);
				myAdapter.setScroll(false);
				myAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			//把点击查看过的消息标记为已读
			if (sel_map.size()!=0) {
				// Passing false keeps this automatic mark-as-read quiet on both success and
				// failure.
				doMessage("read", false);
			}
		}

	@Override
	public int setLayoutResID() {
		return R.layout.activity_my_message;
	}

}
