/*
 * Shows one user's posts in a paged vertical list that is loaded from the server, and opens the
 * community detail screen when a post is tapped. The user id comes from the arguments in onAttach.
 * fetchData starts the first load and the scroll listener starts each later one, both on a new
 * thread that runs getDate. getDate posts a form with the id and the current page, parses the
 * reply and advances page, then switches to the UI thread to either append items or show the empty
 * layout. The adapter's footer status tracks the load: LOADING_MORE while waiting, then
 * PULLUP_LOAD_MORE or NO_MORE.
 */
package com.cyvaza.bbcat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.community.CommunityDatailActivity;
import com.cyvaza.bbcat.adapter.RefreshFootAdapter;
import com.cyvaza.bbcat.base.BaseFragment;
import com.cyvaza.bbcat.bean.PersonalInfo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 动态
 */
public class PersonalWorkFragment extends BaseFragment {


    /**
     * User id whose posts are listed; read from the "id" argument in onAttach and sent as the "id"
     * form field.
     */
    private String mid;

    /**
     * 使用NewInstance 创建对象
     */
    public static PersonalWorkFragment newInstance(String id) {
        // Stores the id in the arguments Bundle so it is restored with the fragment and picked up
        // again in onAttach.
        PersonalWorkFragment fragment = new PersonalWorkFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private RefreshFootAdapter adapter;
    private RecyclerView recycleview;
    private NestedScrollView empty_layout;
    private PersonalInfo personalInfo;

    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    /**
     * Page number sent with the next request, kept as a string; starts at "0" and is replaced
     * after each successful reply by the server's page plus one.
     */
    private String page="0";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_work;
    }

    @Override
    protected void initView(View inflate) {
        recycleview = (RecyclerView) inflate.findViewById(R.id.recycleview);
        empty_layout = (NestedScrollView) inflate.findViewById(R.id.empty_layout);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleview.setLayoutManager(linearLayoutManager);
        adapter = new RefreshFootAdapter(getActivity());
        recycleview.setAdapter(adapter);
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the last adapter position visible,
                // e.g. 10 items and lastVisibleItem 9; the request runs off the main thread
                // because getDate makes a blocking OkHttp call.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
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
                // Cached here because onScrollStateChanged has no position of its own to test.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            }
        });

        adapter.setOnItemClickListener(new RefreshFootAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PersonalInfo.WorkInfo workInfo, int position) {
                // Passes the tapped post's news id to the detail screen under the key "id".
                Intent intent = new Intent(getActivity(), CommunityDatailActivity.class);
                intent.putExtra("id", workInfo.getNews_id());
                startActivity(intent);
            }

            @Override
            public void JudgeToRead(PersonalInfo.WorkInfo workInfo, String status) {

            }
        });
    }

    /**
     * Runs on a worker thread; synchronized so two overlapping scroll or fetchData triggers run
     * one after the other, and the second sends the page already advanced by the first.
     */
    private synchronized void getDate() {
        OkHttpClient client = new OkHttpClient();
        FormBody body = null;
        // Logged-in users also send the token and uid saved in the "sp_bbcat" preferences; guests
        // send only id, page, version and client.
        if (SimpleUtils.isLogin(getActivity())) {
            SpUtil spUtil = new SpUtil(getActivity(), "sp_bbcat");
            body = new FormBody.Builder().
                    add("id", mid).
                    add("page", page).
                    add("version", "1.6").
                    add("client", "android").
                    add("token", spUtil.getStringValue("bbcat_token")).
                    add("uid", spUtil.getStringValue("bbcat_uid")).
                    build();

        } else {
            body = new FormBody.Builder().
                    add("id", mid).
                    add("page", page).
                    add("version", "1.6").
                    add("client", "android").
                    build();
        }


        // The address passes through HostSetting.rewrite before use, and the form is sent as a
        // POST body.
        Request request = new Request.Builder().
                url(HostSetting.rewrite("http://v2.app.example/api/custom/index")).
                post(body).
                build();
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status closes the response and throws, so the catch below only prints it
            // and the list and page stay unchanged.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            } else {
                String json = response.body().string();
                JSONObject object = new JSONObject(json);
                // A reply without a "data" object is handled like a parse error, so page is not
                // advanced.
                if (object.optJSONObject("data") == null) throw new JSONException("missing data");
                personalInfo = GsonTools.getVo(object.optJSONObject("data").toString(), PersonalInfo.class);
                page=object.optJSONObject("data").optString("page");
                // Next page is the server's page plus one: a reply with page "2" makes the next
                // request send "3".
                page=Integer.parseInt(page)+1+"";//页码
                Activity activity = getActivity();
                // A detached fragment has no activity, so the UI update is dropped; page has
                // already advanced by this point.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page shows the empty layout only when nothing has been loaded
                        // yet; otherwise the earlier items stay and the footer just switches to
                        // NO_MORE.
                        if (personalInfo.getList().size() == 0) {
                            if (adapter.getmTitles()==null || adapter.getmTitles().size()==0){
                                recycleview.setVisibility(View.GONE);
                                empty_layout.setVisibility(View.VISIBLE);
                            }
                            //当前没有数据了
                            adapter.changeMoreStatus(RefreshFootAdapter.NO_MORE);
                        } else {
                            recycleview.setVisibility(View.VISIBLE);
                            empty_layout.setVisibility(View.GONE);
                            // Items are appended with addItem, and the footer goes back to
                            // PULLUP_LOAD_MORE so the next scroll to the end loads again.
                            adapter.setPersonalInfo(personalInfo);
                            adapter.addItem(personalInfo.getList());
                            adapter.changeMoreStatus(RefreshFootAdapter.PULLUP_LOAD_MORE);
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            // Sets mid from the "id" argument; without arguments it stays null.
            mid = getArguments().getString("id");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void fetchData() {
        // Overrides BaseFragment's fetchData to start a load on a new thread, since getDate blocks
        // on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDate();
            }
        }).start();
    }
}
