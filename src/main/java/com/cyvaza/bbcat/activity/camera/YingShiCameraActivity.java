/*
 * Shows the cameras on the user's account and sends taps on each row to live view, playback, alarm
 * messages, device settings or sharing. On each resume it loads the device list through the
 * app-wide open SDK on a worker thread. It first uses the cached sub-token, or asks the backend
 * for one if none is cached. The worker thread posts runnableUi through handler, and runnableUi
 * rebuilds the list on the main thread. A BandEvent delivered over EventBus binds a serial number
 * on the backend and reloads the list. The shared list field is written by worker threads and read
 * by runnableUi and the row click handlers.
 */
package com.cyvaza.bbcat.activity.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.SubTokenVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.ezopen.devicemgt.EZDeviceSettingActivity;
import com.cyvaza.bbcat.ezopen.remoteplayback.PlayBackListActivity;
import com.cyvaza.bbcat.ezopen.scan.CamShareListActivity;
import com.cyvaza.bbcat.ezopen.scan.CaptureActivity;
import com.cyvaza.bbcat.ezopen.ui.cameralist.EZCameraListAdapter;
import com.cyvaza.bbcat.ezopen.ui.message.EZMessageActivity2;
import com.cyvaza.bbcat.ezopen.ui.realplay.EZRealPlayActivity;
import com.cyvaza.bbcat.ezopen.ui.utils.EZUtils;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class YingShiCameraActivity extends SimpleActivity {
    private EZCameraListAdapter adapter;
    @ViewInject(R.id.camera_list)
    private ListView camera_list;
    @ViewInject(R.id.img_add)
    private ImageView img_add;
    /**
     * Devices from the last getDeviceList call. Adapter positions index straight into it, so it
     * must match the adapter built in runnableUi.
     */
    List<EZDeviceInfo> list;
    @ViewInject(R.id.ll_add)
    private LinearLayout ll_add;
    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;
    /**
     * Created on the first showDialog call and reused after that.
     */
    private ProgressDialog loadingDialog;
    @ViewInject(R.id.rl_description)
    private RelativeLayout rl_description;

    private String access_token;
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE = 101;
    /**
     * Created when the activity is constructed on the main thread, so it posts to the main looper.
     * Worker threads use it so that views are only touched on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Carries the serial number of a device to bind. A posted BandEvent reaches onEventMainThread,
     * which passes the serial to bandDev.
     */
    public static class BandEvent {
        private String serialNo;

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }

    /**
     * Runs on the main thread after each load. It builds a fresh adapter and click listener from
     * the current list.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            //更新界面
            try {

                // The list is null when the SDK call threw during onResume, or when no SDK existed
                // on the first load. Both cases show the no-data layout instead of the list.
                if (list == null || list.size() == 0) {

                    camera_list.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                } else {
                    camera_list.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);

                    adapter = new EZCameraListAdapter(activity, list);
                    camera_list.setAdapter(adapter);
                    // Refreshes happen on every resume, so initFooter guards against adding a
                    // second footer.
                    initFooter();
                    adapter.setOnClickListener(new EZCameraListAdapter.OnClickListener() {
                        @Override
                        public void onRemotePlayBackClick(BaseAdapter adapter, View view,
                                                          int position) {
                            EZDeviceInfo item = list.get(position);
                            // Rows whose device reports no channels, or has no channel info,
                            // ignore the tap.
                            if (item.getCameraNum() <= 0
                                    || item.getCameraInfoList() == null
                                    || item.getCameraInfoList().size() <= 0) {
                                return;
                            }
                            // Only a device with exactly one channel opens playback. For example,
                            // cameraNum 2 with two infos passes the first check but fails this
                            // one, so nothing happens.
                            if (item.getCameraNum() == 1
                                    && item.getCameraInfoList() != null
                                    && item.getCameraInfoList().size() == 1) {
                                EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(item, 0);
                                if (cameraInfo == null) {
                                    return;
                                }
                                Intent intent = new Intent(activity, PlayBackListActivity.class);
                                // 从通道列表跳转过去
                                String time = DateTimeUtil.getNow();
                                intent.putExtra("queryDate", time);
                                intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onDevicePictureClick(BaseAdapter adapter, View view,
                                                         int position) {
                        }

                        @Override
                        public void onDeviceVideoClick(BaseAdapter adapter, View view, int position) {

                        }

                        @Override
                        public void onAlarmListClick(BaseAdapter adapter, View view, int position) {
                            EZDeviceInfo item = list.get(position);
                            Intent intent = null;
                            intent = new Intent(activity, EZMessageActivity2.class);
                            intent.putExtra("com.videogo.EXTRA_DEVICE_ID", item.getDeviceSerial());
                            startActivity(intent);
                        }

                        @Override
                        public void onPlayClick(BaseAdapter adapter, View view, int position) {
                            EZDeviceInfo item = list.get(position);
                            if (item.getCameraNum() <= 0
                                    || item.getCameraInfoList() == null
                                    || item.getCameraInfoList().size() <= 0) {
                                return;
                            }
                            if (item.getCameraNum() == 1
                                    && item.getCameraInfoList() != null
                                    && item.getCameraInfoList().size() == 1) {
                                EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(item, 0);
                                if (cameraInfo == null) {
                                    return;
                                }
                                Intent intent = new Intent(activity, EZRealPlayActivity.class);
                                // 从通道列表跳转过去
                                intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                                intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", item);
                                // Started for a result under REQUEST_CODE (100). It receives both
                                // the single channel and its parent device.
                                startActivityForResult(intent, REQUEST_CODE);
                            }
                        }

                        @Override
                        public void onDeleteClick(BaseAdapter adapter, View view, int position) {
                        }

                        @Override
                        public void onSetDeviceClick(BaseAdapter adapter, View view, int position) {

                            EZDeviceInfo deviceInfo = list.get(position);
                            Intent intent = new Intent(activity, EZDeviceSettingActivity.class);
                            Bundle b = new Bundle();
                            // The device is wrapped in a Bundle stored under the extra "Bundle",
                            // not passed as a direct extra. The settings screen has to unpack it
                            // from there.
                            b.putParcelable("com.videogo.EXTRA_DEVICE_INFO", deviceInfo);
                            intent.putExtra("Bundle", b);
                            startActivity(intent);
                        }

                        @Override
                        public void onDeviceDefenceClick(BaseAdapter adapter, View view,
                                                         int position) {
                        }

                        @Override
                        public void onShareClick(BaseAdapter adapter, View view, int position) {

                            // Only the device serial is handed to the share list screen.
                            activity.skip(CamShareListActivity.class, list.get(position).getDeviceSerial());
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sits outside the try, so the loading dialog closes after a successful rebuild and
            // also after a caught exception.
            dismissDialog();
        }
    };

    @Override
    public void showDialog() {
        // Returns without doing anything when there is no activity to attach the dialog to.
        if (activity == null)
            return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity, R.style.LodingDialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        // Called after show, so that the custom view_pb layout replaces the content the
        // ProgressDialog sets up when it is first shown.
        loadingDialog.setContentView(R.layout.view_pb);
    }

    @Override
    public void dismissDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    private void initFooter() {
        // Returns early once any footer exists, so repeated runnableUi passes add only one
        // add-button footer.
        if (camera_list.getFooterViewsCount() > 0)
            return;

        // Inflated with no parent. addFooterView later attaches it to the list.
        View view = activity.getLayoutInflater().inflate(R.layout.ezcamera_footer_layout, null);

        ImageView btn = (ImageView) view.findViewById(R.id.img_add);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(CaptureActivity.class);
            }
        });
        camera_list.addFooterView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_ying_shi_camera;
    }

    @Override
    public void initBusiness() {
        // Registration here is paired with unregister in onDestroy. It lets BandEvent reach
        // onEventMainThread while the activity exists.
        EventBus.getDefault().register(YingShiCameraActivity.this);
        new TitleBar(activity).setTitle("摄像头").back();
        rl_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(TitleWebViewActivity.class, "http://v2.app-host.example/news/user/action", "设备使用说明");
            }
        });
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(CaptureActivity.class);
            }
        });
        // A null divider removes the separators between camera rows.
        camera_list.setDivider(null);


    }

    private void getSubToken() {


        // Posts only the common parameters that buildUrl adds. On success the token is stored in
        // three places: the field, the app instance (which onResume checks next time), and the
        // SDK.
        HttpUtil.postJSONObject(activity, "https://v2.app-host.example/api/yingshi/getAccountToken", SimpleUtils.buildUrl(activity,
                new PostParams()), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                RespVo respVo = GsonTools.getVo(resp.toString(), RespVo.class);
                // When the response is not a success, nothing is stored and no device list is
                // loaded.
                if (respVo.isSuccess()) {
                    SubTokenVo data = respVo.getData(activity, resp, SubTokenVo.class);
                    access_token = data.getToken();
                    BbcatApp.getInstance().setSubToken(data.getToken());
                    if (BbcatApp.getOpenSDK() != null)
                        BbcatApp.getOpenSDK().setAccessToken(data.getToken());

                    // getDeviceList is a blocking network call, so it runs off the main thread.
                    // Page 0 with size 10 means at most ten devices are listed.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (BbcatApp.getOpenSDK() != null)
                                    list = BbcatApp.getOpenSDK().getDeviceList(0, 10);
                                handler.post(runnableUi);
                            } catch (BaseException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
            }

            @Override
            public void doFailed() {

            }
        });

    }

    /**
     * Sends the serial as "dev". Whatever the response body says, it then reloads the device list
     * so that a newly bound camera appears.
     */
    private void bandDev(String dev) {


        PostParams params = new PostParams();
        params.put("dev", dev);
        HttpUtils.postJSONObject(activity, "https://v2.app-host.example/api/yingshi/bindDev", SimpleUtils.buildUrl(activity,
                params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                // The dialog shown here is closed by runnableUi. Both the success path and the
                // catch post it, so the dialog does not stay open.
                showDialog();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (BbcatApp.getOpenSDK() != null)
                                list = BbcatApp.getOpenSDK().getDeviceList(0, 10);
                            handler.post(runnableUi);
                        } catch (BaseException e) {
                            e.printStackTrace();
                            handler.post(runnableUi);
                        }


                    }
                }).start();
            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * Uses a blocking execute(), so callers must run it off the main thread, as onResume does. It
     * requests the first page of up to five share records using the account token.
     */
    public void GetShareList() {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("accessToken", BbcatApp.getInstance().getAccToken())
                .add("pageStart","0")
                .add("pageSize", "5")
                .build();
        Request request = new Request.Builder()
                .url(HostSetting.rewrite("https://open.ys7.com/api/lapp/share/list"))
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // The body is closed before throwing so the connection is released. The IOException is
            // then caught below and only printed.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }
            String result=response.body().string();
            JSONObject resultJson = new JSONObject(result);
            // Each has() check keeps a missing key from throwing JSONException.
            if(resultJson.has("data")){
                JSONObject dataObject = resultJson.getJSONObject("data");
                if(dataObject.has("friendId")){
                  String friendId= dataObject.getString("friendId");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads on every resume, so changes made on the play, settings or share screens show up on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        String subToken = BbcatApp.getInstance().getSubToken();
        // A cached sub-token skips the backend request. Without one, getSubToken fetches a token
        // and then loads the list.
        if (StringUtils.isNotEmpty(subToken)) {
            if (BbcatApp.getOpenSDK() != null)
                BbcatApp.getOpenSDK().setAccessToken(subToken);
            this.access_token = subToken;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (BbcatApp.getOpenSDK() != null)
                            list = BbcatApp.getOpenSDK().getDeviceList(0, 10);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        // Clearing the list makes runnableUi show the no-data layout instead of
                        // stale rows.
                        list = null;
                    }
                    handler.post(runnableUi);
                }
            }).start();
        } else
            getSubToken();
        // The share list is fetched on every resume, whichever token branch ran.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetShareList();
            }
        }).start();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread for each posted
     * BandEvent.
     */
    public void onEventMainThread(BandEvent event) {
        bandDev(event.getSerialNo());
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops further BandEvents from reaching a destroyed activity.
        EventBus.getDefault().unregister(YingShiCameraActivity.this);
        super.onDestroy();
    }

}
