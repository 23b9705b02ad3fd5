/*
 * Shows the signed-in user's photo diary entries as a paged RecyclerView list loaded from the
 * server. pageNum is the shared paging state: swipe-to-refresh and RefreshEvent set it to 1,
 * getData sends it, and only a non-empty successful page advances it, with page 1 going through
 * addItem and later pages through addMoreItem. Stopping a scroll on the last row requests the next
 * page. EventBus is registered in initBusiness and unregistered in onDestroy, so delete and
 * refresh events posted elsewhere update this list. The edit button opens a publish popup when
 * logged in and a login prompt otherwise, and onActivityResult forwards picked photos or a
 * recorded video path to SendPhotoActivity.
 */
package com.cyvaza.bbcat.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.easemob.util.EMLog;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.BabyPhotoAdapter;
import com.cyvaza.bbcat.bean.PhotoVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.DeletePhotoMethod;
import com.cyvaza.bbcat.utils.UtilScreenCapture;
import com.cyvaza.bbcat.widget.TitleBar;
import com.cyvaza.bbcat.widget.photo.PublishPopWindow;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//我的小家
public class MyPhotoActivity extends SimpleActivity {

    @ViewInject(R.id.photo_list)
    private RecyclerView photo_list;
    private LinearLayoutManager linearLayoutManager;
    private BabyPhotoAdapter babyPhotoAdapter;
    @ViewInject(R.id.editor_btn)
    private ImageView editor_btn;
    @ViewInject(R.id.root_view)
    private RelativeLayout root_view;
    @ViewInject(R.id.background_view)
    private ImageView background_view;
    /**
     * Next page to request. It starts at 1, is reset to 1 by refresh, and is incremented only
     * after a successful, non-empty page, so a failed or empty request leaves it on the same page.
     */
    private int pageNum = 1;
    /**
     * Adapter position of the last visible row. onScrolled updates it and the idle-scroll check
     * reads it.
     */
    private int lastVisibleItem;
    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout swipe_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_my_photo;
    }

    @Override
    public void initBusiness() {
        // Registering first lets the two onEventMainThread handlers below receive events for the
        // activity's lifetime; onDestroy undoes it.
        EventBus.getDefault().register(this);

        TitleBar titleBar = new TitleBar(activity);
        titleBar.setTitle("我的小家").back();

        babyPhotoAdapter = new BabyPhotoAdapter(activity);

        photo_list.setAdapter(babyPhotoAdapter);

        linearLayoutManager = new LinearLayoutManager(activity);
        photo_list.setLayoutManager(linearLayoutManager);

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resetting to 1 makes the response take the addItem path instead of appending.
                pageNum = 1;
                getData();

            }
        });

        photo_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with getItemCount() 21 and lastVisibleItem 20, 20 + 1 == 21 triggers a
                // load. The check runs only when scrolling settles, so one fling to the end asks
                // once rather than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == babyPhotoAdapter.getItemCount()) {
                    babyPhotoAdapter.changeMoreStatus(BabyPhotoAdapter.LOADING_MORE);
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        // Initial load with pageNum 1.
        getData();

        editor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a login the prompt's OK button leads to LoginActivity instead of the
                // publish popup.
                if (!SimpleUtils.isLogin(activity)) {
                    showCusPopUp("温馨提示", "您还没有登录哦！", true);
                } else {
                    // A capture of the current screen is handed to the popup together with
                    // background_view.
                    Bitmap bitmap=UtilScreenCapture.getDrawing(MyPhotoActivity.this);
                    PublishPopWindow publishPopWindow = new PublishPopWindow(MyPhotoActivity.this, background_view,bitmap);

                    publishPopWindow.showMoreWindow(view);
                }
            }
        });
    }

    private Bitmap getScreenShot(View view){
        view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        return b;
    }


    public void getData() {
        PostParams params = new PostParams();
        // PostParams takes string values, so the page number is sent as text.
        params.put("page", pageNum + "");
        HttpUtils.postJSONObject(activity, "https://v2.photoapp.example/api/album/lists", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                // The spinner and dialog are cleared before the result is inspected, so neither
                // stays visible whatever the outcome.
                swipe_layout.setRefreshing(false);
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    JSONArray jsonArray = response.optJSONObject("data").optJSONArray("list");
                    List<PhotoVo> photoVos = GsonTools.getList(jsonArray, PhotoVo.class);
                    // An empty page marks the footer as having no more items and returns before
                    // pageNum++, so a later scroll to the end asks for the same page again.
                    if (Utils.isEmpty(photoVos)) {
                        babyPhotoAdapter.changeMoreStatus(BabyPhotoAdapter.NO_MORE);
                        return;
                    }
                    if (pageNum == 1) {
                        babyPhotoAdapter.addItem(photoVos);
                    } else {
                        babyPhotoAdapter.addMoreItem(photoVos);
                    }
                    babyPhotoAdapter.changeMoreStatus(BabyPhotoAdapter.PULLUP_LOAD_MORE);
                    // Advanced only here, after the page has been handed to the adapter.
                    pageNum++;
                } else {
                    showCusPopUp("温馨提示", "您还没有登录哦！", true);
                }
            }

            @Override
            public void doFailed() {
                // A network failure only clears the loading UI and leaves pageNum as it was.
                swipe_layout.setRefreshing(false);
                dismissDialog();
            }
        });
    }


    //删除日记
    public void onEventMainThread(DeletePhotoMethod.DeleteEvent event) {
        // Handles a deletion posted by PhotoDetailActivity, delivered on the main thread. Only the
        // first entry whose id equals the event id is collected, and removal happens after the
        // loop so the list is not changed while it is being iterated.
        String id=event.getId();
        List<PhotoVo> dvos = new ArrayList<PhotoVo>();

        for (PhotoVo recordVo : babyPhotoAdapter.getmTitles()) {
            if(recordVo.getId().equals(id)){
                dvos.add(recordVo);
                break;
            }
        }
        babyPhotoAdapter.getmTitles().removeAll(dvos);
        // A full refresh, because the adapter's list was changed directly.
        babyPhotoAdapter.notifyDataSetChanged();
    }

    //刷新最新数据
    public void onEventMainThread(DeletePhotoMethod.RefreshEvent event) {
        // Reloads from page 1, the same as a swipe refresh.
        pageNum = 1;
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // Request 1002 with result code 1000 carries the picked photo list; the whole list is
        // passed on as the "PicturePath" extra.
        if (requestCode == 1002) {
            if (resultCode == 1000) {
                List<PhotoInfo> mPhotoList = (List<PhotoInfo>) imageReturnIntent.getSerializableExtra("gallery_result_list_data");
                if (mPhotoList != null) {
                    mPhotoList.get(0).getPhotoPath();
                    Intent intent = new Intent(this, SendPhotoActivity.class);
                    intent.putExtra("PicturePath", (Serializable) mPhotoList);
                    startActivity(intent);
                }
            }
        } else if (requestCode == 2) {
            // Request 2 carries a recorded video path; an empty path is logged and nothing is
            // opened.
            if (resultCode == RESULT_OK) {
                String path = imageReturnIntent.getStringExtra("path");
                if (TextUtils.isEmpty(path)) {
                    EMLog.e("Recorder", "recorder fail please try again!");
                    return;
                }
                Intent intent = new Intent(this, SendPhotoActivity.class);
                intent.putExtra("videoPath", path);
                startActivity(intent);
            }
        }

    }

    /**
     * Shows a full-screen tip popup. With ischose true only cancel and OK are visible, and OK
     * closes it and opens LoginActivity; with false only tv_know is shown.
     */
    private void showCusPopUp(String title, String content, boolean ischose) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_tip, null);
        AppUtils.getWidth(activity);
        final PopupWindow menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView tv_know = (TextView) view.findViewById(R.id.tv_know);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow.dismiss();
                skip(LoginActivity.class);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuWindow.dismiss();
            }
        });
        if (ischose) {
            tv_know.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_ok.setVisibility(View.VISIBLE);
        } else {
            tv_know.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);
        }
        // Focusable with a background drawable, matching the inline note that the window should
        // respond to clicks.
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());// 响应点击事件
        menuWindow.update();
        // Anchored to the decor view and centred vertically.
        menuWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so events posted after destruction are no longer delivered to this activity.
        EventBus.getDefault().unregister(this);
    }
}
