/*
 * Shows a paged list of comments in a RecyclerView with a load-more footer, fetching each page
 * with OkHttp on a background thread. fetchData starts the first fetch, and scrolling to the last
 * item while idle starts each later one. Both paths call the synchronized getDate, so fetches run
 * one at a time and each reads the page value left by the one before. getDate posts the adapter
 * and view changes back to the UI thread, and an empty first page swaps the list for an empty
 * view.
 */
package com.cyvaza.bbcat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.community.CommunityCommentDetailActivity;
import com.cyvaza.bbcat.adapter.RefreshFootMyCommetAdapter;
import com.cyvaza.bbcat.base.BaseFragment;
import com.cyvaza.bbcat.bean.MyCommentVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCommentFragment extends BaseFragment {

    private static PersonalCommentFragment fragment;

    private RecyclerView recycleview;
    private RefreshFootMyCommetAdapter adapter;
    /**
     * Static, so each newInstance call sets the value shared by every instance of this class.
     */
    private static String mid;
    private List<MyCommentVo> commentVosList;
    /**
     * Index of the last visible row, refreshed on every scroll event and checked when scrolling
     * stops.
     */
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    private NestedScrollView empty_layout;

    public static PersonalCommentFragment newInstance(String param) {
        PersonalCommentFragment fragment = new PersonalCommentFragment();
        mid = param;
        return fragment;
    }

    /**
     * Page sent with the next request, kept as a string and starting at "0". After each response
     * it becomes the server's returned page plus one.
     */
    private String page = "0";
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_comment;
    }

    @Override
    protected void initView(View view) {
        recycleview = (RecyclerView) view.findViewById(R.id.recycleview);
        empty_layout = (NestedScrollView) view.findViewById(R.id.empty_layout);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
        recycleview.setLayoutManager(linearLayoutManager);

        adapter = new RefreshFootMyCommetAdapter(getActivity());
        recycleview.setAdapter(adapter);
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Triggers only once scrolling has settled with the last adapter position in view.
                // Example: with getItemCount 11, it fires when lastVisibleItem is 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapter.getItemCount()) {
                    // 1: loading
                    adapter.changeMoreStatus(RefreshFootMyCommetAdapter.LOADING_MORE);
                    // execute blocks, so the fetch runs on a new thread rather than the UI thread.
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
                // Kept current on every scroll so the idle check above compares against the row
                // actually in view.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        adapter.setOnItemClickListener(new RefreshFootMyCommetAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MyCommentVo myCommentVo, int position) {
                Intent intent = new Intent(getActivity(), CommunityCommentDetailActivity.class);
                // The detail screen is opened with the comment's topid under the key "id".
                intent.putExtra("id", myCommentVo.getTopid());
                startActivity(intent);
            }

            @Override
            public void JudgeToRead(MyCommentVo myCommentVo, String flag) {

            }

        });
    }

    @Override
    public void fetchData() {
        // Initial load, using the same background-thread pattern as load-more.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDate();
            }
        }).start();
    }

    /**
     * synchronized locks on this fragment, so an initial fetch and a scroll-triggered fetch run in
     * turn, and the second one sends the page the first one advanced.
     */
    private synchronized void getDate() {
        OkHttpClient client = new OkHttpClient();
        FormBody body;
        // A logged-in user sends the stored uid and token; otherwise the request sends uid "0"
        // with no token.
        if (SimpleUtils.isLogin(getActivity())){
            SpUtil spUtil = new SpUtil(getActivity(), "sp_bbcat");
            body = new FormBody.Builder()
                    .add("uid", spUtil.getStringValue("bbcat_uid"))
                    .add("page",page)
                    .add("version","1.6")
                    .add("client","android")
                    .add("token", spUtil.getStringValue("bbcat_token"))
                    .add("uid", spUtil.getStringValue("bbcat_uid"))
                    .build();
        }else {
            body = new FormBody.Builder()
                    .add("uid", "0")
                    .add("page",page)
                    .add("version","1.6")
                    .add("client","android")
                    .build();
        }
        Request request = new Request.Builder()
                .url(HostSetting.rewrite("http://app.example/api/custom/myComments"))
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // A non-successful status closes the response and throws, and the catch below only
            // prints it. The footer keeps whatever status it had, such as loading.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            String data = response.body().string();
            JSONObject json = new JSONObject(data);
            // A reply without a data object is routed to the same catch as malformed JSON.
            if (json.optJSONObject("data") == null) throw new JSONException("missing data");
            final List<MyCommentVo> list = GsonTools.getList(json.optJSONObject("data").optJSONArray("list"), MyCommentVo.class);
            commentVosList = list;
            page = json.optJSONObject("data").optString("page");
            // Example: the server returns page "2", so the next request sends "3".
            page = (Integer.parseInt(page)+1)+"";
            final Activity activity = getActivity();
            // If the fragment is detached, the list is dropped, although page has already
            // advanced.
            if (activity == null) return;
            // Views and the adapter are touched only on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty page shows the empty layout only when the adapter holds no items
                    // yet; either way the footer switches to no-more.
                    if (list.size() == 0) {
                        if (adapter.getmTitles() == null || adapter.getmTitles().size() == 0) {
                            recycleview.setVisibility(View.GONE);
                            empty_layout.setVisibility(View.VISIBLE);
                        }
                        // 2: no more data
                        adapter.changeMoreStatus(RefreshFootMyCommetAdapter.NO_MORE);
                    } else {
                        // A non-empty page makes the list visible again, appends the items and
                        // resets the footer to pull-up.
                        recycleview.setVisibility(View.VISIBLE);
                        empty_layout.setVisibility(View.GONE);
                        adapter.addMoreItem(list);
                        // 0: loading complete
                        adapter.changeMoreStatus(RefreshFootMyCommetAdapter.PULLUP_LOAD_MORE);
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
