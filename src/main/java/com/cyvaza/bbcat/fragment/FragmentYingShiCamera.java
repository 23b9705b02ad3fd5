/*
 * Shows the user's cameras in a list loaded through the open SDK and sends each row's buttons to
 * live play, alarm, settings, share and playback screens. On resume it reuses a sub-account token
 * cached in the application, or else requests one from the server and stores it in the application
 * and the SDK. Either way it then loads the first device page on a worker thread. Device loads
 * post runnableUi to the main-thread handler, which switches between the list and the empty view,
 * rebuilds the adapter and closes the loading dialog. A BandEvent arriving over EventBus binds a
 * serial on the server and reloads the list. A share-list request also runs on its own thread at
 * every resume.
 */
package com.cyvaza.bbcat.fragment;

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

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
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
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.DateTimeUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentYingShiCamera extends BaseFragment{

    /**
     * Written by worker threads and read by runnableUi and the row listeners on the main thread;
     * null after a failed load, and row positions index straight into it.
     */
    List<EZDeviceInfo> list;
    /**
     * Mirrors the token last given to the SDK, whether it came from the cache or from getSubToken.
     */
    private String access_token;
    @ViewInject(R.id.img_add)
    private ImageView img_add;

    @ViewInject(R.id.camera_list)
    private ListView camera_list;

    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;
    @ViewInject(R.id.rl_description)
    private RelativeLayout rl_description;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment;
     * worker threads post runnableUi here so that view changes happen on that thread.
     */
    private Handler handler = new Handler();
    private EZCameraListAdapter adapter;
    private ProgressDialog loadingDialog;

    /**
     * Request code for the live-play launch.
     */
    public final static int REQUEST_CODE=100;
    public final static int RESULT_CODE=101;

    @ViewInject(R.id.ll_add)
    private LinearLayout ll_add;

    /**
     * Must run on the main thread because it touches views; each run reflects whatever list holds
     * at that moment, with null and empty both showing the no-data layout.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            try {
                if (list == null || list.size() == 0) {
                    camera_list.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                } else {
                    camera_list.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                    // A fresh adapter is made on every run, so the listener below always indexes
                    // the current list.
                    adapter = new EZCameraListAdapter(activity, list);
                    camera_list.setAdapter(adapter);
                    // initFooter adds the footer only once, so repeated refreshes do not stack
                    // footers.
                    initFooter();
                    adapter.setOnClickListener(new EZCameraListAdapter.OnClickListener() {
                        @Override
                        public void onPlayClick(BaseAdapter adapter, View view, int position) {

                            EZDeviceInfo device = list.get(position);
                            // Devices with no cameras ignore the tap.
                            if (device.getCameraNum() <= 0 || device.getCameraInfoList() == null
                                    || device.getCameraInfoList().size() <= 0) {
                                return;
                            }
                            // Only a device with exactly one camera opens live play; for example,
                            // cameraNum 2 passes the first check but fails this one, so the tap
                            // does nothing.
                            if (device.getCameraNum() == 1 && device.getCameraInfoList() != null
                                    && device.getCameraInfoList().size() == 1) {
                                EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(device, 0);
                                if (null == cameraInfo) {
                                    return;
                                }
                                Intent realPlayIntent = new Intent(activity, EZRealPlayActivity.class);
                                realPlayIntent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                                realPlayIntent.putExtra("com.videogo.EXTRA_DEVICE_INFO", device);
                                // Started for a result using REQUEST_CODE, unlike the other row
                                // actions.
                                startActivityForResult(realPlayIntent,REQUEST_CODE);
                            }
                        }

                        @Override
                        public void onAlarmListClick(BaseAdapter adapter, View view, int position) {
                            EZDeviceInfo device = list.get(position);

                            Intent alarmlist = new Intent(activity, EZMessageActivity2.class);
                            alarmlist.putExtra("com.videogo.EXTRA_DEVICE_ID", device.getDeviceSerial());
                            startActivity(alarmlist);
                        }

                        @Override
                        public void onSetDeviceClick(BaseAdapter adapter, View view, int position) {
                            EZDeviceInfo deviceInfo = list.get(position);

                            Intent intent = new Intent(activity, EZDeviceSettingActivity.class);
                            Bundle data = new Bundle();
                            // The device goes inside a Bundle stored under the key "Bundle", not
                            // directly as an intent extra.
                            data.putParcelable("com.videogo.EXTRA_DEVICE_INFO", deviceInfo);
                            intent.putExtra("Bundle", data);
                            startActivity(intent);
                        }

                        @Override
                        public void onDeviceDefenceClick(BaseAdapter adapter, View view, int position) {

                        }

                        @Override
                        public void onShareClick(BaseAdapter adapter, View view, int position) {
                            // Passes only the device serial to the share screen.
                            activity.skip(CamShareListActivity.class,list.get(position).getDeviceSerial());
                        }

                        @Override
                        public void onRemotePlayBackClick(BaseAdapter adapter, View view, int position) {

                            EZDeviceInfo device;
                            device = list.get(position);

                            if (device.getCameraNum() <= 0 || device.getCameraInfoList() == null
                                    || device.getCameraInfoList().size() <= 0) {
                                return;
                            }
                            // Same single-camera rule as live play; the playback list opens on the
                            // current date.
                            if (device.getCameraNum() == 1 && device.getCameraInfoList() != null
                                    && device.getCameraInfoList().size() == 1) {
                                EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(device, 0);
                                if (null == cameraInfo) {
                                    return;
                                }
                                Intent intent = new Intent(activity, PlayBackListActivity.class);
                                intent.putExtra("queryDate", DateTimeUtil.getNow());
                                intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onDevicePictureClick(BaseAdapter adapter, View view, int position) {

                        }

                        @Override
                        public void onDeviceVideoClick(BaseAdapter adapter, View view, int position) {

                        }

                        @Override
                        public void onDeleteClick(BaseAdapter adapter, View view, int position) {

                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Outside the try, so the dialog closes even when the view update throws.
            dismissDialog();

        }
    };

    /**
     * Carries a scanned device serial; posted through EventBus and handled by onEventMainThread.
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
     * Creates the dialog once and reuses it; returns without effect if the fragment has no
     * activity.
     */
    public void showDialog() {
        if (activity == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity, R.style.LodingDialog);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        // Set after show() because the dialog builds its default layout on first show, which would
        // otherwise replace this one.
        loadingDialog
                .setContentView(R.layout.view_pb);
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The footer count check makes this idempotent; the footer's add button opens the same scanner
     * as img_add.
     */
    private void initFooter(){
        if (camera_list.getFooterViewsCount() > 0){
            return ;
        }
        View footview = activity.getLayoutInflater().inflate(R.layout.ezcamera_footer_layout , null);
        ImageView img = (ImageView) footview.findViewById(R.id.img_add);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(CaptureActivity.class);
            }
        });
        camera_list.addFooterView(footview);
    }

    @Override
    protected void setListener() {
        // Registered here and unregistered in onDestroy, so this must run once per fragment
        // instance.
        EventBus.getDefault().register(this);
        rl_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(TitleWebViewActivity.class,"http://v2.app.example/news/user/action" ,"设备使用说明");
            }
        });
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(CaptureActivity.class);
            }
        });
        camera_list.setDivider(null);
    }

    /**
     * On success the token is stored in the application, so the next onResume takes the cached
     * path, and in the SDK, which the device request right after it needs.
     */
    private void getSubToken() {
        HttpUtil.postJSONObject(activity, "https://v2.app.example/api/yingshi/getAccountToken", SimpleUtils.buildUrl(activity , new PostParams()), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                RespVo vo = GsonTools.getVo(resp.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    SubTokenVo record = vo.getData(activity, resp, SubTokenVo.class);
                    access_token = record.getToken();
                    BbcatApp.getInstance().setSubToken(access_token);
                    BbcatApp.getOpenSDK().setAccessToken(record.getToken());
                    // If getDeviceList throws here nothing is posted, so the view and any open
                    // dialog stay as they were.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Page index 0 with page size 10, so at most ten devices are
                                // shown.
                                list =  BbcatApp.getOpenSDK().getDeviceList(0, 10);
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

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_main;
    }

    /**
     * Sends the serial as "dev"; the response body is not checked, so any answer that reaches
     * getResp triggers a reload.
     */
    private void bandDev(String dev) {
        PostParams params = new PostParams();
        params.put("dev", dev);
        HttpUtils.postJSONObject(activity, "https://v2.app.example/api/yingshi/bindDev", SimpleUtils.buildUrl(activity , params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                // Shown on the main thread before the worker starts; runnableUi closes it when the
                // reload ends.
                showDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            list =  BbcatApp.getOpenSDK().getDeviceList(0, 10);
                        } catch (BaseException e) {
                            e.printStackTrace();
                            // A failed load clears the list so the no-data view appears instead of
                            // stale devices.
                            list = null;
                        }
                        handler.post(runnableUi);
                    }
                }).start();
            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * Blocking OkHttp execute, so it must be called off the main thread, as onResume does; sends
     * the account token from the application with page start 0 and page size 5.
     */
    public void GetShareList() {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder()
                .add("accessToken", BbcatApp.getInstance().getAccToken())
                .add("pageStart" , "0")
                .add("pageSize" , "5");
        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(HostSetting.rewrite("https://open.ys7.com/api/lapp/share/list"))
                .post(body)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // A non-2xx status becomes an IOException and goes to the same catch as network
            // errors.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            String resp = response.body().string();
            JSONObject object = new JSONObject(resp);
            if (object.has("data")) {
                JSONObject object2 = object.getJSONObject("data");
                if (object2.has("friendId")) {
                    object2.getString("friendId");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing the response releases its connection even when parsing fails.
            if (response != null) {
                response.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String subToken = BbcatApp.getInstance().getSubToken();
        // Cached token: skip the server request and load devices straight away.
        if (StringUtils.isNotEmpty(subToken)) {
            BbcatApp.getOpenSDK().setAccessToken(subToken);
            access_token = subToken;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        list =  BbcatApp.getOpenSDK().getDeviceList(0, 10);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        list = null;
                    }
                    handler.post(runnableUi);
                }
            }).start();
        } else {
            getSubToken();
        }
        // Runs on every resume, independent of which token path was taken.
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
     * EventBus delivers to this method name on the main thread, which bandDev needs because it
     * shows a dialog.
     */
    public void onEventMainThread(BandEvent event) {
        bandDev(event.getSerialNo());
    }

    @Override
    public void onDestroy() {
        // Unregistered before the superclass teardown so no event reaches a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
