/*
 * Shows a child's sleep summary for one of the last three days, in either of two modes. In remote
 * mode (intent extra "0" true) a list of sleep records is fetched over HTTP and the spinner
 * position picks the record. In local mode the broadcast receiver parses band data packets,
 * collects one four-value sum per packet into the static hisFlag list, and caches the list under a
 * date-plus-device-name key. Spinner or popup selections then read that cache and pass the list
 * through the handler to excuteData. Both display paths compare total hours against stored min/max
 * thresholds, set status, and finish with queryData, which loads news items matching that status.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 睡眠监测界面
 */
public class TempHistoryActivity extends SimpleActivity {

    /**
     * This is static, so packet sums collect across activity instances until 72 arrive, a
     * transfer ends, or the process ends.
     */
    private static ArrayList<Integer> hisFlag = new ArrayList<>();
    /**
     * Registered in initBusiness and unregistered in onDestroy.
     */
    private BroastRecevice recevicer;
    private SpUtil sp;
    /**
     * Three yyyy-MM-dd strings: index 0 is yesterday, 1 two days ago, 2 three days ago. In remote
     * mode the spinner position is also used as an index into sleeplist.
     */
    private List<String> dateList;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Hour thresholds read from SpUtil; an empty value or "0.0" in either one skips the threshold
     * comparison and the quality score.
     */
    String sleepMaxNOTIFY, sleepMinNOTIFY;
    @ViewInject(R.id.light_sleep)
    private TextView light_sleep; //浅睡

    @ViewInject(R.id.spinner)
    private Spinner spinner;

    @ViewInject(R.id.deep_sleep)
    private TextView deep_sleep; //深睡

    @ViewInject(R.id.sober_sleep)
    private TextView sober_sleep;//清醒

    @ViewInject(R.id.total_sleep)
    private TextView total_sleep;//总睡眠

    @ViewInject(R.id.sleep_quality)
    private TextView sleep_quality;//质量

    @ViewInject(R.id.tv_msg)
    private TextView tv_msg;//提示

    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    @ViewInject(R.id.ll_news)
    LinearLayout ll_news;


    private PopupWindow popupWindowGuys;
    private View popupGuys;

    /**
     * Holds only one packet's sum, because the receiver resets it to 0 right after adding the sum
     * to hisFlag.
     */
    int totalPower = 0;

    TitleBar bar;

    /**
     * Filled by getSport; stays null until that request succeeds, and the spinner listener treats
     * null as no data.
     */
    private List<SportSleepVo> sleeplist;
    /**
     * "0" below the minimum, "1" normal, "2" above the maximum. It is sent to the news query, and
     * it keeps its last value when thresholds are not set.
     */
    private String status = "1";
    /**
     * Date string chosen in the popup; the receiver uses it as the prefix of the cache key, so it
     * decides which day incoming packets are stored under.
     */
    private String currentData = "";
    private boolean isRemote = false;


    /**
     * Messages with what == 1 carry a cached object (possibly null) into excuteData on the main
     * thread; any other what value is ignored.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Object object = msg.obj;
                excuteData(object);
            }
        }
    };

    @Override
    public int setLayoutResID() {
        return R.layout.activity_sleep_new;
    }


    boolean isFirst = true;

    /**
     * True from initBusiness until onDestroy; being static, it reflects whether any instance is
     * currently alive.
     */
    public static boolean send43 = false;

    /**
     * Order matters: the receiver is registered, the mode is read from the intent, the spinner is
     * wired, and the thresholds are loaded before the first display. Both display paths read
     * sleepMaxNOTIFY and sleepMinNOTIFY.
     */
    @Override
    public void initBusiness() {
        recevicer = new BroastRecevice();
        send43 = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.light.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.light.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED");

        registerReceiver(recevicer, filter);

        Intent intent = getIntent();
        if (null != intent) {
            // Missing extra or intent defaults to local mode.
            isRemote = intent.getBooleanExtra("0", false);
        }

        bar = new TitleBar(activity).back().setTitle("睡眠监测").setBg("#3785df");

        sp = new SpUtil(activity, "sp_bbcat");
        SimpleCache mCache = SimpleCache.get(activity);

        // Needed so onEventMainThread receives RefreshEvent; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        dateList = new ArrayList<String>();

        // 24 * 3600 * 1000 is 86,400,000 ms per day; even the three-day value, 259,200,000, fits
        // in an int. The formatted dates double as cache key prefixes.
        dateList.add(Utils.formatTime(System.currentTimeMillis() - 24 * 3600 * 1000, "yyyy-MM-dd"));
        dateList.add(Utils.formatTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000, "yyyy-MM-dd"));
        dateList.add(Utils.formatTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000, "yyyy-MM-dd"));

        arr_adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, dateList);

        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(arr_adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


                if (isRemote) {
                    // A position past the end of the list, or a list not yet loaded, shows the
                    // no-data state.
                    if (null != sleeplist && sleeplist.size() > arg2) {
                        showData(sleeplist.get(arg2));
                    } else {
                        showData(null);
                    }

                } else {


                    // A band whose name is exactly six characters, with "bbcat_powe_is_connect"
                    // false, gets a zeroed display and a notice instead of cached data; news is
                    // still loaded.
                    if (null != Tools.device && Tools.device.deviceName != null && Tools.device.deviceName.length() == 6 && !sp.getBoolValue("bbcat_powe_is_connect")) {
                        total_sleep.setText("时长：" + 0);
                        deep_sleep.setText(0 + "");
                        sober_sleep.setText(0 + "");
                        light_sleep.setText(0 + "");
                        sleep_quality.setText(0 + "");
                        tv_msg.setText("当前使用医用手环，睡眠监测默认关闭，可在个人中心-手环配置中开启睡眠监测。");
                        queryData();
                    } else {
                        // The key is the selected date string followed by the device name. The
                        // lookup is posted as a message, so excuteData runs after this callback
                        // returns.
                        Object obj = null == Tools.device ? null : SimpleCache.get(getActivity()).getAsObject(dateList.get(arg2) + Tools.device.deviceName);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = obj;
                        handle.sendMessage(message);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        sleepMaxNOTIFY = sp.getStringValue("bbcat_notify_3max");
        sleepMinNOTIFY = sp.getStringValue("bbcat_notify_3min");

        // Remote mode waits for getSport. Local mode repeats the spinner logic for yesterday but
        // calls excuteData directly instead of going through the handler.
        if (isRemote) {
            getSport();
        } else {

            if (null != Tools.device && Tools.device.deviceName != null && Tools.device.deviceName.length() == 6 && !sp.getBoolValue("bbcat_powe_is_connect")) {
                total_sleep.setText("0");
                deep_sleep.setText(0 + "");
                sober_sleep.setText(0 + "");
                light_sleep.setText(0 + "");
                sleep_quality.setText(0 + "");
                tv_msg.setText("当前使用医用手环，睡眠监测默认关闭，可在个人中心-手环配置中开启睡眠监测。");
                queryData();
            } else {
                // With no device connected, obj is null and excuteData does nothing, so the views
                // keep their layout defaults.
                Object obj = null == Tools.device ? null : mCache.getAsObject(Utils.formatTime(System.currentTimeMillis() - 24 * 3600 * 1000, "yyyy-MM-dd") + Tools.device.deviceName);
                excuteData(obj);
            }
        }


    }


    /**
     * Renders one remote record whose fields are minute counts held as strings. Total sleep is
     * 1440 minus awake minutes: awake "600" gives 840, shown as "14小时0分钟". A null bean zeros every
     * view. Both branches end by loading news with the current status.
     */
    private void showData(SportSleepVo bean) {

        if (null != bean) {


            // parseInt throws on non-numeric fields; when called from getSport, that exception is
            // caught there and the no-data state is shown instead.
            int sleep = 24 * 60 - Integer.parseInt(bean.getAwake()); //总睡眠


            deep_sleep.setText(minTOHour(Integer.parseInt(bean.getSleep_deep())));
            sober_sleep.setText(minTOHour(Integer.parseInt(bean.getAwake())));
            light_sleep.setText(minTOHour(Integer.parseInt(bean.getSleep_shallow())));
            total_sleep.setText("时长：" + minTOHour(sleep));


            // When thresholds are unset, status and the message are left unchanged and the quality
            // view is not written.
            if (Utils.isEmpty(sleepMaxNOTIFY) || sleepMaxNOTIFY.equals("0.0") || Utils.isEmpty(sleepMinNOTIFY) || sleepMinNOTIFY.equals("0.0")) {//为null或者为0
            } else {
                // The division is on ints before conversion to float, so 479 minutes gives 7.0
                // hours, not 7.98.
                float sleepT = sleep / 60;

                if (sleepT > Float.parseFloat(sleepMaxNOTIFY)) {
                    tv_msg.setText(sp.getStringValue("bbcat_3max_msg"));
                    status = "2";
                } else if (sleepT < Float.parseFloat(sleepMinNOTIFY)) {
                    tv_msg.setText(sp.getStringValue("bbcat_3min_msg"));
                    status = "0";
                } else {
                    tv_msg.setText("亲爱的宝妈宝爸，您的宝宝睡眠正常，请继续保持哦");
                    status = "1";
                }

                // At or above the minimum the score is 100; below it the score is the ratio scaled
                // and truncated. For example, 10 hours against a 12-hour minimum gives 83.
                if (sleepT >= Float.parseFloat(sleepMinNOTIFY)) {
                    sleep_quality.setText(100 + "");
                } else {
                    int sleepQuality = (int) (sleepT / Float.parseFloat(sleepMinNOTIFY) * 100);
                    sleep_quality.setText(sleepQuality + "");
                }
            }


        } else {
            deep_sleep.setText(0 + "");
            sober_sleep.setText(0 + "");
            light_sleep.setText(0 + "");
            total_sleep.setText(0 + "");
            sleep_quality.setText(0 + "");
            tv_msg.setText("对方暂时没有数据哦");
        }

        queryData();

    }

    /**
     * Splits minutes into whole hours and the remainder: 135 becomes "2小时15分钟". Java division
     * truncates toward zero, so -30 becomes "0小时-30分钟".
     */
    private String minTOHour(int min) {

        int hours = min / 60;
        int minites = min - (hours * 60);

        String minutsResult = hours + "小时" + minites + "分钟";

        return minutsResult;
    }


    /**
     * Expects the ArrayList<Integer> that the receiver cached; null does nothing, not even the
     * news reload. Each entry stands for 20 minutes, so a full set of 72 covers 1440 minutes, one
     * day. Values up to 60 count as deep sleep, 300 and up as awake, and anything between as light
     * sleep.
     */
    private void excuteData(Object object) {
        if (object != null) {

            // A cached object that is not a list makes this cast throw ClassCastException.
            ArrayList<Integer> testFlag = (ArrayList<Integer>) object;

            int deepSleep = 0;
            int lightSleep = 0;
            int soberSleep = 0;

            if (null != testFlag) {
                // Example: entries 50, 120 and 400 give deep 20, light 20 and awake 20 minutes.
                for (int i : testFlag) {
                    if (i <= 60) {
                        deepSleep += 20;
                    } else if (i >= 300) {
                        soberSleep += 20;
                    } else {
                        lightSleep += 20;
                    }
                }
            }
            // Awake time is excluded, so the example above totals 40 minutes, shown as "0小时40分钟".
            int totalSleep = deepSleep + lightSleep;

            int show1 = totalSleep / 60;

            int show2 = deepSleep / 60;

            int show3 = lightSleep / 60;

            int hshowobber = soberSleep / 60;

            // Only whole hours are compared against the thresholds: 470 minutes gives 7.0.
            float sleepT = show1;
            total_sleep.setText("时长：" + show1 + "小时" + (totalSleep - (show1 * 60)) + "分钟");

            deep_sleep.setText(show2 + "小时" + (deepSleep - (show2 * 60)) + "分钟");
            light_sleep.setText(show3 + "小时" + (lightSleep - (show3 * 60)) + "分钟");
            sober_sleep.setText(hshowobber + "小时" + (soberSleep - (hshowobber * 60)) + "分钟");


            if (Utils.isEmpty(sleepMaxNOTIFY) || sleepMaxNOTIFY.equals("0.0") || Utils.isEmpty(sleepMinNOTIFY) || sleepMinNOTIFY.equals("0.0")) {//为null或者为0
            } else {


                if (sleepT > Float.parseFloat(sleepMaxNOTIFY)) {
                    tv_msg.setText(sp.getStringValue("bbcat_3max_msg"));
                    status = "2";
                } else if (sleepT < Float.parseFloat(sleepMinNOTIFY)) {
                    tv_msg.setText(sp.getStringValue("bbcat_3min_msg"));
                    status = "0";
                } else {
                    tv_msg.setText("亲爱的宝妈宝爸，您的宝宝睡眠正常，请继续保持哦");
                    status = "1";
                }

                if (sleepT >= Float.parseFloat(sleepMinNOTIFY)) {
                    sleep_quality.setText(100 + "");
                } else {
                    int sleepQuality = (int) (sleepT / Float.parseFloat(sleepMinNOTIFY) * 100);
                    sleep_quality.setText(sleepQuality + "");
                }
            }

            // Runs after the threshold block, so for an empty list this message replaces any
            // threshold message. status may already have been set to "0", since 0 hours is below
            // any positive minimum.
            if (testFlag.size() == 0) {
                tv_msg.setText("当日无睡眠数据");
            }

            queryData();
        }
    }


    /**
     * Does nothing without a connected device; otherwise it sends the command built from macString
     * and shows a dialog.
     */
    private void sendCommands(String macString, boolean hasHistory) {
        if (Tools.device != null) {
            isFirst = true;
            Tools.device.sendUpdate(CommandUtil.getCaryRd(macString));
            showDialog();
        }
    }


    /**
     * Posts type "2" and the current status. On success it rebuilds ll_news with one clickable row
     * per news item. A null list shows a toast and closes the activity. A failed request leaves
     * the list as it was.
     */
    private void queryData() {
        PostParams params = new PostParams();
        params.put("type", "2");
        params.put("status", status);

        HttpUtils.postJSONObject(activity, "https://v2.app-server.example/api/Band/news", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject obj) {

                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSuccess()) {


                    List<NewsVo> list = vo.getListData(activity, obj, NewsVo.class);

                    if (list == null) {
                        toast("查询数据失败,请重试");
                        finish();
                        return;
                    }

                    // Clearing first keeps repeated calls, which happen on every display and on
                    // each RefreshEvent, from stacking duplicate rows.
                    ll_news.removeAllViews();
                    for (final NewsVo newsVo : list) {


                        View v = activity.makeView(R.layout.item_recommend);
                        ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
                        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                        TextView tv_come_form = (TextView) v.findViewById(R.id.tv_come_form);

                        // Uses the application context, so the image load is not bound to this
                        // activity's lifecycle.
                        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getCover())).into(iv_image);
                        tv_title.setText(newsVo.getTitle());
                        tv_come_form.setText(newsVo.getDescription());

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen with the item's id.
                                activity.skip(NewsDetailActivity.class, newsVo.getId());
                            }
                        });

                        ll_news.addView(v);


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


    /**
     * Called on the main thread by EventBus for each posted RefreshEvent; it only reloads news
     * with the current status and does not redraw sleep data.
     */
    public void onEventMainThread(TempHistoryActivity.RefreshEvent event) {
        queryData();
    }

    /**
     * Undoes the receiver and EventBus registrations made in initBusiness and clears send43 before
     * the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (recevicer != null) {
            unregisterReceiver(recevicer);
        }
        EventBus.getDefault().unregister(this);
        TempHistoryActivity.send43 = false;
        super.onDestroy();
    }

    class BroastRecevice extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Read for every action, but only checked for null in the data-available branch.
            byte[] data = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");

            if (action.equals("com.light.ble.service.ACTION_DATA_AVAILABLE")) { //可以开始干活了

                if (data == null) {
                    return;
                }

                String dataStr = Tools.byte2Hex(data);
                // The packet is classified from its hex form; only result type 2 is handled, and
                // other types are ignored.
                int resultStr = CommandUtil.getResultMsg(dataStr);

                switch (resultStr) {

                    case 2: {
                        // Two hex characters per byte, so string index 2k is the start of byte k.
                        String backResult = StringHexUtils.Bytes2HexString(data);
                        // Hex chars 2–6 are bytes 1–2 of the packet; "FFFF" marks the end of a
                        // transfer, and the partial hisFlag is cached and then cleared.
                        if ("FFFF".equals(backResult.substring(2, 6))) {//结束返回了

                            SimpleCache mCache = SimpleCache.get(activity);
                            mCache.put(currentData + Tools.device.deviceName, hisFlag);
                            hisFlag.clear();

                        } else if ("0000".equals(backResult.substring(2, 6))) {


                        } else {
                            // Reads four 16-bit big-endian values at bytes 3–4, 7–8, 11–12 and
                            // 15–16, so the packet must be at least 16 bytes long or substring
                            // throws. For example, "0100" parses to 256, so each value is at most
                            // 65535.
                            int step1 = Integer.parseInt(new BigInteger(backResult.substring(6, 10), 16).toString());
                            int step2 = Integer.parseInt(new BigInteger(backResult.substring(14, 18), 16).toString());
                            int step3 = Integer.parseInt(new BigInteger(backResult.substring(22, 26), 16).toString());
                            int step4 = Integer.parseInt(new BigInteger(backResult.substring(30, 34), 16).toString());

                            // Because totalPower is 0 here, this is just the packet's four values
                            // added together, at most 262,140.
                            totalPower = totalPower + step1 + step2 + step3 + step4;

                            hisFlag.add(totalPower);
                            totalPower = 0;

                            // 72 entries make a full set; the set is written to the cache under
                            // currentData plus the device name and then cleared so the next day starts empty.
                            if (hisFlag.size() == 72) {
                                SimpleCache mCache = SimpleCache.get(activity);
                                mCache.put(currentData + Tools.device.deviceName, hisFlag);
                                hisFlag.clear();
                            }


                        }
                    }
                    break;
                }
            } else if (action.equals("com.light.ble.service.ACTION_GATT_CONNECTED")) {

            } else if (action.equals("com.light.ble.service.ACTION_GATT_DISCONNECTED")) {
                // Any disconnect closes the screen, which triggers onDestroy and its
                // unregistering.
                toast("手环断开，请重新连接");
                finish();

            }
        }
    }

    /**
     * Builds the date popup on first use and reuses it afterwards; each call toggles it open or
     * closed. The width is two fifths of the screen, for example 432 px on a 1080 px screen, and
     * it drops down from tv_right shifted 200 px to the left.
     */
    private void showGuysWindow() {

        if (null == popupGuys) {


            popupGuys = activity.makeView(R.layout.guys_popup_dialog);

            int width = AppUtils.getWidth(activity);
            int real = 2 * width / 5;
            popupWindowGuys = new PopupWindow(popupGuys, real, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindowGuys.setFocusable(true);
            popupWindowGuys.setOutsideTouchable(true);
            popupWindowGuys.setOutsideTouchable(true);
            popupWindowGuys.setBackgroundDrawable(new BitmapDrawable());
            popupWindowGuys.setAnimationStyle(R.style.AnimationPreview);


            LinearLayout ll_window = (LinearLayout) popupGuys.findViewById(R.id.ll_window);

            final TextView tv_1 = (TextView) popupGuys.findViewById(R.id.tv_1);
            final TextView tv_2 = (TextView) popupGuys.findViewById(R.id.tv_2);
            final TextView tv_3 = (TextView) popupGuys.findViewById(R.id.tv_3);

            // Same three dates as dateList; they are fixed when the popup is first built, so they
            // are not refreshed after midnight.
            tv_1.setText(Utils.formatTime(System.currentTimeMillis() - 24 * 3600 * 1000, "yyyy-MM-dd"));
            tv_2.setText(Utils.formatTime(System.currentTimeMillis() - 2 * 24 * 3600 * 1000, "yyyy-MM-dd"));
            tv_3.setText(Utils.formatTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000, "yyyy-MM-dd"));


            // Captured once and shared by the three date listeners below.
            final SimpleCache mCache = SimpleCache.get(getActivity());


            tv_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGuys.dismiss();
                    // Set before the lookup, so packets arriving later are also cached under this
                    // date.
                    currentData = tv_1.getText().toString();

                    // This check accepts band names of six or seven characters; it reads
                    // Tools.device directly.
                    if ((Tools.device.deviceName.length() == 6 || Tools.device.deviceName.length() == 7) && !sp.getBoolValue("bbcat_powe_is_connect")) {
                        total_sleep.setText("时长：" + 0);
                        deep_sleep.setText(0 + "");
                        sober_sleep.setText(0 + "");
                        light_sleep.setText(0 + "");
                        sleep_quality.setText(0 + "");
                        tv_msg.setText("当前使用医用手环，睡眠监测默认关闭，可在个人中心-手环配置中开启睡眠监测。");
                        queryData();
                        return;


                    }
                    // Same date-plus-device-name key the receiver writes; the result goes through
                    // the handler to excuteData.
                    Object obj = mCache.getAsObject(currentData + Tools.device.deviceName);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = obj;
                    handle.sendMessage(message);
                }
            });
            tv_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGuys.dismiss();
                    currentData = tv_2.getText().toString();
                    if ((Tools.device.deviceName.length() == 6 || Tools.device.deviceName.length() == 7) && !sp.getBoolValue("bbcat_powe_is_connect")) {
                        total_sleep.setText("时长：" + 0);
                        deep_sleep.setText(0 + "");
                        sober_sleep.setText(0 + "");
                        light_sleep.setText(0 + "");
                        sleep_quality.setText(0 + "");
                        tv_msg.setText("当前使用医用手环，睡眠监测默认关闭，可在个人中心-手环配置中开启睡眠监测。");
                        queryData();
                        return;
                    }
                    Object obj = mCache.getAsObject(currentData + Tools.device.deviceName);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = obj;
                    handle.sendMessage(message);
                }
            });
            tv_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGuys.dismiss();
                    currentData = tv_3.getText().toString();
                    if ((Tools.device.deviceName.length() == 6 || Tools.device.deviceName.length() == 7) && !sp.getBoolValue("bbcat_powe_is_connect")) {
                        total_sleep.setText("时长：" + 0);
                        deep_sleep.setText(0 + "");
                        sober_sleep.setText(0 + "");
                        light_sleep.setText(0 + "");
                        sleep_quality.setText(0 + "");
                        tv_msg.setText("当前使用医用手环，睡眠监测默认关闭，可在个人中心-手环配置中开启睡眠监测。");
                        queryData();
                        return;
                    }
                    Object obj = mCache.getAsObject(currentData + Tools.device.deviceName);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = obj;
                    handle.sendMessage(message);
                }
            });

            // Tapping the popup's container also closes it.
            ll_window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowGuys.dismiss();
                }
            });
        }


        // A second call while the popup is showing just hides it.
        if (popupWindowGuys.isShowing()) {
            popupWindowGuys.dismiss();
        } else {
            popupWindowGuys.showAsDropDown(tv_right, -200, 0);
        }

    }


    /**
     * Fetches the remote sleep list and shows its first entry. An empty or missing list throws
     * inside the try and shows the no-data state.
     */
    private void getSport() {
        PostParams postParams = new PostParams();
        HttpUtils.postJSONObject(activity, "https://v2.app-server.example/api/remote/remoteDataList", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    try {

                        // Kept in sleeplist so spinner selections can show later entries without
                        // another request.
                        sleeplist = vo.getListData(activity, obj, SportSleepVo.class);

                        showData(sleeplist.get(0));

                    } catch (Exception e) {
                        e.printStackTrace();
                        showData(null);
                    }
                } else {
                    activity.toast(vo.getMessage());
                }
            }


            @Override
            public void doFailed() {
                // Only failures of the request itself show this toast; an unsuccessful response
                // shows the server's message instead.
                activity.toast("获取活动量失败");
            }
        });
    }


    /**
     * Marker event with no fields; posting it to EventBus reloads news in every registered
     * instance of this activity.
     */
    public static class RefreshEvent {
    }


}
