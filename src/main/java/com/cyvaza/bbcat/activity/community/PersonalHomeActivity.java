/*
 * Shows one user's profile page: a header with avatar, nickname, follow and fan counts and a
 * follow button, a paged RecyclerView of that user's works, and a tabbed ViewPager of fragments.
 * onCreate binds the views, sets the collapsing title, wires scroll-triggered paging and the
 * follow button, then starts the first page load on a worker thread. getDate posts a form request,
 * stores the parsed PersonalInfo and advances page, then posts RefreshUI to apply it on the main
 * thread. The loading and attentionBusy flags stop a second page or follow request from starting
 * while one is pending. personalInfo is written on worker threads and read on the main thread.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.RefreshFootAdapter;
import com.cyvaza.bbcat.base.BaseFragmentAdapter;
import com.cyvaza.bbcat.bean.PersonalInfo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.fragment.PersonalCommentFragment;
import com.cyvaza.bbcat.fragment.PersonalWorkFragment;
import com.cyvaza.bbcat.widget.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人页
 */
public class PersonalHomeActivity extends AppCompatActivity {
	private TextView title_layout, guanzhu_num_txt, fans_num_txt, guanzu_txt;
	private CircleImageView head_img;
	/**
	 * id is the profiled user's id, read from the Intent extra "id"; page is the next page number
	 * sent to the server, starting at "0" and replaced by the server's page plus one after each
	 * successful load.
	 */
	private String id, page = "0";
	private AppBarLayout appbar;
	private Toolbar mToolbar;
	/**
	 * Last toolbar state seen by the offset listener, so the title is only changed when the state
	 * actually changes; null until the first callback.
	 */
	private CollapsingToolbarLayoutState state;
	private CollapsingToolbarLayout collapsing;
	private RecyclerView recycleview;
	private RefreshFootAdapter adapter;
	/**
	 * Latest page response, replaced whole on every successful load; the follow handler also reads
	 * it for the target uid and the current following flag.
	 */
	private PersonalInfo personalInfo;
	private String[] mTitles;
	private List<Fragment> mFragments;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Adapter position of the last visible row, updated on every scroll callback.
	 */
	private int lastVisibleItem;
	/**
	 * loading is true from the moment a page request starts until its success or failure is
	 * handled on the main thread; attentionBusy does the same for a follow request.
	 */
	private boolean loading, attentionBusy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_home);
		id = getIntent().getStringExtra("id");
		init();
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_back_w));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalHomeActivity.this.finish();
			}
		});
		// Runs after id is read, because the fragments are created with it.
		setupViewPager();
		appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
				// i is the app bar's vertical offset: 0 when fully expanded, down to minus the
				// total scroll range when collapsed. With a range of 300, -300 gives COLLAPSED and
				// shows the nickname, while -150 gives INTERNEDIATE and clears it.
				if (i == 0) {
					if (state != CollapsingToolbarLayoutState.EXPANDED) {
						state = CollapsingToolbarLayoutState.EXPANDED;
						collapsing.setTitle("");
					}
				} else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
					if (state != CollapsingToolbarLayoutState.COLLAPSED) {
						// If the profile is not loaded yet, state still becomes COLLAPSED with no
						// title, and the nickname will not appear until the bar leaves and
						// re-enters the collapsed state.
						if (personalInfo != null) {
							collapsing.setTitle(personalInfo.getNickname());
						}
						state = CollapsingToolbarLayoutState.COLLAPSED;
					}
				} else {
					if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
						if (state == CollapsingToolbarLayoutState.COLLAPSED) {
						}
						collapsing.setTitle("");
						state = CollapsingToolbarLayoutState.INTERNEDIATE;
					}
				}
			}
		});
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recycleview.setLayoutManager(linearLayoutManager);
		adapter = new RefreshFootAdapter(this);
		recycleview.setAdapter(adapter);
		recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Fires only once scrolling has stopped, no page load is in flight, and the last
				// position, which is the footer row, is on screen. lastVisibleItem is refreshed in
				// onScrolled below.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && !loading) {
					loading = true;
					// footer status 1: loading more
					adapter.changeMoreStatus(RefreshFootAdapter.LOADING_MORE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							getDate();
						}
					}).start();
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
		});
		adapter.setOnItemClickListener(new RefreshFootAdapter.OnItemClickListener() {
			@Override
			public void JudgeToRead(PersonalInfo.WorkInfo workInfo, String is_buy) {}

			@Override
			public void onItemClick(PersonalInfo.WorkInfo workInfo, int pos) {
				// Opens the detail screen for the tapped work, passing its news id as the "id"
				// extra.
				Intent intent = new Intent(PersonalHomeActivity.this, CommunityDatailActivity.class);
				intent.putExtra("id", workInfo.getNews_id());
				startActivity(intent);
			}

		});
		// Set before the first load starts, so reaching the end of the list meanwhile cannot start
		// a second request for page "0".
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDate();
			}
		}).start();
		guanzu_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ignore taps while a follow request is in flight
				if (attentionBusy) {
					return;
				}
				// Set on the main thread before the worker starts; the finally block below clears
				// it through runOnUiThread even on the early return or an exception.
				attentionBusy = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// profile not loaded yet
							if (personalInfo == null) {
								return;
							}
							// An is_following of "0" means not followed yet, so the tap follows;
							// any other value, including null, unfollows.
							if ("0".equals(personalInfo.getIs_following())) {
								Attention("follow");
							} else {
								Attention("unfollow");
							}
						} finally {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									attentionBusy = false;
								}
							});
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Blocking request for one page of this user's profile and works. It must not run on the main
	 * thread. On success it stores the profile, advances page and posts RefreshUI. On an IO or
	 * JSON error it logs, resets the footer and shows a message, and page stays as it was.
	 */
	private void getDate() {
		OkHttpClient client = new OkHttpClient();
		FormBody body = null;
		// Logged-in users also send the token and uid stored in the "sp_bbcat" preferences;
		// otherwise only id, page, version and client are sent.
		if (SimpleUtils.isLogin(this)) {
			SpUtil sp = new SpUtil(this, "sp_bbcat");
			body = new FormBody.Builder()
					.add("id", id)
					.add("page", page)
					.add("version", "1.6")
					.add("client", "android")
					.add("token", sp.getStringValue("bbcat_token"))
					.add("uid", sp.getStringValue("bbcat_uid")).build();
		} else {
			body = new FormBody.Builder()
					.add("id", id)
					.add("page", page)
					.add("version", "1.6")
					.add("client", "android")
					.build();
		}
		Request request = new Request.Builder()
				.url(HostSetting.rewrite("https://v2.app-server.example/api/custom/index"))
				.post(body)
				.build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			// A non-2xx reply is closed and turned into an IOException, so it takes the same
			// failure path as a network error.
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Unexpected code " + response);
			}
			String req = response.body().string();
			JSONObject obj = new JSONObject(req);
			JSONObject data = obj.optJSONObject("data");
			if (data == null) throw new JSONException("missing data");
			// The page is parsed before personalInfo is assigned, so a non-numeric page leaves the
			// previous profile in place. Example: the server returns page "2", so the next request
			// sends "3".
			int num = Integer.parseInt(data.optString("page"));
			personalInfo = GsonTools.getVo(data.toString(), PersonalInfo.class);
			page = (num + 1) + "";
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RefreshUI();
					// Cleared only after RefreshUI has added the items, so the scroll listener
					// cannot start the next page before the list has grown.
					loading = false;
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			onLoadFailed();
		} catch (JSONException e) {
			e.printStackTrace();
			onLoadFailed();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			onLoadFailed();
		}
	}

	/**
	 * On the main thread, clears loading, puts the footer back to pull-up so another scroll to the
	 * end retries the same page, and shows a failure toast.
	 */
	private void onLoadFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loading = false;
				adapter.changeMoreStatus(RefreshFootAdapter.PULLUP_LOAD_MORE);
				Toast.makeText(PersonalHomeActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*刷新UI*/
	private void RefreshUI() {
		if (personalInfo != null) {
			Glide.with(getApplicationContext()).load(SimpleUtils.getImageUrl(personalInfo.getAvatar())).into(head_img);
			title_layout.setText(personalInfo.getNickname());
			guanzhu_num_txt.setText(personalInfo.getFollowing());
			fans_num_txt.setText(personalInfo.getFans());
			if ("0".equals(personalInfo.getIs_following())) {
				guanzu_txt.setText("关注");
				guanzu_txt.setBackgroundResource(R.drawable.guanzhu_nomal_bg);
				guanzu_txt.setTextColor(getResources().getColor(R.color.icon_color));
			} else {
				guanzu_txt.setText("已关注");
				guanzu_txt.setBackgroundResource(R.drawable.guanzhu_press_bg);
				guanzu_txt.setTextColor(getResources().getColor(R.color.white));
			}
			// footer status: 2 no more data, 0 pull up to load more
			if (personalInfo.getList().size() == 0) {
				adapter.changeMoreStatus(RefreshFootAdapter.NO_MORE);
			} else {
				adapter.setPersonalInfo(personalInfo);
				adapter.addItem(personalInfo.getList());
				adapter.changeMoreStatus(RefreshFootAdapter.PULLUP_LOAD_MORE);
			}
		}
	}

	/**
	 * Blocking follow or unfollow request for the shown user, so it must run off the main thread,
	 * and it reads personalInfo.getUid(), so the profile must already be loaded. A logged-out user
	 * only gets a toast. On success the button and the local following flag are updated; on
	 * failure, or when the response is not a success, the error is only printed and the button
	 * stays as it was.
	 */
	public void Attention(final String action) {
		if (!SimpleUtils.isLogin(this)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(PersonalHomeActivity.this, "请先登录", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}
		PostParams pp = new PostParams();
		pp.put("to_uid", personalInfo.getUid());
		pp.put("action", action);
		OkHttpClient client = new OkHttpClient();
		FormBody body = null;
		if (SimpleUtils.isLogin(this)) {
			SpUtil sp = new SpUtil(this, "sp_bbcat");
			body = new FormBody.Builder()
					.add("to_uid", personalInfo.getUid())
					.add("action", action)
					.add("version", "1.6")
					.add("client", "android")
					.add("token", sp.getStringValue("bbcat_token"))
					.add("uid", sp.getStringValue("bbcat_uid")).build();
		} else {
			body = new FormBody.Builder()
					.add("to_uid", personalInfo.getUid())
					.add("action", action)
					.add("version", "1.6")
					.add("client", "android").build();
		}
		Request request = new Request.Builder()
				.url(HostSetting.rewrite("https://v2.app-server.example/api/circle/follow"))
				.post(body)
				.build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Unexpected code " + response);
			}
			String req = response.body().string();
			JSONObject obj = new JSONObject(req);
			// The reply is mapped to a RespVo whose isSuccess decides whether anything on screen
			// changes.
			RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
			if (vo.isSuccess()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Flipping the local flag makes the next tap send the opposite action; the
						// follow and fan counts are not changed here and only update when
						// RefreshUI runs again.
						if ("follow".equals(action)) {
							guanzu_txt.setText("已关注");
							guanzu_txt.setBackgroundResource(R.drawable.guanzhu_press_bg);
							guanzu_txt.setTextColor(getResources().getColor(R.color.white));
							personalInfo.setIs_following("1");
						} else {
							guanzu_txt.setText("关注");
							guanzu_txt.setBackgroundResource(R.drawable.guanzhu_nomal_bg);
							guanzu_txt.setTextColor(getResources().getColor(R.color.icon_color));
							personalInfo.setIs_following("0");
						}
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after id is set: the follow button is hidden, keeping its layout space, when
	 * SimpleUtils.isowner reports that id belongs to the current user.
	 */
	private void init() {
		head_img = (CircleImageView) findViewById(R.id.head_img);
		title_layout = (TextView) findViewById(R.id.title_layout);
		guanzhu_num_txt = (TextView) findViewById(R.id.guanzhu_num_txt);
		fans_num_txt = (TextView) findViewById(R.id.fans_num_txt);
		guanzu_txt = (TextView) findViewById(R.id.guanzu_txt);
		if (SimpleUtils.isowner(this, id)) {
			guanzu_txt.setVisibility(View.INVISIBLE);
		}
		recycleview = (RecyclerView) findViewById(R.id.recycleview);
		appbar = (AppBarLayout) findViewById(R.id.appbar);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("");
		collapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
	}

	/**
	 * Three states of the collapsing header, tracked so the title is set once per transition
	 * rather than on every offset change.
	 */
	enum CollapsingToolbarLayoutState {
		EXPANDED,
		COLLAPSED,
		INTERNEDIATE
	}

	/**
	 * The tabs are attached after the pager has its adapter, so their labels come from mTitles.
	 */
	private void setupViewPager() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);
		TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabs);
		mTabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * The owner gets two tabs, works and replies, while other viewers get only works; mFragments
	 * and mTitles are built in step so their lengths match.
	 */
	private void setupViewPager(ViewPager viewPager) {
		mFragments = new ArrayList<Fragment>();
		mFragments.add(PersonalWorkFragment.newInstance(id));
		if (SimpleUtils.isowner(this, id)) {
			mTitles = new String[]{"动态", "回复"};
			mFragments.add(PersonalCommentFragment.newInstance(id));
		} else {
			mTitles = new String[]{"动态"};
		}
		BaseFragmentAdapter mAdapters = new BaseFragmentAdapter(
				getSupportFragmentManager(), mFragments, mTitles);
		viewPager.setAdapter(mAdapters);
	}

}
