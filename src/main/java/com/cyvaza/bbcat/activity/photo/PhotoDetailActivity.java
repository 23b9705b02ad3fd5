/*
 * Shows one diary entry, named by the "id" intent extra, as a list of photo paths with a header
 * for publish time and age and a footer for the description, and lets the user delete it.
 * initBusiness reads the extras ("id", "mode" defaulting to 2, "videoPath"), builds the adapter,
 * header and footer, then getData fetches the detail. The response refills pathList, which the
 * adapter shares, when mode is not 1, and RefreshUi writes the header and footer text. Deleting
 * goes from the title-bar icon to a confirm popup to DeletePhoto, which posts a DeleteEvent
 * carrying pid and closes the screen. The MediaPlayer is created here, handed to the adapter and
 * released in onDestroy.
 */
package com.cyvaza.bbcat.activity.photo;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.PhotoDetailAdapter;
import com.cyvaza.bbcat.bean.PhotoVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.DeletePhotoMethod;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import de.greenrobot.event.EventBus;

import glideloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//照片视频详情
public class PhotoDetailActivity extends SimpleActivity {

    /**
     * Display mode from the "mode" extra, default 2. Mode 1 pauses the XmPlayerManager player on
     * entry and skips filling pathList from the response.
     */
    private int mode = 2;
    protected Transferee transferee;
    protected TransferConfig config;
    @ViewInject(R.id.list_view)
    private ListView list_view;
    private PhotoDetailAdapter photoDetailAdapter;
    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<PhotoVo.Path> pathList = new ArrayList<>();
    private String pid;
    private PhotoVo photoVo;
    private TextView tv_date, tv_time, des_txt;
    /**
     * Owned by this activity and shared with the adapter; stopped and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private String videoPath = "";
    private List<String> sourceImageList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_photo_detail;
    }

    @Override
    public void initBusiness() {

        // The transfer viewer and its config are built before any view setup.
        transferee = Transferee.getDefault(this);
        testTransferee();
        mediaPlayer = new MediaPlayer();
        TitleBar titleBar = new TitleBar(this);
        // The title bar's action icon is a delete button that asks for confirmation first.
        titleBar.setTitle("日记详情").showShare(R.drawable.delete_photo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCusPopUp("温馨提示","确定要删除吗？删除后不可恢复",true);
            }
        }).back();
        pid = getIntent().getStringExtra("id");
        mode = getIntent().getIntExtra("mode", 2);
        videoPath = getIntent().getStringExtra("videoPath");
        // In mode 1, XmPlayerManager's player is paused if it is playing.
        if (mode == 1) {
            if (XmPlayerManager.getInstance(getApplicationContext()).isPlaying()) {
                XmPlayerManager.getInstance(getApplicationContext()).pause();
            }
        }
        // Order matters: initHeader and initFooter assign tv_date, tv_time and des_txt, which
        // RefreshUi uses once getData's response arrives.
        initView();
        initHeader();
        initFooter();
        getData();
    }

    //Glide图片加载
    protected void testTransferee() {

        // The viewer gets sourceImageList, a pie progress indicator, a Glide-based loader and a
        // long-click listener that does nothing.
        config = TransferConfig.build()
                .setSourceImageList(sourceImageList)
                .setProgressIndicator(new ProgressPieIndicator())
                .setImageLoader(GlideImageLoader.with(getApplicationContext()))
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(ImageView imageView, int pos) {
                    }
                })
                .create();
    }


    public void initView() {

        // The adapter receives pathList, the shared MediaPlayer, mode and videoPath.
        photoDetailAdapter = new PhotoDetailAdapter(this, pathList, mediaPlayer, mode, videoPath);
        list_view.setAdapter(photoDetailAdapter);

    }

    public void initHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.photo_detail_header, null);
        tv_date = (TextView) headerView.findViewById(R.id.tv_date);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        // Passing false makes the header unselectable in the list.
        list_view.addHeaderView(headerView, null, false);
    }

    public void initFooter() {
        View footerView = getLayoutInflater().inflate(R.layout.photo_detail_footer, null);
        des_txt = (TextView) footerView.findViewById(R.id.des_txt);
        list_view.addFooterView(footerView, null, false);
    }

    public void RefreshUi() {
        // photoVo is null until a detail response has been parsed, so the header and footer keep
        // their layout text until then.
        if (photoVo != null) {
            tv_date.setText(photoVo.getPublish_time());
            tv_time.setText(photoVo.getAge());
            des_txt.setText(photoVo.getDescription());
        }
    }

    public void getData() {
        PostParams params = new PostParams();
        // If the "id" extra is missing, pid + "" sends the text "null".
        params.put("id", pid + "");
        HttpUtils.postJSONObject(activity, "https://v2.photoapp.example/api/album/detail", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    photoVo = GsonTools.getVo(response.optJSONObject("data").toString(), PhotoVo.class);
                    if (mode == 1) {
                        if (photoVo != null) {
                            if (StringUtils.isNotEmpty(photoVo.getVideo())) {

                            }
                        }
                    } else {
                        if (photoVo != null) {
                            // Only a non-empty path list replaces the current rows; an empty one
                            // leaves pathList unchanged.
                            if (photoVo.getPath().size() != 0) {
                                pathList.clear();
                                pathList.addAll(photoVo.getPath());
                                photoDetailAdapter.CnotifyDataSetChanged(pathList);
                            }
                        }
                    }
                    // Runs after every successful response, in either mode.
                    RefreshUi();
                } else {
                    // On an unsuccessful response the server's message is shown and the screen
                    // stays as it was.
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }

        });
    }

    /**
     * Confirmation popup. OK closes it and calls DeletePhoto; cancel only closes it. ischose picks
     * the buttons as in MyPhotoActivity's version.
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
                DeletePhoto();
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
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());// 响应点击事件
        menuWindow.update();
        menuWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * Asks the server to delete entry pid. On success it posts a DeleteEvent with the same id,
     * which MyPhotoActivity uses to drop the row, then closes this screen; on failure it shows the
     * server message and stays open.
     */
    public void DeletePhoto() {
        PostParams params = new PostParams();
        params.put("id", pid + "");
        HttpUtils.postJSONObject(activity, "https://v2.photoapp.example/api/album/delete", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    DeletePhotoMethod.DeleteEvent deleteEvent = new DeletePhotoMethod.DeleteEvent();
                    deleteEvent.setId(pid);
                    EventBus.getDefault().post(deleteEvent);
                    finish();

                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released on teardown.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

    }

}
