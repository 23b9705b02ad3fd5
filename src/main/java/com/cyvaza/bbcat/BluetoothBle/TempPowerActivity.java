/*
 * Shows a band wearer's activity counts: today's count comes live from the Bluetooth band, and the
 * three previous days come from a local cache or, in remote mode, from a server list. initBusiness
 * picks one of these paths. It grades the totals against stored max/min thresholds to set status,
 * then queryData posts that status to fetch matching news items. A broadcast receiver decodes band
 * replies into today's count. onDestroy tells the band to stop and unregisters both the receiver
 * and the EventBus subscription. The static send43 flag is set true in initBusiness and false in
 * onDestroy.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.SportSleepVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.SimpleCache;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TempPowerActivity extends SimpleActivity {


    @ViewInject(R.id.todayPower)
    private TextView todayPower;
    /**
     * Static, so it is shared by every instance of the screen; sendCommands empties it before each
     * power request.
     */
    private static ArrayList<Double> hisTemp = new ArrayList<>();
    public static boolean send43 = false;    // 标记是否发43
    @ViewInject(R.id.day1)
    private TextView day1;
    @ViewInject(R.id.day2)
    private TextView day2;
    @ViewInject(R.id.day3)
    private TextView day3;
    @ViewInject(R.id.tv_sport1)
    private TextView tv_sport1;
    @ViewInject(R.id.tv_sport2)
    private TextView tv_sport2;
    @ViewInject(R.id.tv_sport3)
    private TextView tv_sport3;
    @ViewInject(R.id.tv_msg)
    private TextView tv_msg;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    TitleBar bar;
    int totalPower = 0;
    int count = 1;
    /**
     * Grade sent with the news query: "2" above sportMax, "0" below sportMin, "1" normal; stays
     * "1" when grading is skipped.
     */
    String status = "1";
    DecimalFormat df = new DecimalFormat("#.0");
    /**
     * Static; initBusiness sets it to the title bar text.
     */
    public static String currentDay = "";
    private SpUtil sp;
    private String sportMax;
    private String sportMin;


    @Override
    public void initBusiness() {
        recevicer = new BroastRecevice();
        send43 = true;
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        intent.addAction("com.light.ble.service.ACTION_GATT_CONNECTED");
        intent.addAction("com.light.ble.service.ACTION_GATT_DISCONNECTED");
        intent.addAction("com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        // Only broadcasts from senders holding RFLampDevice.PERMISSION are delivered; registering
        // before sendCommands means band replies to that request are not missed.
        registerReceiver(recevicer, intent, RFLampDevice.PERMISSION, null);
        Intent intent2 = getIntent();
        if (intent2 != null) {
            // The boolean extra under key "0" selects remote mode; without it the screen reads the
            // local band.
            isRemote = intent2.getBooleanExtra("0", false);
        }

        bar = new TitleBar(activity).back().setBg("#e79135");
        String time = Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        tv_tips.setText("日期：" + time);
        bar.setTitle("活动量监测");
        currentDay = bar.getTitle();
        SimpleCache cache = SimpleCache.get(activity);
        EventBus.getDefault().register(this);
        sp = new SpUtil(activity, "sp_bbcat");
        // Each label subtracts whole 24-hour periods from now, so day1 is yesterday, day2 two days
        // back and day3 three days back.
        day1.setText(Utils.formatTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "MM月dd日"));
        day2.setText(Utils.formatTime(System.currentTimeMillis() - 48 * 60 * 60 * 1000, "MM月dd日"));
        day3.setText(Utils.formatTime(System.currentTimeMillis() - 72 * 60 * 60 * 1000, "MM月dd日"));
        // Stored as strings; an empty value or "0.0" in either one turns off grading below and in
        // showData.
        sportMax = sp.getStringValue("bbcat_notify_5max");
        sportMin = sp.getStringValue("bbcat_notify_5min");

        // Remote mode skips the band and cache entirely; getSport fills the counts later, when the
        // reply arrives.
        if (isRemote) {
            getSport();
            return;
        }
        if (Tools.device != null && Tools.device.deviceName != null) {
            // A device name of 6 or 7 characters, with the stored flag off, shows zeros and the
            // "monitoring off" message and only loads news.
            if ((Tools.device.deviceName.length() == 6 || Tools.device.deviceName.length() == 7) && !sp.getBoolValue("bbcat_powe_is_connect")) {
                tv_sport1.setText("0");
                tv_sport2.setText("0");
                tv_sport3.setText("0");
                todayPower.setText("0");
                tv_msg.setText("当前使用医用手环，活动量监测默认关闭，可在个人中心-手环配置中开启活动量监测。");
                queryData();
                return;
            }
            // The power request goes out only on a live connection; cached history below is shown
            // either way.
            if (Tools.device.isConnected()) {
                sendCommands();
            }
        } else {
            // With no device or no name there is nothing to read, so only news is loaded, with the
            // default status "1".
            queryData();
            return;
        }


        // Reaching here means Tools.device and its name are non-null. The cache key is the
        // yyyy-MM-dd date followed by the device name; a missing entry returns null and leaves
        // that label unchanged.
        List<Integer> list1 = (ArrayList<Integer>) cache.getAsObject(Utils.formatTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "yyyy-MM-dd") + Tools.device.deviceName);
        List<Integer> list2 = (ArrayList<Integer>) cache.getAsObject(Utils.formatTime(System.currentTimeMillis() - 48 * 60 * 60 * 1000, "yyyy-MM-dd") + Tools.device.deviceName);
        List<Integer> list3 = (ArrayList<Integer>) cache.getAsObject(Utils.formatTime(System.currentTimeMillis() - 72 * 60 * 60 * 1000, "yyyy-MM-dd") + Tools.device.deviceName);
        int total1 = 0, total2 = 0, total3 = 0;
        if (list1 != null) {
            total1 = 0;
            for (int i1 : list1) {
                total1 += i1;
            }
            tv_sport1.setText(total1 + "频次");
        }
        if (list2 != null) {
            total2 = 0;
            for (int i2 : list2) {
                total2 += i2;
            }
            tv_sport2.setText(total2 + "频次");
        }
        if (list3 != null) {
            for (int i3 : list3) {
                total3 += i3;
            }
            tv_sport3.setText(total3 + "频次");
        }
        // Only yesterday's total1 is graded. Example: with max "800" and min "200", a total1 of
        // 900 gives status "2", 150 gives "0", and 500 gives "1" with the normal message.
        if (!Utils.isEmpty(sportMax) && !sportMax.equals("0.0") && !Utils.isEmpty(sportMin) && !sportMin.equals("0.0")) {

            if (total1 > Float.parseFloat(sportMax)) {

                tv_msg.setText(sp.getStringValue("bbcat_5max_msg"));
                status = "2";
            } else if (total1 < Float.parseFloat(sportMin)) {
                tv_msg.setText(sp.getStringValue("bbcat_5min_msg"));
                status = "0";
            } else {
                tv_msg.setText("亲爱的宝妈宝爸，昨天您的宝宝活动量正常，请继续保持哦");
                status = "1";
            }

        }
        // Runs after status is decided, so the news fetched matches the grade.
        queryData();
    }

    /**
     * Expects the list ordered yesterday, two days back, three days back, matching the labels.
     * Null or fewer than three entries shows zeros. Unlike the local path, it grades the sum of
     * all three days. Float.parseFloat throws on a non-numeric sport value; getSport catches that.
     */
    private void showData(List<SportSleepVo> list) {
        if (list == null || list.size() < 3) {
            tv_sport1.setText("0");
            tv_sport2.setText("0");
            tv_sport3.setText("0");
            tv_msg.setText("对方暂时没有数据哦");

        } else {
            tv_sport1.setText(list.get(0).getSport() + "频次");
            tv_sport2.setText(list.get(1).getSport() + "频次");
            tv_sport3.setText(list.get(2).getSport() + "频次");
            float total = Float.parseFloat(list.get(0).getSport()) + Float.parseFloat(list.get(1).getSport()) + Float.parseFloat(list.get(2).getSport());
            if (!Utils.isEmpty(sportMax) && !sportMax.equals("0.0") && !Utils.isEmpty(sportMin) && !sportMin.equals("0.0")) {

                if (total > Float.parseFloat(sportMax)) {
                    tv_msg.setText(sp.getStringValue("bbcat_5max_msg"));
                    status = "2";
                } else if (total < Float.parseFloat(sportMin)) {
                    tv_msg.setText(sp.getStringValue("bbcat_5min_msg"));
                    status = "0";
                } else {
                    tv_msg.setText("亲爱的宝妈宝爸，昨天您的宝宝活动量正常，请继续保持哦");
                    status = "1";
                }

            }

        }
        // The remote list carries no live count for today, so today is shown as 0.
        todayPower.setText("0");
        queryData();
    }


    @ViewInject(R.id.ll_news)
    LinearLayout ll_news;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    /**
     * Posts type "1" and the current status. On success it inflates one item_recommend view per
     * news entry and appends it to ll_news; a tap opens NewsDetailActivity with that entry's id. A
     * null list toasts and closes the screen, and a network failure does nothing.
     */
    private void queryData() {
        PostParams params = new PostParams();
        params.put("type", "1");
        params.put("status", status);
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/Band/news", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject resut) {
                RespVo vo = GsonTools.getVo(resut.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    List<NewsVo> list = vo.getListData(activity, resut, NewsVo.class);
                    if (list == null) {
                        toast("查询数据失败,请重试");
                        finish();
                        return;
                    }
                    for (final NewsVo newsVo : list) {
                        View view = activity.makeView(R.layout.item_recommend);
                        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
                        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                        TextView tvComeFrom = (TextView) view.findViewById(R.id.tv_come_form);
                        Glide.with(activity.getApplicationContext())
                                .load(SimpleUtils.getImageUrl(newsVo.getCover()))
                                .into(ivImage);
                        tvTitle.setText(newsVo.getTitle());
                        tvComeFrom.setText(newsVo.getDescription());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.skip(NewsDetailActivity.class, newsVo.getId());
                            }
                        });
                        ll_news.addView(view);
                    }
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {

            }
        });
    }

    private boolean isFirstReply = true;

    /**
     * A RefreshEvent posted on EventBus reruns queryData on the main thread, and each run appends
     * another set of items to ll_news.
     */
    public void onEventMainThread(RefreshEvent refreshEvent) {
        queryData();
    }

    @Override
    protected void onDestroy() {
        // EventBus is unregistered first so no RefreshEvent reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        send43 = false;
        if (Tools.device != null) {
            // Tells the band to stop the power data started by sendCommands.
            Tools.device.sendUpdate(CommandUtil.stopGetPower());
        }
        if (recevicer != null)
            unregisterReceiver(recevicer);
    }

    class BroastRecevice extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            byte[] data = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
            // The extra may be null for the connection actions, so data is checked before
            // decoding.
            if (action.equals("com.light.ble.service.ACTION_DATA_AVAILABLE")) {
                if (data != null) {
                    String hexString = Tools.byte2Hex(data);
                    int code = CommandUtil.getResultMsg(hexString);
                    // Result code 2 carries a history marker in hex chars 2..6, which are bytes 1
                    // and 2; "FFFF" there means the band has no history.
                    if (code == 2) {
                        String content = StringHexUtils.Bytes2HexString(data);
                        String power = content.substring(2, 6);
                        if ("FFFF".equals(power)) {
                            dismissDialog();
                            toast("没有历史数据");
                        }
                    } else if (code == 3) {
                        // today's activity count is the hex field at chars 20..24
                        String content = StringHexUtils.Bytes2HexString(data);
                        String power = content.substring(20, 24);
                        // Example: a field "01F4" parses to 500. Four hex digits give at most
                        // 0xFFFF, which is 65535, so the value always fits in an int.
                        BigInteger bit = new BigInteger(power, 16);
                        int i = Integer.parseInt(bit.toString());
                        dismissDialog();
                        todayPower.setText("" + i);
                    }

                }

            } else if (action.equals("com.light.ble.service.ACTION_GATT_CONNECTED")) {
            } else if (action.equals("com.light.ble.service.ACTION_GATT_DISCONNECTED")) {
                // Losing the band closes the screen, because its live data can no longer update.
                toast("手环断开，请重新连接");
                finish();
            }
        }
    }

    /**
     * Does nothing without a device; the reply arrives in BroastRecevice as result code 3.
     */
    private void sendCommands() {
        if (Tools.device != null) {
            hisTemp.clear();
            Tools.device.sendUpdate(CommandUtil.getPower());
        }
    }

    /**
     * A message with what == 1 carries today's count as an Integer in obj; the cast unboxes it, so
     * any other type there would throw.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                dismissDialog();
                int power = (int) msg.obj;
                todayPower.setText("" + power);
            }
        }

        ;
    };
    private BroastRecevice recevicer;
    int i = 0;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_sport_new;
    }

    public static class RefreshEvent {

    }

    private List<SportSleepVo> sportlist;
    /**
     * Set from the intent extra in initBusiness and checked there before any band access.
     */
    private boolean isRemote = false;

    /**
     * Posts with no extra parameters. A failure in parsing or in showData is caught and printed,
     * which leaves the views as they were; a network failure shows a toast.
     */
    private void getSport() {
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/remote/remoteDataList", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resut) {
                RespVo vo = GsonTools.getVo(resut.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    try {
                        sportlist = vo.getListData(activity, resut, SportSleepVo.class);
                        showData(sportlist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    activity.toast(vo.getMessage());

                }
            }

            @Override
            public void doFailed() {
                activity.toast("获取活动量失败");
            }
        });
    };
}
