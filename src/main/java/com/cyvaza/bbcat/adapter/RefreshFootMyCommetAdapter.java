/*
 * Shows the user's own comments in a RecyclerView, followed by one footer row that reflects the
 * load-more state, and lets a comment be deleted on the server. Data enters through addItem
 * (replace) or addMoreItem (append). getItemCount adds one row for the footer, and getItemViewType
 * marks the last position as that footer. A row's menu area opens a shared bottom dialog with the
 * row position. Its delete callback runs deleteWork on a new thread, which posts the request and,
 * on a success response, removes the row on the UI thread. The Context must be an Activity,
 * because results are posted back through runOnUiThread.
 */
package com.cyvaza.bbcat.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.MyCommentVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CustomDialogFromBottom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshFootMyCommetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// 上拉加载更多
	public static final int PULLUP_LOAD_MORE = 0;
	// 正在加载中
	public static final int LOADING_MORE = 1;
	// 已经没有更多
	public static final int NO_MORE = 2;
	/**
	 * A single dialog serves every row: Show(position) tells it which row is meant, and it hands
	 * that index back to the delete listener.
	 */
	private CustomDialogFromBottom customDialogFromBottom;
	// 上拉加载更多
	private int load_more_status = 0;
	private LayoutInflater mInflater;
	private List<MyCommentVo> mTitles = null;
	/**
	 * View type codes that getItemViewType returns and onCreateViewHolder branches on.
	 */
	private int TYPE_ITEM = 0;
	private int TYPE_FOOTER = 1; // 底部footview
	private Context mContext;
	Map<String, String> map = new HashMap<>();

	public interface OnItemClickListener {
		/**
		 * 点击进入阅读
		 */
		void JudgeToRead(MyCommentVo newsVo, String cat);

		/**
		 * Called with the tapped row's comment and its adapter position.
		 */
		void onItemClick(MyCommentVo newsVo, int position);
	}

	/**
	 * May stay null; the click handler checks for that before calling it.
	 */
	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public RefreshFootMyCommetAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mTitles = new ArrayList<MyCommentVo>();
		mContext = context;
		// The context kept here is used again later, for the login check, the preferences, the
		// toast and the UI-thread posts.
		customDialogFromBottom = new CustomDialogFromBottom(mContext,"删除此条评论");
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Any view type other than the two codes yields a null holder.
		if (viewType == TYPE_ITEM) {
			View view = mInflater.inflate(R.layout.item_personal_comment, viewGroup, false);
			ItemViewHolder holder = new ItemViewHolder(view);
			return holder;
		} else if (viewType == TYPE_FOOTER) {
			View view = mInflater.inflate(R.layout.pull_to_load_footer, viewGroup, false);
			FootViewHolder holder = new FootViewHolder(view);
			return holder;
		}

		return null;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (mTitles.size() == 0) {
			return;
		}
		if (holder instanceof ItemViewHolder) {
			// Positions 0..size-1 index mTitles directly, because the footer always takes the last
			// position.
			final MyCommentVo commentVo = mTitles.get(position);
			final ItemViewHolder itemHolder = (ItemViewHolder) holder;
			itemHolder.title_txt
					.setText(commentVo.getTitle());
			itemHolder.category_name.setText(commentVo.getCategory_name());
			itemHolder.comment_num_txt.setText(commentVo.getComment()+"条回复");
			itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View View) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(commentVo, position);
					}
				}
			});
			itemHolder.menu_button_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes this row's bind-time position, which the dialog returns to the delete
					// listener.
					customDialogFromBottom.Show(position);
				}
			});
			// The listener on the shared dialog is replaced every time a row is bound. It resolves
			// the comment from the index the dialog passes back, not from the row bound here.
			customDialogFromBottom.setOnDeleteClickListener(new CustomDialogFromBottom.OnDeleteClickListener() {
				@Override
				public void delete(final int index) {
					// The comment is fetched on the UI thread, before the worker starts, so the
					// thread works on a fixed object.
					final MyCommentVo vo = mTitles.get(index);
					// 在后台线程中请求删除
					new Thread(new Runnable() {
						@Override
						public void run() {
							deleteWork(vo,index);
						}
					}).start();
				}
			});
		} else if (holder instanceof FootViewHolder) {
			FootViewHolder footHolder = (FootViewHolder) holder;
			// A status outside the three constants leaves the footer's previous text and
			// visibility as they were.
			switch (load_more_status) {
				case PULLUP_LOAD_MORE:
					footHolder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
					footHolder.foot_view_item_tv.setText("上拉加载更多...");
					break;
				case LOADING_MORE:
					footHolder.pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
					footHolder.foot_view_item_tv.setText("正在加载更多数据...");
					break;
				case NO_MORE:
					footHolder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
					footHolder.foot_view_item_tv.setText("已全部加载");
					break;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (getItemCount() == 1) {
			return TYPE_ITEM;
		}
		// With 3 comments the count is 4, so position 3 is the footer and positions 0–2 are
		// comments.
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getItemCount() {
		// An empty list reports zero rows, so the footer only appears once some data exists.
		if (mTitles.size() == 0) {
			return 0;
		}

		return mTitles.size() + 1;
	}

	/**
	 * 添加holder
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public TextView title_txt;
		public TextView category_name;
		public TextView comment_num_txt;
		public ImageButton menu_button;
		public RelativeLayout menu_button_layout;

		public ItemViewHolder(View view) {
			super(view);
			title_txt = (TextView) view.findViewById(R.id.title_txt);
			category_name = (TextView) view.findViewById(R.id.category_name);
			menu_button = (ImageButton) view.findViewById(R.id.menu_button);
			menu_button_layout = (RelativeLayout) view.findViewById(R.id.menu_button_layout);
			comment_num_txt = (TextView) view.findViewById(R.id.comment_num_txt);
		}
	}

	public class FootViewHolder extends RecyclerView.ViewHolder {
		private TextView foot_view_item_tv;
		private ProgressBar pull_to_load_footer_progressbar;

		public FootViewHolder(View view) {
			super(view);
			foot_view_item_tv = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
			pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
		}

	}


	/**
	 * ---------------------------------------公共方法--------------------------------------------
	 */
	public void addItem(List<MyCommentVo> mDatas) {
		// Replaces the whole list, for example on a fresh load; addMoreItem below appends the next
		// page instead.
		mTitles.clear();
		mTitles.addAll(mDatas);
		notifyDataSetChanged();
	}

	public void addMoreItem(List<MyCommentVo> mDatas) {
		mTitles.addAll(mDatas);
		notifyDataSetChanged();
	}

	public List<MyCommentVo> getmTitles() {
		// Returns the adapter's live list. Changes made by the caller show up only after the next
		// notify call.
		return mTitles;
	}

	// 上拉加载更多
	public void changeMoreStatus(int status) {
		// Redraws every row, not just the footer, whenever the state changes.
		load_more_status = status;
		notifyDataSetChanged();
	}

	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
		// becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	//删除我的评论
	private void deleteWork(final MyCommentVo vo, final int position) {
		// Nothing is sent unless the user is logged in.
		if(!SimpleUtils.isLogin(mContext)){
			return;
		}
		OkHttpClient mOkHttpClient = new OkHttpClient();
		FormBody requestBody = null;
		if (SimpleUtils.isLogin(mContext)) {
			// The token and uid come from the "sp_bbcat" preferences and are sent in the form
			// alongside the comment id.
			SpUtil spUtil = new SpUtil(mContext, "sp_bbcat");
			requestBody = new FormBody.Builder().add("id", vo.getId())
					.add("type", "2")
					.add("version","1.6").add("client","android")
					.add("token",spUtil.getStringValue("bbcat_token"))
					.add("uid", spUtil.getStringValue("bbcat_uid")).build();
		} else {
			requestBody =new FormBody.Builder().add("id",vo.getId()).add("page", "bug").add("version", "1.6").add("client", "android").build();
		}
		//创建一个Request
		final Request request = new Request.Builder()
				.url(HostSetting.rewrite("https://v2.app.example/api/circle/deCircle"))
				.post(requestBody)
				.build();
		try {
			// execute() blocks the worker thread until the server answers.
			Response response = mOkHttpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				String json = response.body().string();
				JSONObject jsonObject = new JSONObject(String.valueOf(json));
				RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
				// Success is decided by the RespVo parsed from the body, not by the HTTP status
				// alone.
				if(respVo.isSuccess()){
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Removes by the position captured when the dialog was shown. The
							// dialog closes only on success; on failure a toast appears and the
							// dialog stays open.
							mTitles.remove(position);
							notifyDataSetChanged();
							customDialogFromBottom.dismiss();
						}
					});
				}else {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				// For a non-2xx status the body is closed and an IOException is thrown. The catch
				// below only logs it, so the user sees no message.
				response.body().close();
				throw new IOException("Unexpected code " + response);
			}

		}catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
