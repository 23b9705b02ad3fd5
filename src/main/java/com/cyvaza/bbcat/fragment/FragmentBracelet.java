/*
 * Runs the wristband screen. It scans for a band advertising "md_" plus a band number, keeps the
 * link in the shared static Tools.device, and acts on the BLE service's broadcasts in
 * BroastRecevice. Each packet becomes a reply code through CommandUtil.getResultMsg, and that code
 * picks the step: password check, temperature alarms, three-day activity history (hisFlag,
 * SimpleCache, upload), baby-info writes or battery level. The preference bbcat_ble_connect_type
 * switches between a medical flow registered with a hospital and a home flow using a saved name
 * and MAC. setListener registers listeners, onResume fetches server state that starts the first
 * connection, and onDestroy undoes both.
 */
package com.cyvaza.bbcat.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.BluetoothBle.BlueSettingsActivity;
import com.cyvaza.bbcat.BluetoothBle.CommandUtil;
import com.cyvaza.bbcat.BluetoothBle.RFLampDevice;
import com.cyvaza.bbcat.BluetoothBle.SearchBluetoothActivity;
import com.cyvaza.bbcat.BluetoothBle.SearchBluetoothResultActivity;
import com.cyvaza.bbcat.BluetoothBle.StringHexUtils;
import com.cyvaza.bbcat.BluetoothBle.TempHistoryActivity;
import com.cyvaza.bbcat.BluetoothBle.TempPowerActivity;
import com.cyvaza.bbcat.BluetoothBle.Tools;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.activity.bracelet.AntiTheftSystemActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.activity.loginandregister.RemoteBindActivity;
import com.cyvaza.bbcat.bean.AntiTheftSysytemInfoVo;
import com.cyvaza.bbcat.bean.BindUserInfoVo;
import com.cyvaza.bbcat.bean.BraceletBotVo;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.SportSleepVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.utils.FileOperationUtils;
import com.cyvaza.bbcat.utils.PermissionsUtils;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.CustomLoadingTiptDialog;
import com.cyvaza.bbcat.widget.CustomProgressDialog;
import com.cyvaza.bbcat.widget.SimpleCache;
import com.videogo.util.LogUtil;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import de.greenrobot.event.EventBus;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手环
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FragmentBracelet extends BaseFragment implements View.OnClickListener {
    private final int REQUEST_FINE_LOCATION = 0;
    @ViewInject(R.id.fillStatusBarView)
    private View fillStatusBarView;
    @ViewInject(R.id.rl_AntiTheftSystem)
    private RelativeLayout rl_AntiTheftSystem;
    /**
     * Not injected from the layout. Both views are assigned only when SearchBleConnect inflates
     * its number-entry popup, yet mLeScanCallback, the scanLeDevice timeout and the disconnect
     * branch of the receiver write to them, so those paths rely on that popup having been built
     * first.
     */
    private TextView tv_connect, connect_msg;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    //搜索手环按钮
    @ViewInject(R.id.bra_connectionstatebtn)
    private TextView mScanBraceletBtn;
    //手环数据显示、、
    @ViewInject(R.id.bra_temperature)
    private TextView bra_temperature;
    //手环连接状态
    @ViewInject(R.id.bra_connectionstate)
    private TextView mScanBraceletState;
    @ViewInject(R.id.bra_bottomll)
    private LinearLayout bra_bottomll;
    @ViewInject(R.id.bra_datasjilu)
    private ImageView bra_datasjilu;
    @ViewInject(R.id.layout_drop_strip)
    private LinearLayout layout_drop_strip;
    @ViewInject(R.id.img_quilt)
    private ImageView img_quilt;
    @ViewInject(R.id.img_fever)
    private ImageView img_fever;
    @ViewInject(R.id.img_lose)
    private ImageView img_lose;
    @ViewInject(R.id.layout_sign)
    private LinearLayout layout_sign;
    @ViewInject(R.id.img_low_power)
    private ImageView img_low_power;
    @ViewInject(R.id.iv_style)
    private ImageView iv_style;
    @ViewInject(R.id.iv_remote)
    private ImageView iv_remote;
    @ViewInject(R.id.function_setting_txt)
    private TextView function_setting_txt;
    /**
     * When true, every valid temperature reading and every fever, cold, loss or disconnect alarm
     * is also sent to remotePhone as a type 4 remoteShareJson message. This class only clears it,
     * on an unbind event received while a band is connected.
     */
    public  static boolean isSendRemote;
    /**
     * Set in setListener only when Bluetooth is on. The first successful or code-"1" response of
     * getAntiTheftSysytemStatus uses it to choose the initial connection (ConnectBracelet or
     * ConnectLocalNum) exactly once and then clears it, so later refreshes only update the status
     * label.
     */
    private boolean isfristRefresh;
    /**
     * Audio player that showNotify pauses before an alarm notification is posted.
     */
    private XmPlayerManager mPlayerManager;
    private NewsVo mNewsVo;
    private SpUtil sp;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Each alarm popup is rebuilt only when its previous instance is null or already dismissed, so
     * repeated readings do not stack windows; connectWindow also hosts the band-number entry
     * views.
     */
    private PopupWindow connectWindow, feverWindow, coldWindow, loseWindow, modeWindow, lowPWindow, guidWindow;

    private BroastRecevice recevicer;
    private TimeCount timeCount;
    /**
     * Static recipient of outgoing shared data: temperature and alarm messages of type 4, and the
     * type 5 message sent when the local band is removed or the user logs out.
     */
    public static String remotePhone = "";
    /**
     * True while this phone is showing another user's shared band. It blocks local scanning and
     * the anti-theft screen, routes the data buttons to their remote variants, and lets
     * RemoteDataEvent temperatures reach the display.
     */
    public boolean isReceiveRemote = false;
    /**
     * Filled from the bound user's mobile in getBindingUser. It receives the type 3 start or stop
     * share requests, including the stop request sent from onDestroy.
     */
    private String sendPhone = "";
    /**
     * lostTime is seconds from preference ble_lost_time and sets the length of TimeCount in
     * onResume. warningTime counts temperature packets between cold checks: the interval
     * preference in minutes times 60 gives seconds, and dividing by 5 gives 5-second steps, so an
     * interval of 10 yields 120.
     */
    private int lostTime = 0, warningTime;
    /**
     * Last anti-theft record from the server. It stays null until loaded and is reset to null when
     * the server reports failure; changeStyle and openSystem read it.
     */
    private AntiTheftSysytemInfoVo antiTheftSysytemInfoVo = null;
    /**
     * The four needRefresh flags are set true together by WriteBirthday and cleared one by one as
     * the band acknowledges each field (reply codes 12 to 15). While a flag stays true, each
     * temperature packet (code 4) sends that field again.
     */
    private boolean needRefreshMaMaName = true;
    private boolean needRefreshBednum = true;
    private boolean needRefreshBirthday = true;
    private boolean needRefreshBirthdaytime = true;
    private CustomProgressDialog loadingDialog;
    private CustomLoadingTiptDialog customLoadingTiptDialog;
    private int mErrorTime = 0;
    /**
     * Seconds between postTemperature calls. A code "0" server response can overwrite it, and a
     * value of 0 makes the upload runnable stop itself.
     */
    private long time_interval = 10;
    /**
     * Ensures only one temperature-upload loop is posted. The first valid reading in medical mode
     * clears it and starts the loop; the runnable sets it again when it finds the band
     * disconnected, so the next reading restarts the loop.
     */
    private boolean temp_flag = true;

    /**
     * Numbered messages that schedule band work: 0 reconnect, 1 start temperature, 2 start sport
     * or history, 3 three-day history, 4 and 5 open or close sport, 6 sync mode and clock, 7 write
     * baby info, 8 and 9 low battery, 10 to 13 rewrite one field. The receiver sometimes posts
     * with sendMessage, which runs later on the main looper, and sometimes calls handleMessage
     * directly, which runs at once on the caller's thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // The link dropped while Bluetooth is still on: show the empty signal icon and ask
                // the existing device to reconnect on a worker thread. With no device object
                // nothing is retried.
                case 0:
                    bra_datasjilu
                            .setImageResource(R.drawable.icon_singe00);
                    final RFLampDevice reDevice = Tools.device;
                    if (reDevice != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                reDevice.reConnected();
                            }
                        }.start();
                    }

                    break;
                // Starts temperature streaming only for a logged-in user with a connected band,
                // and only while neither history screen has its send43 flag set, because those
                // screens are issuing their own band commands.
                case 1:
                    if (SimpleUtils.isLogin(getActivity())) {
                        if (isConnected && !TempHistoryActivity.send43 && !TempPowerActivity.send43) {
                            new Thread() {
                                @Override
                                public void run() {
                                    sendCommands();

                                }
                            }.start();
                        }
                    }

                    break;
                // Band names of length 6 or 7, such as "MD_1234", first ask whether sport
                // recording is open; reply code 7 then chooses to open it, close it or fetch
                // history. Other names start temperature and fetch history directly.
                case 2:

                    if (Tools.device != null
                            && (Tools.device.deviceName.length() == 6 || Tools.device.deviceName.length() == 7)) {
                        getSportIsOpnen();
                    } else {
                        sendCommands();
                        // day is the offset back from now in days, starting at 1 for yesterday.
                        // Cache keys are that day's "yyyy-MM-dd" date string followed by the
                        // device name, and the nested checks request the first of days 1 to 3 that
                        // has no cached list.
                        day = 1;
                        SimpleCache cache = SimpleCache.get(activity);
                        cache.clear();
                        if (Tools.device == null) return;
                        if (cache
                                .getAsObject(Utils.formatTime(System.currentTimeMillis() - day
                                                * 24 * 3600 * 1000,
                                        "yyyy-MM-dd")
                                        + Tools.device.deviceName) == null) {
                            // Asks the band for the record of that day, sent as "01", "02" or
                            // "03". The reply arrives as reply code 2, and the receiver stores it
                            // and continues this same cascade from the current value of day.
                            getPower("0" + day);
                        } else {
                            day++;
                            if (Tools.device == null) return;
                            if (cache
                                    .getAsObject(Utils.formatTime(System
                                                    .currentTimeMillis() - day * 24
                                                    * 3600 * 1000,
                                            "yyyy-MM-dd")
                                            + Tools.device.deviceName) == null) {
                                getPower("0" + day);
                            } else {
                                day++;
                                if (Tools.device == null) return;
                                if (cache
                                        .getAsObject(Utils.formatTime(System
                                                        .currentTimeMillis() - day
                                                        * 24 * 3600 * 1000,
                                                "yyyy-MM-dd")
                                                + Tools.device.deviceName) == null) {
                                    getPower("0" + day);
                                } else {
                                    day++;
                                    // All three days are cached; day is now 4, which the data
                                    // buttons treat as "history finished", and the stored lists
                                    // are uploaded.
                                    uploadSport();
                                }
                            }
                        }
                    }

                    break;
                case 3:
                    getThreeSport();
                    break;
                case 4:
                    new Thread() {
                        @Override
                        public void run() {
                            openSport();

                        }
                    }.start();

                    break;
                case 5:
                    new Thread() {
                        @Override
                        public void run() {
                            closeSport();
                        }
                    }.start();

                    break;
                // Sends the mode (the medical flag) and then the phone clock as
                // "yyyy-MM-dd-HH-mm-ss". For 7-character names it also requests the battery level,
                // which comes back as reply code 10 or 11.
                case 6:
                    if (Tools.device != null) {

                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd-HH-mm-ss");
                        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                        String str = formatter.format(curDate);
                        Tools.device.sendUpdate(CommandUtil
                                .SetMode(sp.getBoolValue("bbcat_ble_connect_type")));
                        Tools.device.sendUpdate(CommandUtil.SetDate(str));
                        if (Tools.device.deviceName != null && Tools.device.deviceName.length() == 7) {
                            Tools.device.sendUpdate(CommandUtil.getElectricity());
                        } else if (Tools.device.deviceName != null && Tools.device.deviceName.length() == 6) {

                        }
                    }
                    break;
                case 7:
                    WriteBirthday();

                    break;

                // msg.obj holds the battery level as a decimal string produced by reply code 10; a
                // value of 10 or less shows the low-battery popup, and only bands with 7-character
                // names get this check.
                case 8:
                    if (Tools.device.deviceName.length() == 7) {
                        if (Integer.parseInt((String) msg.obj) <= 10)
                            showLowEleTip();
                    }

                    break;
                case 9:
                    if (Tools.device.deviceName.length() == 7) {
                        showLowEleTip();
                    }
                    break;
                // Cases 10 to 13 resend a single baby-info field from preferences. They are
                // triggered by temperature packets while the matching needRefresh flag is set, and
                // by the write-failure codes 16 to 19 while fewer than four attempts have failed.
                case 10:
                    CommandUtil.ModifyMAMAName(sp.getStringValue("bbcat_mama_name"));
                    break;
                case 11:
                    Tools.device.sendUpdate(CommandUtil.ModifyBirthday(sp.getStringValue("bbcat_baby_birthday")));
                    break;
                case 12:
                    Tools.device.sendUpdate(CommandUtil.SetBedNum(sp.getStringValue("bbcat_baby_bed_num")));
                    break;
                case 13:
                    Tools.device.sendUpdate(CommandUtil.ModifyBirthTime(sp.getStringValue("bbcat_baby_birth_time")));
                    break;
            }
        }
    };
    /**
     * isConnected becomes true when the service reports the descriptor write, and false on every
     * disconnect broadcast, removal or reconnect request. connectFlag marks an attempt started by
     * a scan match or a password event, so a disconnect during it is handled as a failed attempt
     * rather than a lost band.
     */
    boolean isConnected = false;
    boolean connectFlag = false;
    int totalPower = 0;
    /**
     * getPower sets this true before each history request. The receiver skips the first code-2
     * packet that follows a request and parses only the later ones.
     */
    private boolean isFirstReply = true;

    /**
     * Creates the tip dialog once and wires its reconnect button to reconnect(). Every call
     * replaces the message and the visibility of the cancel and reconnect buttons, and shows the
     * dialog only when it is hidden. It does nothing while the fragment has no activity.
     */
    public void showLoadingTiptDialog(Boolean showCancel, Boolean showReconnct, String message) {
        if (activity == null) {
            return;
        }
        if (customLoadingTiptDialog == null) {
            customLoadingTiptDialog = new CustomLoadingTiptDialog(activity, R.style.CustomDialog);
            customLoadingTiptDialog.setCanceledOnTouchOutside(false);
            customLoadingTiptDialog.getWindow().findViewById(R.id.btn_reconnect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reconnect();
                }
            });
        }
        customLoadingTiptDialog.setMyMessage(message);
        customLoadingTiptDialog.showReconnect(showReconnct);
        customLoadingTiptDialog.showCancel(showCancel);
        if (!customLoadingTiptDialog.isShowing()) {
            customLoadingTiptDialog.show();
        }

    }

    public void showDialog() {
        if (activity == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(activity, R.style.CustomDialog);
        }
        loadingDialog.show();
    }

    /**
     * The text is used only when the shared loadingDialog is first created; later calls reuse the
     * existing dialog as it is.
     */
    public void showDialogforTxt(String txt) {
        if (activity == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(activity, R.style.CustomDialog, txt);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    /**
     * Shares loadingDialog with the other overloads, so whichever creates it first fixes its
     * style. An empty txt falls through to showDialog(); txt must not be null because its length
     * is read.
     */
    public void showDialog(String txt) {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (txt.length() < 1) {
            showDialog();
        } else {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * When not connected, a remote viewer opens history in remote mode (the extra true argument)
     * and anyone else gets a hint to connect first. When connected, the screen opens only once day
     * has reached 4, meaning the three-day history cascade finished or sport recording was
     * reported closed.
     */
    @OnClick(R.id.bra_storage_datacenter)
    void showTempHis(View view) {
        if (!isConnected) {
            if (isReceiveRemote) {
                activity.skip(TempHistoryActivity.class, true);
            } else if (Tools.device != null && StringUtils.isNotEmpty(Tools.device.deviceName) && isConnected) {
                activity.skip(TempHistoryActivity.class);
            } else {
                activity.toast(activity.getString(R.string.click_msg));
            }
        } else {
            if (day < 4) {
                activity.toast(activity.getString(R.string.get_data_msg));
            } else {
                activity.skip(TempHistoryActivity.class);
            }
        }
    }

    /**
     * Same gating as showTempHis, but it opens the power (activity) screen.
     */
    @OnClick(R.id.bra_motiondatacenter)
    void sport(View view) {
        if (!isConnected) {
            if (isReceiveRemote) {
                activity.skip(TempPowerActivity.class, true);
            } else if (Tools.device != null && StringUtils.isNotEmpty(Tools.device.deviceName) && isConnected) {
                activity.skip(TempPowerActivity.class);
            } else {
                activity.toast(activity.getString(R.string.click_msg));
            }

        } else {
            if (day < 4) {
                activity.toast(activity.getString(R.string.get_data_msg));
            } else {
                activity.skip(TempPowerActivity.class);
            }
        }
    }

    /**
     * Same gating as showTempHis; the sleep button opens the temperature history screen.
     */
    @OnClick(R.id.bra_sleepdatacenter)
    void sleep(View view) {
        if (!isConnected) {
            if (isReceiveRemote) {
                activity.skip(TempHistoryActivity.class, true);
            } else if (Tools.device != null && StringUtils.isNotEmpty(Tools.device.deviceName) && isConnected) {
                activity.skip(TempHistoryActivity.class);
            } else {
                activity.toast(activity.getString(R.string.click_msg));
            }
        } else {
            if (day < 4) {
                activity.toast(activity.getString(R.string.get_data_msg));
            } else {
                activity.skip(TempHistoryActivity.class);
            }
        }
    }

    /**
     * Unlike the other data buttons, when not connected this one also opens the power screen for a
     * local band object that still has a name.
     */
    @OnClick(R.id.bra_power_btn)
    void power(View view) {
        if (!isConnected) {
            if (isReceiveRemote) {
                activity.skip(TempPowerActivity.class, true);
            } else if (Tools.device != null && StringUtils.isNotEmpty(Tools.device.deviceName)) {
                activity.skip(TempPowerActivity.class);
            } else {
                activity.toast(activity.getString(R.string.click_msg));
            }
        } else {
            if (day < 4) {
                activity.toast(activity.getString(R.string.get_data_msg));
            } else {
                activity.skip(TempPowerActivity.class);
            }
        }
    }

    /**
     * Needs a network connection. Home to medical always asks for confirmation. Medical to home is
     * refused while the anti-theft record has status "1" (monitoring), and otherwise asks for
     * confirmation too.
     */
    @OnClick(R.id.iv_style)
    void changeStyle(View view) {
        if (!com.cyvaza.bbcat.utils.Utils.NetworkAvailable(activity)) {
            Toast.makeText(activity, "网络超时，请检查网络连接", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!sp.getBoolValue("bbcat_ble_connect_type")) {
            showChangeModePrompt(0, "开启医用模式");
        } else {
            if (antiTheftSysytemInfoVo != null) {
                if (antiTheftSysytemInfoVo.getStatus().equals("1")) {
                    Toast.makeText(activity, "监控中，不可切换家用！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            showChangeModePrompt(1, "开启家用模式");
        }
    }

    /**
     * The four warning buttons (fever, loss, cold, strap cut) share one pattern: logged-out users
     * go to login, and others see an explanatory popup using the server-provided text stored in
     * preferences, or the built-in string when that text is empty.
     */
    @OnClick(R.id.ble_fever)
    void fever(View view) {
        if (!SimpleUtils.isLogin(activity)) {
            activity.skip(LoginActivity.class);
        } else {
            if (StringUtils.isNotEmpty(sp.getStringValue("bbcat_fever_msg"))) {
                showCusPopUp(R.drawable.ble_warning_head2, sp.getStringValue("bbcat_fever_msg"));
            } else {
                showCusPopUp(R.drawable.ble_warning_head2, getResources().getString(R.string.NOTIFY_FEVER_MSG));
            }
        }
    }

    @OnClick(R.id.ble_lose)
    void lose(View view) {
        if (!SimpleUtils.isLogin(activity)) {
            activity.skip(LoginActivity.class);
        } else {
            if (StringUtils.isNotEmpty(sp.getStringValue("bbcat_lose_msg"))) {
                showCusPopUp(R.drawable.ble_warning_head1, sp.getStringValue("bbcat_lose_msg"));
            } else {
                showCusPopUp(R.drawable.ble_warning_head1, getResources().getString(R.string.NOTIFY_LOSE_MSG));
            }
        }
    }

    @OnClick(R.id.ble_quilt)
    void quilt(View view) {
        if (!SimpleUtils.isLogin(activity)) {
            activity.skip(LoginActivity.class);
        } else {
            if (StringUtils.isNotEmpty(sp.getStringValue("bbcat_cold_msg"))) {
                showCusPopUp(R.drawable.ble_warning_head3, sp.getStringValue("bbcat_cold_msg"));
            } else {
                showCusPopUp(R.drawable.ble_warning_head3, getResources().getString(R.string.NOTIFY_COLD_MSG));
            }
        }
    }

    @OnClick(R.id.ble_drop_strip)
    void drop(View view) {
        if (!SimpleUtils.isLogin(activity)) {
            activity.skip(LoginActivity.class);
        } else {
            if (StringUtils.isNotEmpty(sp.getStringValue("bbcat_cut_msg"))) {
                showCusPopUp(R.drawable.drop_strip_bg, sp.getStringValue("bbcat_cut_msg"));
            } else {
                showCusPopUp(R.drawable.drop_strip_bg, getResources().getString(R.string.NOTIFY_CUT_MSG));
            }
        }
    }

    /**
     * Toggles viewing a shared band. Stopping clears the display and sends type 3 with isSend "0"
     * to sendPhone; starting goes through getBindingUser, which sends isSend "1" and sets
     * isReceiveRemote only after the server returns the bound user.
     */
    @OnClick(R.id.iv_remote)
    void changeremote(View view) {
        if (!SimpleUtils.isLogin(activity)) {
            activity.skip(LoginActivity.class);
        } else {
            if (isReceiveRemote) {
                isReceiveRemote = false;
                iv_remote.setBackgroundResource(R.drawable.ble__open_remote);
                bra_temperature.setText("0");
                sendTextMessage(
                        "remoteShareJson:{\"type\":\"3\",\"data\":{\"isSend\":\"0\"}}",
                        sendPhone);
            } else {
                getBindingUser();
            }
        }

    }

    @OnClick(R.id.function_setting_txt)
    void functionSet(View view) {
        activity.skip(BlueSettingsActivity.class);
    }

    @OnClick(R.id.instructions_use)
    void instructions_use(View view) {
        if (mNewsVo != null) {
            activity.skip(TitleWebViewActivity.class, mNewsVo.getLink(), mNewsVo.getTitle());
        }
    }

    /**
     * Acts only on API 23 and above, where BLE scanning needs location. With GPS off it opens
     * location settings (request code 666); with GPS on but location not yet allowed it requests
     * coarse location (request code 0). The results are handled outside this fragment.
     */
    void openGPS() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionsUtils.isGpsEnable(activity)) {
                if (!PermissionsUtils.mayRequestLocation(activity)) {
                    Toast.makeText(activity, "请先打开位置", Toast.LENGTH_SHORT).show();
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }
            } else {
                activity.toast("请先打开GPS");
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 666);
            }
        }
    }

    /**
     * Logged-in users not viewing a remote band open the anti-theft form, prefilled from the last
     * server record when one exists.
     */
    @OnClick(R.id.rl_AntiTheftSystem)
    void openSystem(View view) {
        if (SimpleUtils.isLogin(activity)) {
            if (isReceiveRemote) {
                activity.toast("请先关闭远程共享");
            } else {
                if (antiTheftSysytemInfoVo != null) {
                    String city_name = antiTheftSysytemInfoVo.getCity_name();
                    String hospital_name = antiTheftSysytemInfoVo.getHospital_name();
                    String name = antiTheftSysytemInfoVo.getName();
                    String wrist = antiTheftSysytemInfoVo.getWrist();
                    String number = antiTheftSysytemInfoVo.getNumber();
                    String city_id = antiTheftSysytemInfoVo.getCity_id();
                    String hospital_id = antiTheftSysytemInfoVo.getHospital_id();
                    String birthday = antiTheftSysytemInfoVo.getBirthday();
                    String birth_time = antiTheftSysytemInfoVo.getBirth_time();
                    String sex = antiTheftSysytemInfoVo.getSex();
                    String status = antiTheftSysytemInfoVo.getStatus();
                    String baby_status = antiTheftSysytemInfoVo.getBaby_status();
                    String id = antiTheftSysytemInfoVo.getId();
                    activity.skip(AntiTheftSystemActivity.class, city_name, hospital_name, name, wrist, number, city_id, hospital_id, status, birthday, birth_time, sex, baby_status, id);
                } else {
                    activity.skip(AntiTheftSystemActivity.class);
                }
            }

        } else {
            activity.skip(LoginActivity.class);
        }

    }

    /**
     * Run by the dialog's reconnect button. It hides both buttons and shows the searching message,
     * but restarts only in medical mode; isConnected is cleared first so ConnectBracelet does not
     * return early on an old connection.
     */
    void reconnect() {
        customLoadingTiptDialog.showReconnect(false);
        customLoadingTiptDialog.showCancel(false);
        customLoadingTiptDialog.setMyMessage("MD_" + searchNum + " 正在搜索");
        if (sp.getBoolValue("bbcat_ble_connect_type")) {
            isConnected = false;
            ConnectBracelet(searchNum);
        }
    }

    /**
     * searchNum is the band number without its "MD_" prefix. onDescriptorWrite sets it to the
     * device name minus its first three characters, for example "MD_1234" becomes "1234". Scan
     * callbacks lowercase only the advertised name before comparing it with "md_" + searchNum, so
     * letters in searchNum must already be lower case. searchMac is the saved address for direct
     * home-mode connects.
     */
    private String searchNum = "", searchMac = "";
    /**
     * Set by a scan callback on a match. The 10-second timeout runnables read it to decide whether
     * the scan failed.
     */
    boolean isSearchBle = false;

    /**
     * Setup runs here: the status-bar filler is sized, EventBus and the BLE broadcast receiver are
     * registered, the mode UI is drawn and the saved band is restored. The receiver is registered
     * with RFLampDevice.PERMISSION, so only broadcasters holding that permission reach it.
     */
    @Override
    protected void setListener() {
        // Below Lollipop the filler is hidden, yet its height is still set from the status-bar
        // resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fillStatusBarView.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fillStatusBarView.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = getStatusBar();
        fillStatusBarView.setLayoutParams(lp);
        EventBus.getDefault().register(this);
        mPlayerManager = XmPlayerManager.getInstance(activity.getApplicationContext());
        sp = new SpUtil(activity, "sp_bbcat");
        mScanBraceletBtn.setOnClickListener(this);
        recevicer = new BroastRecevice();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.light.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.light.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.light.ble.service.ACTION_GATT_GETRSSI");
        filter.addAction("onDescriptorWrite");
        filter.addAction("正在连接");
        activity.registerReceiver(recevicer, filter, RFLampDevice.PERMISSION, null);
        // For example, an interval preference of 5 minutes gives 5 * 60 / 5 = 60 temperature
        // packets before the first cold check window closes.
        warningTime = sp.getIntegerValue("bbcat_notify1_interval") * 60 / 5;
        // Medical mode shows the anti-theft entry and hides the scan button; home mode does the
        // opposite.
        if (sp.getBoolValue("bbcat_ble_connect_type")) {
            iv_style.setImageResource(R.drawable.icon_yiyong);
            rl_AntiTheftSystem.setVisibility(View.VISIBLE);
            mScanBraceletBtn.setVisibility(View.INVISIBLE);
        } else {
            iv_style.setImageResource(R.drawable.icon_jiayong);
            rl_AntiTheftSystem.setVisibility(View.GONE);
            mScanBraceletBtn.setVisibility(View.VISIBLE);
        }
        searchNum = sp.getStringValue("deviceName");
        searchMac = sp.getStringValue("deviceMac");
        // The field keeps the adapter from BluetoothManager; the local variable of the same name,
        // from getDefaultAdapter, is used only for the enabled check below.
        mBluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            SharedPreferences mShared1 = activity.getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE);
            if (sp.getBoolValue("bbcat_ble_connect_type")) {
                // The first time medical mode is used with Bluetooth on, both temperature alarm
                // preferences are switched off once and the guide flag is stored as consumed.
                if (mShared1.getBoolean("FIR_HOSPITAL_GUIDE", true)) {
                    mShared1.edit().putBoolean("FIR_HOSPITAL_GUIDE", false).commit();
                    sp.setValue("bbcat_notify_2", false);
                    sp.setValue("bbcat_notify_1", false);
                }
            }

            // Only with Bluetooth enabled does the next anti-theft response trigger the automatic
            // first connection.
            isfristRefresh = true;

        } else {
            // With Bluetooth off the saved band is forgotten and Bluetooth settings are opened
            // (request code 777).
            activity.toast("请先打开蓝牙");
            sp.setValue("deviceName", "");
            sp.setValue("deviceMac", "");
            Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            activity.startActivityForResult(enableBtIntent, 777);
        }
    }

    /**
     * Home-mode start-up connection; in medical mode it does nothing. With both saved name and MAC
     * it builds the device directly from the MAC without scanning; with only a name it scans; with
     * neither the button is reset to scan.
     */
    public void ConnectLocalNum() {
        if (sp.getBoolValue("bbcat_ble_connect_type")) {
        } else {
            if (StringUtils.isNotEmpty(searchNum) && StringUtils.isNotEmpty(searchMac)) {
                mScanBraceletState.setText(searchNum + "正在连接... ");
                showLoadingTiptDialog(false, false, "正在连接" + searchNum);
                final BluetoothDevice device = mBluetoothAdapter
                        .getRemoteDevice(searchMac);
                // An existing device object is kept, so a leftover Tools.device is not replaced by
                // the saved MAC.
                if (Tools.device == null) {
                    Tools.device = new RFLampDevice(activity, device);
                }
                mScanBraceletBtn.setText("删除手环");
            } else if (StringUtils.isNotEmpty(searchNum)) {
                bra_temperature.setText("0");
                mScanBraceletState.setText(searchNum + " 正在搜索");
                showLoadingTiptDialog(false, false, "正在搜索" + searchNum);
                scanBleWeb();
                mScanBraceletBtn.setText("删除手环");
            } else {
                mScanBraceletBtn.setText("扫描");

            }
        }
    }

    /**
     * Medical-mode connection to a band number. It first switches the stored mode to medical and
     * queues message 6 to tell the band. A connected device whose name contains the number, such
     * as "MD_1234" for "1234", is kept; any other device object is disconnected and dropped before
     * scanning.
     */
    public void ConnectBracelet(String wrist) {
        searchNum = wrist;
        if (!sp.getBoolValue("bbcat_ble_connect_type")) {
            sp.setValue("bbcat_ble_connect_type", true);
            iv_style.setImageResource(R.drawable.icon_yiyong);
            rl_AntiTheftSystem.setVisibility(View.VISIBLE);
            mScanBraceletBtn.setVisibility(View.GONE);
            Message msg = new Message();
            msg.what = 6;
            handler.sendMessage(msg);
        }
        if (Tools.device != null && StringUtils.isNotEmpty(Tools.device.deviceName) && isConnected) {
            if (Tools.device.deviceName.contains(searchNum)) {
                return;
            } else {
                Tools.device.disconnectedDevice();
                Tools.device = null;
            }
        } else if (Tools.device != null) {
            Tools.device.disconnectedDevice();
            Tools.device = null;
        }
        bra_temperature.setText("0");
        mScanBraceletState.setText("MD_" + searchNum + " 正在搜索");
        showLoadingTiptDialog(false, false, "正在搜索MD_" + searchNum);
        mScanBraceletBtn.setText("删除手环");
        scanBleWeb();
    }

    /**
     * 获取防盗系统信息
     */
    private void getAntiTheftSysytemStatus_commitInfo() {
        // Used after a successful submission. It refreshes antiTheftSysytemInfoVo and the status
        // label only, without the first-connection logic of getAntiTheftSysytemStatus. Status "0"
        // to "3" map to first-level monitoring, monitoring, rejected, and saved but not submitted.
        PostParams params = new PostParams();
        String url = "http://v2.app.example/api/web/wrist";
        HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject json) {
                        RespVo vo = GsonTools.getVo(json.toString(),
                                RespVo.class);
                        if (vo.isSuccess()) {
                            antiTheftSysytemInfoVo = vo.getData(
                                    activity, json, AntiTheftSysytemInfoVo.class);
                            String status = antiTheftSysytemInfoVo.getStatus();
                            if (status.equals("0")) {
                                tv_status.setText("一级监控中");
                            } else if (status.equals("1")) {
                                tv_status.setText("正在监控");
                            } else if (status.equals("2")) {
                                tv_status.setText("审核未通过，请重新填写");
                            } else if (status.equals("3")) {
                                tv_status.setText("信息已保存待提交");
                            }

                        }
                    }

                    @Override
                    public void doFailed() {
                        Toast.makeText(activity, "网络超时，请检查网络连接",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取防盗系统信息
     */
    private void getAntiTheftSysytemStatus() {
        // Loads the anti-theft record and, on the first refresh, picks the connection: a record
        // that is not rejected and has a wrist number connects to it only when its status is "1",
        // and any other record falls back to ConnectLocalNum. A failure with code "1" clears the
        // record, shows the unregistered label and also falls back to ConnectLocalNum.
        PostParams params = new PostParams();
        String url = "http://v2.app.example/api/web/wrist";
        HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject json) {
                        RespVo vo = GsonTools.getVo(json.toString(),
                                RespVo.class);
                        if (vo.isSuccess()) {
                            antiTheftSysytemInfoVo = vo.getData(
                                    activity, json, AntiTheftSysytemInfoVo.class);
                            String status = antiTheftSysytemInfoVo.getStatus();
                            if (isfristRefresh) {
                                if (antiTheftSysytemInfoVo != null && !status.equals("2") && StringUtils.isNotEmpty(antiTheftSysytemInfoVo.getWrist())) {
                                    if (antiTheftSysytemInfoVo.getStatus().equals("1")) {
                                        ConnectBracelet(antiTheftSysytemInfoVo.getWrist());
                                    }
                                } else {
                                    ConnectLocalNum();
                                }
                                isfristRefresh=false;
                            }
                            if (status.equals("0")) {
                                tv_status.setText("一级监控中");
                            } else if (status.equals("1")) {
                                tv_status.setText("正在监控");
                            } else if (status.equals("2")) {
                                tv_status.setText("审核未通过，请重新填写");
                            } else if (status.equals("3")) {
                                tv_status.setText("信息已保存待提交");
                            }

                        } else {
                            antiTheftSysytemInfoVo = null;
                            if (vo.getCode().equals("1")) {
                                tv_status.setText(activity.getString(R.string.connect_yinganyi));
                                if (isfristRefresh) {
                                    ConnectLocalNum();
                                    isfristRefresh=false;
                                }

                            }
                        }

                    }

                    @Override
                    public void doFailed() {
                        Toast.makeText(activity, "网络超时，请检查网络连接",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void queryData() {
        // Fetches the band page content. The loop leaves mNewsVo set to the last item of the
        // newest list, which the instructions button opens.
        String url = "http://v2.app.example/api/Band/index";
        PostParams params = new PostParams();
        HttpUtil.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject json) {
                ((MainActivity) activity).dismissDialog();
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    BraceletBotVo data = vo.getData(activity, json,
                            BraceletBotVo.class);
                    if (!Utils.isEmpty(data.getNewest())) {
                        bra_bottomll.removeAllViews();
                        for (final NewsVo vo1 : data.getNewest()) {
                            mNewsVo = vo1;
                        }
                    }
                }
            }

            @Override
            public void doFailed() {
                ((MainActivity) activity).dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The scan branch needs a logged-in user who is not viewing a remote band, Bluetooth on
        // and, from API 23, GPS plus location permission. Medical mode then opens the number-entry
        // popup, while home mode opens the separate search screen.
        if (v == mScanBraceletBtn) {
            if ("扫描".equals(mScanBraceletBtn.getText().toString())) {
                if (!SimpleUtils.isLogin(activity)) {
                    activity.skip(LoginActivity.class);
                } else {
                    if (isReceiveRemote) {
                        activity.toast("请先关闭远程共享再连接");
                    } else {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (PermissionsUtils.isGpsEnable(activity)) {
                                    if (!PermissionsUtils.mayRequestLocation(activity)) {
                                        Toast.makeText(activity, "请先打开位置", Toast.LENGTH_SHORT).show();
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                                    } else {
                                        if (sp.getBoolValue("bbcat_ble_connect_type")) {
                                            SearchBleConnect();
                                        } else {
                                            activity.skip(SearchBluetoothActivity.class);
                                        }
                                    }
                                } else {
                                    activity.toast("请先打开GPS");
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivityForResult(intent, 666);
                                }

                            } else {
                                if (sp.getBoolValue("bbcat_ble_connect_type")) {
                                    SearchBleConnect();
                                } else {
                                    activity.skip(SearchBluetoothActivity.class);
                                }
                            }
                        } else {
                            activity.toast("请先打开蓝牙");
                            Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            activity.startActivityForResult(enableBtIntent, 777);
                        }
                    }

                }
            } else if ("删除手环".equals(mScanBraceletBtn.getText().toString())) {
                // Removal forgets the saved band and resets the UI. isSelfDel makes the coming
                // disconnect broadcast take its quiet branch with no reconnect, and a sharing user
                // tells remotePhone with a type 5 message.
                sp.setValue("deviceName", "");
                sp.setValue("deviceMac", "");
                searchNum = "";
                mScanBraceletState.setText("手环未连接");
                mScanBraceletBtn.setText("扫描");
                layout_sign.setVisibility(View.INVISIBLE);
                bra_temperature.setText("0");
                isSearchBle = false;

                if (isConnected) {
                    isSelfDel = true;
                    isConnected = false;
                    if (isSendRemote) {
                        sendTextMessage(
                                "remoteShareJson:{\"type\":\"5\",\"data\":\"\"}",
                                remotePhone);
                    }
                }
                if (Tools.device != null) {
                    Tools.device.disconnectedDevice();
                    Tools.device = null;
                }

            }
        }

    }

    /**
     * Home-mode rescan used when a lost band must be found again with Bluetooth off at disconnect
     * time. It stops only on an exact name match or in onDestroy, has no timeout, and creates the
     * device only if none exists.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback2 = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null
                    && !Utils.isEmpty(device.getName())
                    && device.getName().toLowerCase()
                    .contains("md")) {
                // 搜索添加蓝牙设备
                if (device.getName().toLowerCase().equals("md_" + searchNum)) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback2);

                    if (Tools.device == null) {

                        Tools.device = new RFLampDevice(activity, device);
                    }
                }

            }

        }

    };

    /**
     * 启动搜索蓝牙
     */
    private void scanLeDevice2() {
        mBluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        mBluetoothAdapter.startLeScan(mLeScanCallback2);
    }

    /**
     * Scan callback for the number-entry popup. It marks the search as found, stops scanning, and
     * starts a connect attempt (connectFlag) when no device object exists. Exceptions are sent to
     * the server through postErrorLog.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                if (device != null && !Utils.isEmpty(device.getName()) && device.getName().toLowerCase().contains("md") && device.getName().toLowerCase().equals("md_" + searchNum)) {
                    isSearchBle = true;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (Tools.device == null) {
                        connectFlag = true;
                        connect_msg.setText("正在连接...");
                        Tools.device = new RFLampDevice(activity, device);
                    }
                }
            } catch (Exception e) {
                postErrorLog("FragmentBracelet958：" + e.toString());
            }


        }

    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice() {
        mBluetoothAdapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                if (!isSearchBle) {
                    tv_connect.setClickable(true);
                    tv_connect.setBackgroundResource(R.drawable.shape_corner_solid_e56446);
                    connect_msg.setText("没有搜索到当前编号手环,请重试");
                    FileOperationUtils.writeDataToTxtFile("没有搜索到当前编号手环,请重试", Environment.getExternalStorageDirectory().toString(), sp.getStringValue("bbcat_phone"));
                }

            }
        }, 10000L);

        mBluetoothAdapter.startLeScan(mLeScanCallback);

    }

    /**
     * Posted by other screens to reload the anti-theft record; the first-connection choice runs
     * again only if isfristRefresh is still set.
     */
    public void onEventMainThread(RefreshEvent event) {
        getAntiTheftSysytemStatus();
    }

    /**
     * Logout does what the remove button does and also resets the anti-theft label. Unlike removal
     * it leaves isConnected unchanged, so the disconnect broadcast reads the old state.
     */
    public void onEventMainThread(LogoutEvent event) {
        sp.setValue("deviceName", "");
        sp.setValue("deviceMac", "");
        mScanBraceletState.setText("手环未连接");
        mScanBraceletBtn.setText("扫描");
        tv_status.setText(activity.getString(R.string.connect_yinganyi));
        layout_sign.setVisibility(View.INVISIBLE);
        bra_temperature.setText("0");
        isSearchBle = false;
        if (isConnected) {
            isSelfDel = true;
            if (isSendRemote) {
                sendTextMessage("remoteShareJson:{\"type\":\"5\",\"data\":\"\"}", remotePhone);
            }
        }
        if (Tools.device != null) {
            Tools.device.disconnectedDevice();
            Tools.device = null;
        }
    }


    @SuppressLint("NewApi")
    public void onEventMainThread(final BlueStatusChange event) {
        if (!Utils.isEmpty(event.getStatus())) {
            mScanBraceletBtn.setText(event.getStatus());
        }
        if (!Utils.isEmpty(event.passWord)) {
            if (Tools.device == null) {
                Tools.device = new RFLampDevice(activity, event.device);
            }
            connectFlag = true;
            if (!Tools.device.isConnected()) {
                Tools.device.reConnected();
            }

        }
    }

    private boolean isSelfDel = false;

    /**
     * Teardown order: EventBus is unregistered first, and both handlers are cleared so no scan
     * timeout, reconnect or upload runs afterwards. All three scans are then stopped, the band is
     * disconnected and the shared static device cleared, the receiver is unregistered, fever-alarm
     * preferences are reset and sendPhone is told sharing stopped.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handlerTemperature.removeCallbacksAndMessages(null);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(webScanCallback);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.stopLeScan(mLeScanCallback2);
        }
        if (timeCount != null) {
            timeCount.cancel();
        }
        if (isConnected && Tools.device != null) {
            Tools.device.disconnectedDevice();
        }
        if (Tools.device != null) {
            Tools.device = null;
        }
        if (recevicer != null) {
            activity.unregisterReceiver(recevicer);
        }
        sp.setValue("bbcat_notify2_is_know",
                false);
        sp.setValue("bbcat_notify2_time",
                0L);
        sp.setValue("bbcat_notify_value", 0f);
        sendTextMessage("remoteShareJson:{\"type\":\"3\",\"data\":{\"isSend\":\"0\"}}",
                sendPhone);
    }

    private void getSport(int day) {
        SimpleCache cache = SimpleCache.get(activity);
        if (day <= 3) {
            if (Tools.device == null) return;
            if (cache
                    .getAsObject(Utils.formatTime(System.currentTimeMillis() - day
                                    * 24 * 3600 * 1000,
                            "yyyy-MM-dd")
                            + Tools.device.deviceName) == null)
                getPower("0" + day);
            getSport(day + 1);
        } else {
            uploadSport();
        }
    }

    /**
     * Handler case 3. Starts the three-day history cascade at day 1 and requests the first day
     * without a cached list; day is left on the requested day so the receiver stores the reply
     * under the matching key.
     */
    private void getThreeSport() {
        day = 1;
        SimpleCache cache = SimpleCache.get(activity);
        cache.clear();
        if (Tools.device == null) return;
        if (cache.getAsObject(Utils.formatTime(System.currentTimeMillis() - day
                                * 24 * 3600 * 1000,
                        "yyyy-MM-dd")
                        + Tools.device.deviceName) == null) {
            getPower("0" + day);
        } else {
            day++;
            if (Tools.device == null) return;
            if (cache
                    .getAsObject(Utils.formatTime(System.currentTimeMillis()
                            - day * 24 * 3600 * 1000, "yyyy-MM-dd")
                            + Tools.device.deviceName) == null) {
                getPower("0" + day);
            } else {
                day++;
                if (Tools.device == null) return;
                if (cache
                        .getAsObject(Utils.formatTime(System.currentTimeMillis()
                                - day * 24 * 3600 * 1000, "yyyy-MM-dd")
                                + Tools.device.deviceName) == null) {

                    getPower("0" + day);
                } else {
                    day++;
                    uploadSport();
                }
            }
        }
    }

    private void customLoadingTiptDialog_Dismiss() {
        if (customLoadingTiptDialog != null && customLoadingTiptDialog.isShowing()) {
            customLoadingTiptDialog.dismiss();
        }
    }

    /**
     * Registers the connected band with the hospital. Without a hospital id it only closes the tip
     * dialog. Baby_Status 0 reports "saved" and anything else "submitted" and closes the dialog.
     * Success clears FirstFlag and refreshes the status label; a server error or network failure
     * leaves the tip dialog showing with the message.
     */
    private void cimmitInfo(String bednum, String wrist, String name, String birthday, String time, String sex) {
        if (TextUtils.isEmpty(mHisID)) {
            customLoadingTiptDialog_Dismiss();
        } else {
            showDialog();
            PostParams params = new PostParams();
            params.put("hospital_id", mHisID);
            params.put("bed_num", bednum);
            params.put("wrist", wrist);
            params.put("name", name);
            params.put("birthday", birthday);
            params.put("time", time);
            params.put("sex", sex);
            params.put("baby_status", Baby_Status + "");
            String url = "http://v2.app.example/v3/web/wristEdit";
            HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
                @Override
                public void getResp(JSONObject json) {
                    dismissDialog();
                    RespVo vo = GsonTools.getVo(json.toString(),
                            RespVo.class);
                    if (vo.isSuccess()) {
                        if (Baby_Status == 0) {
                            activity.toast("保存成功");
                        } else {
                            customLoadingTiptDialog_Dismiss();
                            activity.toast("提交成功");
                        }
                        FirstFlag = false;
                        // getActivity() is read when the response arrives, so it is null if the
                        // fragment was detached meanwhile.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAntiTheftSysytemStatus_commitInfo();
                            }
                        });
                    } else {
                        showLoadingTiptDialog(true, false, vo.getMessage() + ",请联系客服！");
                        activity.toast(vo.getMessage());
                    }
                }

                @Override
                public void doFailed() {
                    dismissDialog();
                    // The reconnect button of this dialog runs reconnect(); after a new password
                    // check in medical mode, reply code 1 calls cimmitInfo again.
                    showLoadingTiptDialog(true, true, "上传信息失败，请检查网络并重试");
                }
            });
        }
    }

    /**
     * Resets the four field-write retry counters; only a new ConnectBleEvent calls it, so failures
     * add up across reconnects of the same request.
     */
    private void initWriteCount() {
        mm_writeCount = 0;
        bed_writeCount = 0;
        birth_writeCount = 0;
        time_writeCount = 0;
    }

    /**
     * Counts temperature packets. Cold checks begin only after more than 5 readings, so the first
     * readings after connecting do not set the cold baseline.
     */
    int i = 0;
    int mm_writeCount = 0;
    int bed_writeCount = 0;
    int birth_writeCount = 0;
    int time_writeCount = 0;
    int to_writeCount = 0;
    /**
     * Allows one cold comparison per warningTime window; it is cleared after a check and set again
     * when warningTime reaches 0.
     */
    boolean getTemp = true;

    /**
     * Receives every broadcast of the BLE service. For ACTION_DATA_AVAILABLE the reply code
     * decides the step; the other actions track connect, disconnect, descriptor-ready and RSSI
     * events.
     */
    class BroastRecevice extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            // Only data broadcasts carry bytes; for other actions data is null and ignored.
            byte[] data = arg1.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
            if (action.equals("com.light.ble.service.ACTION_DATA_AVAILABLE")) {
                if (data != null) {
                    String response = Tools.byte2Hex(data);
                    int temp = CommandUtil.getResultMsg(response);
                    // Code 0 is a rejected password: the search result screen is told through
                    // ConnectSuccess with passRight false.
                    if (temp == 0) {
                        SearchBluetoothResultActivity.ConnectSuccess e = new SearchBluetoothResultActivity.ConnectSuccess();
                        e.passRight = false;
                        EventBus.getDefault().post(e);
                    }
                    // Code 1 is an accepted password. Commands are enabled (flag), message 6 is
                    // queued to run later, baby info is marked pending, and message 2 is handled
                    // at once, so the sport or history request goes out before the mode and clock
                    // sync. Medical mode then registers the band with cimmitInfo.
                    if (temp == 1) {
                        mScanBraceletBtn.setText("删除手环");
                        layout_sign.setVisibility(View.VISIBLE);
                        bra_datasjilu
                                .setImageResource(R.drawable.icon_singe44);
                        flag = true;
                        Message msg1 = new Message();
                        msg1.what = 6;
                        handler.sendMessage(msg1);
                        sp.setValue("bbcat_is_set_baby_info", true);
                        Message msg = new Message();
                        msg.what = 2;
                        handler.handleMessage(msg);
                        SearchBluetoothResultActivity.ConnectSuccess e = new SearchBluetoothResultActivity.ConnectSuccess();
                        e.passRight = true;
                        EventBus.getDefault().post(e);

                        LogUtil.e("BleDebug", sp.getBoolValue("bbcat_ble_connect_type") ? "是" : "否");
                        if (sp.getBoolValue("bbcat_ble_connect_type")) {
                            cimmitInfo(sp.getStringValue("bbcat_baby_bed_num"), searchNum
                                    , sp.getStringValue("bbcat_mama_name"), sp.getStringValue("bbcat_baby_birthday"), sp.getStringValue("bbcat_baby_birth_time")
                                    , mSex);
                        }
                    }
                    // Code 2 is an activity-history packet. It is ignored while either history
                    // screen is issuing its own requests. The key uses the current day so the data
                    // lands under the date that was requested.
                    if (temp == 2) {
                        // 查询活动量历史返回值
                        if (!TempPowerActivity.send43 && !TempHistoryActivity.send43) {

                            String tempData = StringHexUtils
                                    .Bytes2HexString(data);
                            System.out.println("tempData" + tempData);
                            if (Tools.device == null) return;
                            String key = Utils.formatTime(System.currentTimeMillis() - day
                                    * 24 * 3600 * 1000, "yyyy-MM-dd")
                                    + Tools.device.deviceName;
                            // "FFFF" in hex characters 2 to 6 ends the day's record: whatever was
                            // collected, possibly nothing, is cached under the key, the buffer is
                            // cleared and the cascade moves to the next uncached day, or uploads
                            // once day passes 3.
                            if ("FFFF".equals(tempData.substring(2, 6))) {
                                SimpleCache cache = SimpleCache
                                        .get(activity);
                                cache.put(key, hisFlag);
                                hisFlag.clear();
                                day++;
                                if (day <= 3) {
                                    if (Tools.device == null) return;
                                    if (cache
                                            .getAsObject(Utils.formatTime(System
                                                    .currentTimeMillis() - day * 24
                                                    * 3600 * 1000, "yyyy-MM-dd")
                                                    + Tools.device.deviceName) == null) {
                                        getPower("0" + day);
                                    } else {
                                        day++;
                                        if (day <= 3) {
                                            if (Tools.device == null) return;
                                            if (cache
                                                    .getAsObject(Utils
                                                            .formatTime(System
                                                                            .currentTimeMillis()
                                                                            - day * 24
                                                                            * 3600 * 1000,
                                                                    "yyyy-MM-dd")
                                                            + Tools.device.deviceName) == null) {
                                                getPower("0" + day);
                                            } else {
                                                day++;

                                                uploadSport();
                                            }
                                        }
                                    }
                                } else {
                                    uploadSport();
                                }
                            } else {
                                // The first packet after each getPower request is skipped by
                                // isFirstReply; only later packets carry slot values.
                                if (!isFirstReply) {

                                    // A data packet holds eight values of four hex characters
                                    // each, at positions 6 to 38; for example "0064" becomes 100.
                                    // Each value goes through BigInteger and its decimal string
                                    // before parseInt.
                                    String tempData1 = tempData.substring(6, 10);
                                    BigInteger temp1 = new BigInteger(tempData1,
                                            16);
                                    int power1 = Integer.parseInt(temp1.toString());
                                    String tempData2 = tempData.substring(10, 14);
                                    BigInteger temp2 = new BigInteger(tempData2,
                                            16);
                                    int power2 = Integer.parseInt(temp2.toString());
                                    String tempData3 = tempData.substring(14, 18);
                                    BigInteger temp3 = new BigInteger(tempData3,
                                            16);
                                    int power3 = Integer.parseInt(temp3.toString());
                                    String tempData4 = tempData.substring(18, 22);
                                    BigInteger temp4 = new BigInteger(tempData4,
                                            16);
                                    int power4 = Integer.parseInt(temp4.toString());
                                    String tempData5 = tempData.substring(22, 26);
                                    BigInteger temp5 = new BigInteger(tempData5,
                                            16);
                                    int power5 = Integer.parseInt(temp5.toString());
                                    String tempData6 = tempData.substring(26, 30);
                                    BigInteger temp6 = new BigInteger(tempData6,
                                            16);
                                    int power6 = Integer.parseInt(temp6.toString());
                                    String tempData7 = tempData.substring(30, 34);
                                    BigInteger temp7 = new BigInteger(tempData7,
                                            16);
                                    int power7 = Integer.parseInt(temp7.toString());
                                    String tempData8 = tempData.substring(34, 38);
                                    BigInteger temp8 = new BigInteger(tempData8,
                                            16);
                                    int power8 = Integer.parseInt(temp8.toString());
                                    hisFlag.add(power1);
                                    hisFlag.add(power2);
                                    hisFlag.add(power3);
                                    hisFlag.add(power4);
                                    hisFlag.add(power5);
                                    hisFlag.add(power6);
                                    hisFlag.add(power7);
                                    hisFlag.add(power8);
                                    totalPower = 0;

                                    // A day is complete at 72 values, nine packets of eight;
                                    // getVoByArrayList counts 20 per value, so a full day totals
                                    // 72 * 20 = 1440. The list is then cached and the next
                                    // uncached day requested, as in the "FFFF" branch.
                                    if (hisFlag.size() == 72) {
                                        SimpleCache cache = SimpleCache
                                                .get(activity);
                                        cache.put(key, hisFlag);
                                        hisFlag.clear();
                                        day++;
                                        if (day <= 3) {
                                            if (Tools.device == null) return;
                                            if (cache
                                                    .getAsObject(Utils
                                                            .formatTime(System
                                                                            .currentTimeMillis()
                                                                            - day * 24
                                                                            * 3600 * 1000,
                                                                    "yyyy-MM-dd")
                                                            + Tools.device.deviceName) == null) {
                                                getPower("0" + day);
                                            } else {
                                                day++;
                                                if (day <= 3) {
                                                    if (Tools.device == null) return;
                                                    if (cache
                                                            .getAsObject(Utils
                                                                    .formatTime(System
                                                                                    .currentTimeMillis()
                                                                                    - day
                                                                                    * 24
                                                                                    * 3600
                                                                                    * 1000,
                                                                            "yyyy-MM-dd")
                                                                    + Tools.device.deviceName) == null) {
                                                        getPower("0" + day);
                                                    } else {
                                                        day++;

                                                    }
                                                }
                                            }
                                        } else {
                                            uploadSport();
                                        }
                                    }
                                } else {
                                    isFirstReply = false;
                                }
                            }
                        }

                    }
                    // Code 4 is a temperature packet, used only while connected. Pending baby-info
                    // fields are re-sent on every packet until acknowledged, and readRssi triggers
                    // the GETRSSI broadcast that updates the signal icon.
                    if (temp == 4) {
                        if (!isConnected) {

                        } else {
                            if (Tools.device == null) return;
                            if (sp.getBoolValue("bbcat_is_set_baby_info")) {
                                Message msg = new Message();
                                msg.what = 7;
                                handler.handleMessage(msg);
                                LogUtil.e("FragmentBracelet", "1417Line");
                            }
                            if (needRefreshBednum) {
                                Message msg = new Message();
                                msg.what = 12;
                                handler.handleMessage(msg);
                                LogUtil.e("FragmentBracelet", "1423Line");
                            }
                            if (needRefreshBirthday) {
                                Message msg = new Message();
                                msg.what = 11;
                                handler.handleMessage(msg);
                                LogUtil.e("FragmentBracelet", "1430Line");
                            }
                            if (needRefreshMaMaName) {
                                Message msg = new Message();
                                msg.what = 10;
                                handler.handleMessage(msg);
                                LogUtil.e("FragmentBracelet", "1436Line");
                            }
                            if (needRefreshBirthdaytime) {
                                Message msg = new Message();
                                msg.what = 13;
                                handler.handleMessage(msg);
                                LogUtil.e("FragmentBracelet", "1442Line");
                            }

                            Tools.device.bleService.readRssi();
                            String tempData = StringHexUtils
                                    .Bytes2HexString(data);

                            // Hex characters 2 to 6 hold the temperature in tenths of a degree:
                            // "0173" is 371, which displays as 37.1. A value of 0 skips display
                            // and all alarms.
                            String tempData5 = tempData.substring(2, 6);
                            BigInteger temp5 = new BigInteger(tempData5, 16);
                            double power5_1 = Double.parseDouble(temp5.toString());
                            double power5_2 = power5_1 / 10;

                            if (power5_2 > 0) {
                                bra_temperature.setText(power5_2 + "");
                                // The first valid reading in medical mode starts the temperature
                                // upload loop once; temp_flag blocks further starts while it runs.
                                if (temp_flag && sp.getBoolValue("bbcat_ble_connect_type")) {
                                    temp_flag = false;
                                    handlerTemperature.post(runnable);
                                }
                                if (isSendRemote) {
                                    sendTextMessage(
                                            "remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\""
                                                    + power5_2 + "\",\"isNormal\":\"0\"}}",
                                            remotePhone);
                                }
                                // The user's own threshold self_notify_temp wins when non-zero;
                                // otherwise the stored bbcat_notify2_temp is used.
                                float tempValue = sp.getFloatValue("self_notify_temp") == 0 ? sp.getFloatValue("bbcat_notify2_temp") : sp.getFloatValue("self_notify_temp");

                                if (power5_2 >= tempValue && sp.getBoolValue("bbcat_notify_2")) {
                                    if (!sp.getBoolValueFalse("bbcat_notify2_is_know")) {
                                        long time = sp.getLongValue("bbcat_notify2_time");
                                        if ((System.currentTimeMillis() - time) >= (10 * 60 * 1000)) {
                                            showNotify(getString(R.string.fever_msg2), NOTIFICATION_FEVER);
                                            showFeverPrompt(R.drawable.ble_warning_head2, getString(R.string.fever_msg));
                                            sp.setValue("bbcat_notify2_time", System.currentTimeMillis());
                                            if (isSendRemote) {
                                                sendTextMessage(
                                                        "remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\""
                                                                + power5_2 + "\",\"isNormal\":\"1\"}}",
                                                        remotePhone);
                                            }
                                        }
                                    }
                                } else {
                                    sp.setValue("bbcat_notify2_time", 0L);
                                    sp.setValue("bbcat_notify2_is_know", false);
                                }

                            }
                            // Cold check: once per window, the reading is compared with the stored
                            // baseline bbcat_notify_value. A drop of at least bbcat_notify1_temp
                            // alerts; for example baseline 37.0, reading 36.2 and limit 0.5 give a
                            // drop of 0.8 and an alarm. The current reading then becomes the new
                            // baseline.
                            if (i > 5) {
                                if (power5_2 > 0 && getTemp) {
                                    getTemp = false;
                                    float notify_value = sp.getFloatValue("bbcat_notify_value");
                                    float cold_temp = sp.getFloatValue("bbcat_notify1_temp");
                                    if (notify_value != 0 && power5_2 != 0) {
                                        double disparity = power5_2 - notify_value;
                                        if (disparity <= 0) {
                                            disparity = Math.abs(disparity);
                                            if (disparity >= cold_temp && sp.getBoolValue("bbcat_notify_1")) {
                                                showNotify(getString(R.string.cold_msg2), NOTIFICATION_COLD);
                                                showColdPrompt(R.drawable.ble_warning_head3, getString(R.string.cold_msg));
                                                if (isSendRemote) {
                                                    sendTextMessage(
                                                            "remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\""
                                                                    + power5_2 + "\",\"isNormal\":\"2\"}}",
                                                            remotePhone);
                                                }
                                            }
                                        }

                                    }
                                    if (power5_2 > 0) {
                                        sp.setValue("bbcat_notify_value", (float) power5_2);
                                    }
                                }
                                // When the window count reaches 0 it is reloaded from the interval
                                // preference and the next check is allowed; the decrement below
                                // runs on every counted packet, including the reload.
                                if (warningTime == 0) {
                                    int notify_time = sp.getIntegerValue("bbcat_notify1_interval");
                                    warningTime = notify_time * 60 / 5;
                                    getTemp = true;
                                }
                                warningTime--;
                            }
                            i++;

                        }
                    }
                    // Code 5 reports band contact; with the connect-mode preference on, a "00" at
                    // hex characters 2 to 4 raises the disconnect alarm. Status "0" disables it.
                    // Otherwise it alerts only when the current time lies outside the span from
                    // ble_lost_start to ble_lost_end; for a span that wraps past midnight, such as
                    // 21:00:00 to 07:00:00, that means between 07:00:00 and 21:00:00.
                    if (temp == 5) {
                        if (sp.getBoolValue("bbcat_ble_connect_mode")) {
                            try {
                                disconnectStatus = sp.getStringValue("ble_lost_status");
                                disconnectStartTime = sp.getStringValue("ble_lost_start");
                                disconnectEndTime = sp.getStringValue("ble_lost_end");
                                Date now = new Date();
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "HH:mm:ss");
                                // The current time is formatted and parsed back with the same
                                // "HH:mm:ss" pattern, so all three Dates share one base day and
                                // compare as times of day.
                                String hehe = formatter.format(now);
                                Date d1 = formatter.parse(hehe);
                                Date d2 = formatter.parse(disconnectStartTime);
                                Date d3 = formatter.parse(disconnectEndTime);
                                if (disconnectStatus.equals("0")) {
                                } else {
                                    if (d2.getTime() > d3.getTime()) {

                                        if (d1.getTime() < d2.getTime()
                                                && d1.getTime() > d3.getTime()) {

                                            if (StringHexUtils
                                                    .Bytes2HexString(data)
                                                    .substring(2, 4)
                                                    .equals("00")
                                                    && sp.getBoolValue("bbcat_ble_connect_mode")
                                                    && sp.getBoolValue("bbcat_ble_connect_type")) {

                                                showNotify(getString(R.string.dis_msg2), NOTIFICATION_DISCONNECT);
                                                showLosePrompt(R.drawable.ble_warning_head1, getString(R.string.dis_msg));
                                                if (isSendRemote) {
                                                    sendTextMessage(
                                                            "remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\""
                                                                    + 0 + "\",\"isNormal\":\"4\"}}",
                                                            remotePhone);
                                                }

                                            }

                                        }
                                    } else {

                                        if (d1.getTime() < d2.getTime()
                                                || d1.getTime() > d3.getTime()) {

                                            if (StringHexUtils
                                                    .Bytes2HexString(data)
                                                    .substring(2, 4)
                                                    .equals("00")
                                                    && sp.getBoolValue("bbcat_ble_connect_mode")
                                                    && sp.getBoolValue("bbcat_ble_connect_type")) {
                                                showNotify(getString(R.string.dis_msg2), NOTIFICATION_DISCONNECT);
                                                showLosePrompt(R.drawable.ble_warning_head1, getString(R.string.dis_msg));
                                                if (isSendRemote) {
                                                    sendTextMessage(
                                                            "remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\""
                                                                    + 0 + "\",\"isNormal\":\"4\"}}",
                                                            remotePhone);
                                                }

                                            }

                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // Code 6 acknowledges opening or closing sport recording. With the sport
                    // preference on, the three-day history fetch is queued; otherwise day is set
                    // to 4 so the data buttons stop waiting.
                    if (temp == 6) {// 打开关闭活动量
                        if (sp.getBoolValue("bbcat_powe_is_connect")) {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                            activity.toast("打开活动量成功");
                        } else {
                            day = 4;
                            activity.toast("关闭活动量成功");
                        }
                    }
                    // Code 7 answers the sport-state query: "01" at hex characters 4 to 6 means
                    // open. Open with the preference on fetches history, open with it off closes
                    // recording, closed with it on opens recording, and closed with it off marks
                    // history done; temperature streaming is then started.
                    if (temp == 7) {// 查询活动量状态
                        String close = StringHexUtils.Bytes2HexString(data)
                                .substring(4, 6);
                        if ("01".equals(close)) {
                            if (sp.getBoolValue("bbcat_powe_is_connect")) {
                                Message msg = new Message();
                                msg.what = 3;
                                handler.sendMessage(msg);

                            } else {
                                Message msg1 = new Message();
                                msg1.what = 5;
                                handler.sendMessage(msg1);

                            }

                        } else {
                            if (sp.getBoolValue("bbcat_powe_is_connect")) {
                                Message msg = new Message();
                                msg.what = 4;
                                handler.sendMessage(msg);
                            } else {
                                day = 4;

                            }
                        }

                        sendCommands();
                    }
                    if (temp == 8) {// 打开/关闭失败
                        activity.toast("打开/关闭失败");

                    }

                    if (temp == 9) {// 查询活动量状态失败
                        activity.toast("查询活动量状态失败");
                    }
                    // Code 10 carries the battery level in hex characters 2 to 4, for example "0A"
                    // becomes "10", handed to handler case 8 as a string.
                    if (temp == 10) {

                        String tempData1 = StringHexUtils
                                .Bytes2HexString(data);

                        String tempData = tempData1.substring(2, 4);
                        BigInteger temp2 = new BigInteger(tempData, 16);
                        String power = temp2.toString();
                        Message msg = new Message();
                        msg.obj = power;
                        msg.what = 8;
                        handler.sendMessage(msg);
                    }
                    if (temp == 11) {
                        Message msg = new Message();
                        msg.what = 9;
                        handler.sendMessage(msg);
                    }

                    // Codes 12 to 15 acknowledge mother's name, birthday, bed number and birth
                    // time, which stops those fields being re-sent with each temperature packet.
                    if (temp == 12) {
                        needRefreshMaMaName = false;
                        LogUtil.e("FragmentBracelet", "1630");
                    }
                    if (temp == 13) {
                        needRefreshBirthday = false;
                        LogUtil.e("FragmentBracelet", "1638");
                    }
                    if (temp == 14) {
                        needRefreshBednum = false;
                        LogUtil.e("FragmentBracelet", "1641");
                    }
                    if (temp == 15) {
                        needRefreshBirthdaytime = false;
                        LogUtil.e("FragmentBracelet", "1649");
                    }
                    // Codes 16 to 19 report a failed field write. Each is retried through its
                    // handler case until its counter passes 3, so the fourth failure shows a
                    // dialog asking to contact staff instead.
                    if (temp == 16) {
                        LogUtil.e("FragmentBracelet", "1656");
                        mm_writeCount++;
                        if (mm_writeCount > 3) {
                            showLoadingTiptDialog(true, true, "多次设置妈妈姓名失败，请联系相关人员");
                        } else {
                            Message msg = new Message();
                            msg.what = 10;
                            handler.sendMessage(msg);
                        }

                    }
                    if (temp == 17) {
                        LogUtil.e("FragmentBracelet", "1664");
                        birth_writeCount++;
                        if (birth_writeCount > 3) {
                            showLoadingTiptDialog(true, true, "多次设置生日失败，请联系相关人员");
                        } else {
                            Message msg = new Message();
                            msg.what = 11;
                            handler.sendMessage(msg);
                        }
                    }
                    if (temp == 18) {
                        LogUtil.e("FragmentBracelet", "1671");
                        bed_writeCount++;
                        if (bed_writeCount > 3) {
                            showLoadingTiptDialog(true, true, "多次设置床位号失败，请联系相关人员");
                        } else {
                            Message msg = new Message();
                            msg.what = 12;
                            handler.sendMessage(msg);
                        }
                    }
                    if (temp == 19) {
                        LogUtil.e("FragmentBracelet", "1678");
                        time_writeCount++;
                        if (time_writeCount > 3) {
                            showLoadingTiptDialog(true, true, "多次设置出生时刻失败，请联系相关人员");
                        } else {
                            Message msg = new Message();
                            msg.what = 13;
                            handler.sendMessage(msg);
                        }
                    }
                }

            } else if (action.equals("com.light.ble.service.ACTION_GATT_CONNECTED")) {// 连接成功
                // A GATT connection closes the number-entry popup; setup continues when the
                // descriptor write is reported.
                if (connectWindow != null && connectWindow.isShowing()) {
                    connectWindow.dismiss();
                }
                if (FirstFlag) {   //判断是不是第一次连接手环
                }
            } else if (action.equals("com.light.ble.service.ACTION_GATT_DISCONNECTED")) {// 断开
                // Three disconnect cases. With the number-entry popup open, the attempt is shown
                // as failed and the device dropped. During a pending attempt the device is dropped
                // and medical mode scans again through ConnectBracelet. Otherwise the band was
                // lost: fever-alarm state is reset, a self-removal stays quiet, and any other loss
                // reconnects or rescans.
                if (connectWindow != null && connectWindow.isShowing()) {
                    connect_msg.setText("连接失败，请重新连接");
                    FileOperationUtils.writeDataToTxtFile("连接失败，请重新连接", Environment.getExternalStorageDirectory().toString(), sp.getStringValue("bbcat_phone"));
                    tv_connect.setClickable(true);
                    tv_connect.setBackgroundResource(R.drawable.shape_corner_solid_e56446);
                    isSearchBle = false;
                    if (Tools.device != null) {
                        Tools.device.disconnectedDevice();
                        Tools.device = null;
                    }
                    return;
                } else if (connectFlag) {
                    activity.toast("连接失败，请重试");
                    bra_temperature.setText("0");
                    mScanBraceletState.setText(searchNum + " 智能环链接失败");
                    if (Tools.device != null) {
                        Tools.device.disconnectedDevice();
                        Tools.device = null;
                    }
                    if (sp.getBoolValue("bbcat_ble_connect_type")) {
                        isConnected = false;
                        ConnectBracelet(searchNum);
                    }
                } else {
                    sp.setValue("bbcat_notify2_is_know",
                            false);
                    sp.setValue("bbcat_notify2_time",
                            0L);
                    sp.setValue("bbcat_notify_value", 0f);
                    if (isSelfDel) {
                        if (Tools.device != null) {
                            Tools.device = null;
                        }
                        bra_datasjilu
                                .setImageResource(R.drawable.icon_singe00);
                        bra_temperature.setText("0");
                        mScanBraceletState.setText("");
                    } else if (isConnected) {
                        // With Bluetooth on, the existing device is asked to reconnect (message
                        // 0); with it off, medical mode drops the device and rescans by number,
                        // and home mode runs the untimed name scan.
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            if (sp.getBoolValue("bbcat_ble_connect_type")) {
                                if (Tools.device != null) {
                                    Tools.device.disconnectedDevice();
                                    Tools.device = null;
                                    isSearchBle = false;
                                }
                                scanBleWeb();
                            } else {
                                scanLeDevice2();
                            }
                        }

                        // Starts the loss countdown created in onResume; if no reconnection
                        // arrives before it ends, TimeCount raises the loss alarm.
                        timeCount.start();
                    } else {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            if (sp.getBoolValue("bbcat_ble_connect_type")) {
                                if (Tools.device != null) {
                                    Tools.device.disconnectedDevice();
                                    Tools.device = null;
                                    isSearchBle = false;
                                }

                                scanBleWeb();
                            } else {
                                scanLeDevice2();
                            }
                        }
                    }

                }

                isConnected = false;

            } else if (action.equals("onDescriptorWrite")) {
                if (Tools.device == null) return;
                searchNum = Tools.device.deviceName;
                if (searchNum == null) {
                    activity.toast("蓝牙异常，请“删除手环”重新搜索并连接");
                    return;
                }
                isConnected = true;
                isSelfDel = false;
                connectFlag = false;
                searchNum = searchNum.substring(3);
                sp.setValue("deviceName",
                        Tools.device.deviceName);
                sp.setValue("deviceMac",
                        Tools.device.deviceMac);
                if (Tools.device != null && Tools.device.isConnected()) {
                    if (Tools.device.deviceName == null) {
                        mScanBraceletState.setText("名称无法识别");
                    } else {
                        mScanBraceletState.setText(Tools.device.deviceName);
                    }
                    Tools.device.sendUpdate(CommandUtil.inputPass("123456"));
                }
            } else if (action.equals("com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {
                System.out.println("正在搜索服务");

            } else if (action.equals("com.light.ble.service.ACTION_GATT_GETRSSI")) {
                // Adding 100 shifts the RSSI into small bands: -75 becomes 25, showing three bars;
                // 10 or less, that is -90 or weaker, shows one bar.
                int rssi = arg1.getExtras().getInt("rssi", 0) + 100;
                if (rssi <= 10) {
                    bra_datasjilu.setImageResource(R.drawable.icon_singe11);
                } else if (rssi > 10 && rssi <= 20) {
                    bra_datasjilu.setImageResource(R.drawable.icon_singe22);
                } else if (rssi > 20 && rssi <= 30) {
                    bra_datasjilu.setImageResource(R.drawable.icon_singe33);
                } else {
                    bra_datasjilu.setImageResource(R.drawable.icon_singe44);
                }
            } else if (action.equals("正在连接")) {

            }
        }
    }

    /**
     * Loss countdown: only onFinish acts, lostTime seconds after a disconnect. If the band is
     * still not connected it resets the display, alarms locally when the connect-mode preference
     * is on, and tells a remote viewer with isNormal "3" whatever that preference is.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (!isConnected) {
                bra_datasjilu.setImageResource(R.drawable.icon_singe00);
                bra_temperature.setText("0");
                mScanBraceletState.setText("MD_" + searchNum + " 正在连接...");

                if (sp.getBoolValue("bbcat_ble_connect_mode")) {
                    showNotify(getString(R.string.lose_msg2), NOTIFICATION_LOSE);
                    showLosePrompt(R.drawable.ble_warning_head1, getString(R.string.lose_msg));
                }
                if (isSendRemote) {
                    sendTextMessage("remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\""
                                    + 0 + "\",\"isNormal\":\"3\"}}",
                            remotePhone);
                }
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    /**
     * Sends the start-temperature command only while a device exists and flag allows commands,
     * which onPause clears.
     */
    private void sendCommands() {

        if (Tools.device != null && flag) {
            Tools.device.sendUpdate(CommandUtil.startGetTemperature());
        }
    }

    /**
     * Marks all four baby-info fields as pending, sends them from a background thread and clears
     * bbcat_is_set_baby_info, so temperature packets stop calling this and re-send only fields
     * whose acknowledgement has not come.
     */
    private void WriteBirthday() {
        needRefreshMaMaName = true;
        needRefreshBednum = true;
        needRefreshBirthday = true;
        needRefreshBirthdaytime = true;
        if (Tools.device != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Tools.device.sendUpdate(CommandUtil.SetBedNum(sp.getStringValue("bbcat_baby_bed_num")));
                    Tools.device.sendUpdate(CommandUtil.ModifyBirthday(sp.getStringValue("bbcat_baby_birthday"))); //设置出生日期
                    Tools.device.sendUpdate(CommandUtil.ModifyBirthTime(sp.getStringValue("bbcat_baby_birth_time"))); //设置出生时间
                    CommandUtil.ModifyMAMAName(sp.getStringValue("bbcat_mama_name")); //设置妈妈姓名。
                }
            }).start();

            sp.setValue("bbcat_is_set_baby_info", false);
        }
    }

    /**
     * Static gate for band commands: cleared in onPause, set again in onResume and on an accepted
     * password.
     */
    public static boolean flag = true;

    private void getSportIsOpnen() {
        if (Tools.device != null && flag) {
            Tools.device.sendUpdate(CommandUtil.getSportIsOpen());
        }
    }

    private void openSport() {

        if (Tools.device != null && flag) {
            Tools.device.sendUpdate(CommandUtil.openSport());
        }

    }

    private void closeSport() {
        if (Tools.device != null && flag) {
            Tools.device.sendUpdate(CommandUtil.closeSport());
        }

    }

    /**
     * History cascade position: 1 to 3 while fetching that many days back, 4 or more when finished
     * or when sport recording is off. The data buttons wait until it reaches 4.
     */
    int day = 1;
    int flagD = 0;
    Map<String, Integer> signals = new HashMap<>();

    /**
     * isFirstReply is set before sending, so the receiver skips the first packet of every day
     * requested.
     */
    private void getPower(String d) {

        if (Tools.device != null) {
            isFirstReply = true;
            Tools.device.sendUpdate(CommandUtil.getCaryRd(d));
        }

    }

    /**
     * Returns today's date shifted by d days as "yyyy-MM-dd"; for example -1 gives yesterday.
     */
    public String getStatetime(int d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); //获取时间的这个格式
        Calendar ca = Calendar.getInstance();    //获取当前日期
        ca.add(Calendar.DAY_OF_MONTH, d);     //按天数偏移日期
        String startTime = sdf.format(ca.getTime());   //把日期转换成 xx-xx-xx 格式
        return startTime;
    }

    @Override
    public void onPause() {
        super.onPause();
        flag = false;
    }

    @Override
    public void onResume() {
        // Each resume builds a new loss countdown of lostTime seconds, reloads the anti-theft
        // record (which may start the first connection), loads page content and the strap-break
        // setting, and allows band commands again.
        super.onResume();
        lostTime = sp.getIntegerValue("ble_lost_time");
        timeCount = new TimeCount(lostTime * 1000, 5000);
        getAntiTheftSysytemStatus();
        queryData();
        GetBindStaus();
        flag = true;
    }

    /**
     * 获取远程共享用户信息
     */
    private void getBindingUser() {
        ((MainActivity) activity).showDialog();
        // Looks up the bound user for sharing. On success it sends the start request to that
        // user's mobile and switches this phone into receiving mode; without a bound user it opens
        // the binding screen.
        PostParams params = new PostParams();
        String url = "http://v2.app.example/api/remote/remoteUserList";
        HttpUtil.postJSONObject(activity, url,
                SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject json) {
                        ((MainActivity) activity).dismissDialog();
                        RespVo vo = GsonTools.getVo(json.toString(),
                                RespVo.class);
                        if (vo.isSuccess()) {
                            BindUserInfoVo data = vo.getData(
                                    activity, json, BindUserInfoVo.class);
                            sendPhone = data.getBind_userinfo().getMobile();
                            sendTextMessage(
                                    "remoteShareJson:{\"type\":\"3\",\"data\":{\"isSend\":\"1\"}}",
                                    sendPhone);
                            isReceiveRemote = true;
                            iv_remote.setBackgroundResource(R.drawable.ble_close_remote);
                        } else {
                            activity.toast("请先绑定手机号");
                            Intent intent = new Intent(activity,
                                    RemoteBindActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void doFailed() {
                        ((MainActivity) activity).dismissDialog();
                    }
                });
    }

    /**
     * Stores whether the server's data.band equals "1" in bbcat_ble_strip_break_type. A response
     * without data or band leaves the preference unchanged, and network failures are ignored.
     */
    public void GetBindStaus() {
        PostParams params = new PostParams();
        String url = "http://v2.app.example/api/server/bandInfo";
        HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject json) {
                        RespVo vo = GsonTools.getVo(json.toString(),
                                RespVo.class);
                        if (vo.isSuccess()) {
                            if (json.has("data")) {
                                try {
                                    JSONObject jsonObject = json.getJSONObject("data");
                                    if (jsonObject.has("band")) {
                                        String status = jsonObject.getString("band");
                                        if (status.equals("1")) {
                                            sp.setValue("bbcat_ble_strip_break_type", true);
                                        } else {
                                            sp.setValue("bbcat_ble_strip_break_type", false);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    @Override
                    public void doFailed() {
                    }
                });
    }

    /**
     * Static buffer for the day being fetched; it holds at most 72 values before being cached and
     * cleared.
     */
    private static ArrayList<Integer> hisFlag = new ArrayList<Integer>();

    /**
     * Classifies each slot value: 60 or less adds 20 to deep sleep, 300 or more adds 20 to awake,
     * anything else adds 20 to light sleep, and all values add to sport. For example [30, 150,
     * 400] gives deep 20, light 20, awake 20 and sport 580. A null list yields zeros, and
     * Tools.device must be non-null.
     */
    private SportSleepVo getVoByArrayList(ArrayList<Integer> sportDataArrayList, String dateTime) {
        SportSleepVo sportSleepVo = new SportSleepVo();
        int len = 0;
        int f = 0;
        int q = 0;
        int total = 0;
        if (sportDataArrayList != null) {
            for (final int n : sportDataArrayList) {
                total += n;
                if (n <= 60) {
                    len += 20;
                } else if (n >= 300) {
                    f += 20;
                } else {
                    q += 20;
                }
            }
        }
        sportSleepVo.setNumber(Tools.device.deviceName);
        sportSleepVo.setAwake(f + "");
        sportSleepVo.setSleep_deep(len + "");
        sportSleepVo.setSleep_shallow(q + "");
        sportSleepVo.setSport(total + "");
        sportSleepVo.setDate(dateTime);
        return sportSleepVo;
    }

    /**
     * 上传活动量和睡眠数据
     */
    private void uploadSport() {
        // Uploads the cached lists for yesterday, two days ago and three days ago, in that order;
        // a day without a cached list is sent as an entry with zero counts.
        SimpleCache cache = SimpleCache.get(activity);
        if (Tools.device == null) return;
        ArrayList<Integer> sportData3Arr = (ArrayList<Integer>) cache.getAsObject(Utils.formatTime(System.currentTimeMillis() - 24
                * 3600 * 1000, "yyyy-MM-dd") + Tools.device.deviceName);
        ArrayList<Integer> sportData2Arr = (ArrayList<Integer>) cache.getAsObject(Utils.formatTime(System.currentTimeMillis() - 24 * 2 * 3600 * 1000, "yyyy-MM-dd") + Tools.device.deviceName);
        ArrayList<Integer> sportData1Arr = (ArrayList<Integer>) cache.getAsObject(Utils.formatTime(System.currentTimeMillis() - 24 * 3 * 3600 * 1000, "yyyy-MM-dd") + Tools.device.deviceName);

        SportSleepVo sportSleepVo3 = getVoByArrayList(sportData3Arr, Utils.formatTime(System.currentTimeMillis() - 24
                * 3600 * 1000, "yyyy-MM-dd"));
        SportSleepVo sportSleepVo2 = getVoByArrayList(sportData2Arr, Utils.formatTime(System.currentTimeMillis() - 24 * 2 * 3600 * 1000, "yyyy-MM-dd"));
        SportSleepVo sportSleepVo1 = getVoByArrayList(sportData1Arr, Utils.formatTime(System.currentTimeMillis() - 24 * 3 * 3600 * 1000, "yyyy-MM-dd"));
        PostParams params = new PostParams();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject1 = sportSleepVo3.toJSONObject();
        JSONObject jsonObject2 = sportSleepVo2.toJSONObject();
        JSONObject jsonObject3 = sportSleepVo1.toJSONObject();
        jsonArray.put(jsonObject1);
        jsonArray.put(jsonObject2);
        jsonArray.put(jsonObject3);
        params.put("number", Tools.device.deviceName);
        params.put("data", jsonArray.toString());
        String url = "http://v2.app.example/api/remote/remoteData";
        HttpUtils.postJSONObject(activity, url,
                SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {

                    @Override
                    public void getResp(JSONObject json) {
                        RespVo vo = GsonTools.getVo(json.toString(),
                                RespVo.class);
                        if (vo.isSuccess()) {
                            activity.toast("活动量上传成功");
                        } else {
                            activity.toast(vo.getMessage());
                        }

                    }

                    @Override
                    public void doFailed() {
                    }
                });
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.bracelet_fragment;
    }

    /**
     * Sends a chat text message to the given user through EMChatManager; the callbacks are empty,
     * so a failed send is not reported or retried.
     */
    protected void sendTextMessage(String content, String username) {
        EMMessage message = EMMessage.createTxtSendMessage(content, username);
        // 发送消息
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Handles shared data from the other phone. Type 5 ends receiving; type 6 is unbinding, which
     * ends receiving when no local band is connected and otherwise stops sending. Other messages
     * carry isNormal: "0" updates the shown temperature while receiving, and "1" to "4" raise the
     * fever, cold, loss or disconnect alarm, the last only with the connect-mode preference on.
     */
    public void onEventMainThread(final RemoteDataEvent event) {
        if ("5".equals(event.getType()) && isReceiveRemote) {
            isReceiveRemote = false;
            iv_remote.setBackgroundResource(R.drawable.ble__open_remote);
            bra_temperature.setText("0");
        }
        if ("6".equals(event.getType())) {
            activity.toast("已解除绑定");
            if (!isConnected) {
                isReceiveRemote = false;
                iv_remote.setBackgroundResource(R.drawable.ble__open_remote);
                bra_temperature.setText("0");
            } else {
                isSendRemote = false;
            }
        } else {
            if ("0".equals(event.getIsNormal())) {
                if (isReceiveRemote) {
                    bra_temperature.setText(event.getTemperature());
                }
            } else if ("1".equals(event.getIsNormal())) {
                showNotify(getString(R.string.fever_msg2), NOTIFICATION_FEVER);
                showFeverPrompt(R.drawable.ble_warning_head2, getString(R.string.fever_msg));
            } else if ("2".equals(event.getIsNormal())) {
                showNotify(getString(R.string.cold_msg2), NOTIFICATION_COLD);
                showColdPrompt(R.drawable.ble_warning_head3, getString(R.string.cold_msg));
            } else if ("3".equals(event.getIsNormal())) {
                bra_temperature.setText("0");
                showNotify(getString(R.string.lose_msg2), NOTIFICATION_LOSE);
                showLosePrompt(R.drawable.ble_warning_head1, getString(R.string.lose_msg));
            } else if ("4".equals(event.getIsNormal())) {
                if (sp.getBoolValue("bbcat_ble_connect_mode")) {
                    showNotify(getString(R.string.dis_msg2), NOTIFICATION_DISCONNECT);
                    showLosePrompt(R.drawable.ble_warning_head1, getString(R.string.dis_msg));
                }

            }
        }
    }

    /**
     * Starts a medical registration for a band number. If that band is already connected the
     * information is submitted at once; otherwise the old device is dropped, retry and failure
     * counters are reset and a scan starts, and the accepted password (code 1) submits later.
     */
    public void onEventMainThread(final ConnectBleEvent event) {
        mSex = event.getSex();
        FirstFlag = event.getFirstFlag();
        mHisID = event.getHisId();
        Baby_Status = event.getBaby_staus();
        searchNum = event.getBleNum();
        sp.setValue("deviceName", searchNum);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (Tools.device != null && StringUtils.isNotEmpty(Tools.device.deviceName) && isConnected) {
                if (Tools.device.deviceName.contains(searchNum)) {
                    cimmitInfo(sp.getStringValue("bbcat_baby_bed_num"), searchNum
                            , sp.getStringValue("bbcat_mama_name"), sp.getStringValue("bbcat_baby_birthday"), sp.getStringValue("bbcat_baby_birth_time"), mSex);
                    return;
                } else {
                    Tools.device.disconnectedDevice();
                    Tools.device = null;
                }
            }
            bra_temperature.setText("0");
            mScanBraceletState.setText("MD_" + searchNum + " 正在搜索");
            mScanBraceletBtn.setText("删除手环");
            showLoadingTiptDialog(false, false, "正在搜索MD_" + searchNum);
            initWriteCount();
            reConnectCount = 0;
            scanBleWeb();
        } else {
            activity.toast("请先打开蓝牙");
            Intent enableBtIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            activity.startActivityForResult(enableBtIntent, 777);
        }

    }

    /**
     * Main medical-mode scan callback. On a name match it stops scanning and, when no device
     * object exists, shows the connecting state and starts a connect attempt; exceptions are
     * swallowed.
     */
    private BluetoothAdapter.LeScanCallback webScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                try {
                    String mDeviceName = device.getName();
                    if (!Utils.isEmpty(mDeviceName) && mDeviceName.toLowerCase().contains("md")
                            && mDeviceName.toLowerCase().equals("md_" + searchNum)) {
                        isSearchBle = true;
                        mBluetoothAdapter.stopLeScan(webScanCallback);
                        if (Tools.device == null) {
                            mScanBraceletState.setText("MD_" + searchNum + " 正在连接...");
                            showLoadingTiptDialog(false, false, "正在连接MD_" + searchNum);
                            connectFlag = true;
                            Tools.device = new RFLampDevice(activity, device);
                        }
                    }
                } catch (Exception e) {

                }

            }
        }
    };

    int reConnectCount = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanBleWeb() {
        openGPS();
        BluetoothManager mBluetoothManager = (BluetoothManager) (activity.getSystemService(Context.BLUETOOTH_SERVICE));
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(webScanCallback);
                    if (!isSearchBle) {
                        reConnectCount++;
                        if (reConnectCount > 5) {
                            showLoadingTiptDialog(true, false, "请护士更换手环重试");
                        } else if (reConnectCount > 3) {
                            showLoadingTiptDialog(true, true, "请确认手环编号,并确认未被其他人连接。");
                        } else {
                            if (customLoadingTiptDialog != null) {

                                customLoadingTiptDialog.showReconnect(true);
                                showLoadingTiptDialog(true, true, "MD_" + searchNum + " 手环链接失败,重新连接？");
                            } else {
                                LogUtil.e("BleDebug", "customLoadingTiptDialog==null");
                            }
                        }
                        bra_temperature.setText("0");
                        mScanBraceletState.setText("MD_" + searchNum + " 手环链接失败");
                        if (Tools.device != null) {
                            Tools.device.disconnectedDevice();
                            Tools.device = null;
                        }

                    }
                }
            }, 10000L);
            mBluetoothAdapter.startLeScan(webScanCallback);
        }
    }

    /**
     * 获取StatusBar高度
     */
    public int getStatusBar() {
        // Returns the status-bar height in pixels from the platform dimension, or -1 when the
        // resource is missing.
        int result = -1;
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Posts the currently displayed temperature text for this band number. Code "0" may replace
     * time_interval from data.time_interval, and code "10209" removes the pending upload runnable.
     */
    private void postTemperature() {
        PostParams params = new PostParams();
        params.put("temperature_num", bra_temperature.getText().toString());
        params.put("wrist_id", searchNum);
        String url = "http://v2.app.example/api/index.php/api/Temperature/saveTemperature";
        HttpUtil.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject json) {
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if ("0".equals(vo.getCode())) {
                    if (json.has("data")) {
                        try {
                            JSONObject jsonObject = json.optJSONObject("data");
                            String time_interval_temp = jsonObject.getString("time_interval");
                            time_interval = Integer.parseInt(time_interval_temp);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("10401".equals(vo.getCode())) {
                } else if ("10201".equals(vo.getCode())) {
                } else if ("10209".equals(vo.getCode())) {
                    handlerTemperature.removeCallbacks(runnable);
                }
            }

            @Override
            public void doFailed() {
            }
        });


    }

    private Handler handlerTemperature = new Handler();
    /**
     * Upload loop: while in medical mode and connected it posts and re-schedules itself every
     * time_interval seconds, and an interval of 0 stops it. When disconnected it ends without
     * re-scheduling and sets temp_flag, so the next valid reading restarts it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (sp.getBoolValue("bbcat_ble_connect_type")) {
                if (isConnected) {
                    if (time_interval == 0) {
                        temp_flag = false;
                        handlerTemperature.removeCallbacks(runnable);
                    } else {
                        postTemperature();
                        handlerTemperature.postDelayed(this, time_interval * 1000);
                    }
                } else {
                    temp_flag = true;
                }
            }
        }
    };

    /**
     * Reports an error text with user id, phone, device model, Android release and app version;
     * the local SpUtil shadows the field, and the response is not acted on.
     */
    private void postErrorLog(String info) {
        SpUtil sp = new SpUtil(activity, "sp_bbcat");
        PostParams params = new PostParams();
        params.put("uuid", sp.getStringValue("bbcat_uid"));
        params.put("phone", sp.getStringValue("bbcat_phone"));
        params.put("model", android.os.Build.MODEL);
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("app_version", com.cyvaza.bbcat.utils.Utils.getLocalVersionName(activity));
        params.put("info", info);
        String url = "http://v2.app.example/api/server/ErrorLog";
        HttpUtils.postJSONObject(activity, url,
                SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {

                    @Override
                    public void getResp(JSONObject json) {
                        GsonTools.getVo(json.toString(),
                                RespVo.class).isSuccess();
                    }

                    @Override
                    public void doFailed() {
                    }
                });
    }

    public static class LogoutEvent {
    }

    public static class RefreshEvent {
    }

    public static class RemoteDataEvent {
        private String temperature;
        private String isNormal;
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIsNormal() {
            return isNormal;
        }

        public void setIsNormal(String isNormal) {
            this.isNormal = isNormal;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }
    }

    /**
     * Event carrying a medical registration: hospital id, band number, first-connection flag, baby
     * status (0 means save only) and sex, copied into the fields below by the ConnectBleEvent
     * handler.
     */
    public static class ConnectBleEvent {
        private String hisId;
        private String bleNum;
        private boolean firstFlag;
        private int baby_staus;
        private String sex;

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public Boolean getFirstFlag() {
            return firstFlag;
        }

        public void setFirstFlag(Boolean firstFlag) {
            this.firstFlag = firstFlag;
        }

        public String getHisId() {
            return hisId;
        }

        public void setHisId(String hisId) {
            this.hisId = hisId;
        }

        public String getBleNum() {
            return bleNum;
        }

        public void setBleNum(String bleNum) {
            this.bleNum = bleNum;
        }

        public int getBaby_staus() {
            return baby_staus;
        }

        public void setBaby_staus(int baby_staus) {
            this.baby_staus = baby_staus;
        }
    }

    /**
     * Event from the band search screen: status replaces the scan button text, and a non-empty
     * passWord with device asks this fragment to connect to that device.
     */
    public static class BlueStatusChange {
        String status;
        public BluetoothDevice device;
        public String passWord;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Registration state set by ConnectBleEvent; an empty mHisID makes cimmitInfo skip the upload.
     * The disconnect window defaults are replaced from preferences each time reply code 5 arrives.
     */
    private String mHisID = "";
    private int Baby_Status = 0;
    private boolean FirstFlag = false;
    private String mSex = "0";
    private String disconnectStatus = "0", disconnectStartTime = "21:00:00",
            disconnectEndTime = "07:00:00";
    private final int NOTIFICATION_FEVER = 108;
    private final int NOTIFICATION_COLD = 109;
    private final int NOTIFICATION_LOSE = 110;
    private final int NOTIFICATION_DISCONNECT = 111;

    private void showFeverPrompt(int res, String content) {
        if (feverWindow == null || !feverWindow.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_warn_new, null);
            AppUtils.getWidth(activity);
            feverWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            title.setText(content);
            ImageView imageView = (ImageView) v.findViewById(R.id.iv_image);
            imageView.setBackgroundResource(res);
            TextView tv_know = (TextView) v.findViewById(R.id.tv_know);
            tv_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    feverWindow.dismiss();
                    sp.setValue("bbcat_notify2_is_know", true);
                    NotificationManager manager = (NotificationManager) activity.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    manager.cancel(NOTIFICATION_FEVER);
                }
            });
            feverWindow.update();
            feverWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * Confirmation for a mode switch. Mode 0 (medical) turns both temperature alarms off; mode 1
     * (home) restores the user's home alarm choices, and on the very first switch turns both on.
     * Either way message 6 then sends the new mode and clock to the band.
     */
    private void showChangeModePrompt(int mode, String content) {
        if (modeWindow == null || !modeWindow.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_change_mode, null);
            AppUtils.getWidth(activity);
            modeWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            title.setText(content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            TextView tv_commit = (TextView) v.findViewById(R.id.tv_commit);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    modeWindow.dismiss();
                }
            });
            tv_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    modeWindow.dismiss();
                    SharedPreferences mShared = activity.getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE);
                    if (mode == 0) {
                        sp.setValue("bbcat_ble_connect_type", true);
                        sp.setValue("bbcat_notify_2", false);
                        sp.setValue("bbcat_notify_1", false);
                        iv_style.setImageResource(R.drawable.icon_yiyong);
                        rl_AntiTheftSystem.setVisibility(View.VISIBLE);
                        mScanBraceletBtn.setVisibility(View.INVISIBLE);
                        if (mShared.getBoolean("FIR_HOSPITAL_GUIDE", true)) {
                            mShared.edit().putBoolean("FIR_HOSPITAL_GUIDE", false).commit();
                        }
                    } else if (mode == 1) {
                        sp.setValue("bbcat_ble_connect_type", false);
                        iv_style.setImageResource(R.drawable.icon_jiayong);
                        rl_AntiTheftSystem.setVisibility(View.GONE);
                        mScanBraceletBtn.setVisibility(View.VISIBLE);

                        sp.setValue("bbcat_notify_2", sp.getBoolValue("bbcat_hand_notify_2"));
                        sp.setValue("bbcat_notify_1", sp.getBoolValue("bbcat_hand_notify_1"));
                        if (mShared.getBoolean("FIR_HOME_GUIDE", true)) {
                            mShared.edit().putBoolean("FIR_HOME_GUIDE", false).commit();
                            sp.setValue("bbcat_notify_2", true);
                            sp.setValue("bbcat_notify_1", true);
                        }
                    }
                    Message msg = new Message();
                    msg.what = 6;
                    handler.sendMessage(msg);
                }
            });
            modeWindow.update();
            modeWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * Low-battery popup shown by handler cases 8 and 9; at most one is open at a time.
     */
    private void showLowEleTip() {
        if (lowPWindow == null || !lowPWindow.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_low_ele, null);
            AppUtils.getWidth(activity);
            lowPWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView tv_know = (TextView) v.findViewById(R.id.tv_know);
            tv_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    lowPWindow.dismiss();
                }
            });
            lowPWindow.update();
            lowPWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    private void showHomeGuidePrompt(int res) {
        if (guidWindow == null || !guidWindow.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_persional_guide, null);
            AppUtils.getWidth(activity);
            guidWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
            iv_image.setBackgroundResource(res);
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    guidWindow.dismiss();
                    NotificationManager manager = (NotificationManager) activity.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    manager.cancel(NOTIFICATION_COLD);
                }
            });
            guidWindow.update();
            guidWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    private void showColdPrompt(int res, String content) {
        if (coldWindow == null || !coldWindow.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_warn_new, null);
            AppUtils.getWidth(activity);
            coldWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            title.setText(content);
            ImageView imageView = (ImageView) v.findViewById(R.id.iv_image);
            imageView.setBackgroundResource(res);
            TextView tv_know = (TextView) v.findViewById(R.id.tv_know);
            tv_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    coldWindow.dismiss();
                    NotificationManager manager = (NotificationManager) activity.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    manager.cancel(NOTIFICATION_COLD);
                }
            });
            coldWindow.update();
            coldWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * Posts an alarm notification that opens MainActivity, after pausing audio playback. Loss,
     * fever and disconnect get their own sound resource and channel id, and anything else uses the
     * defaults. On API 26 and above it uses NotificationCompat with the channel id; below that the
     * sound is set directly. Both vibrate at once for one second, then pause one second.
     */
    void showNotify(String info, int notifyId) {
        if (mPlayerManager.isPlaying()) {
            mPlayerManager.pause();
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(activity, MainActivity.class);
        PendingIntent i = PendingIntent.getActivity(activity, 0, intent, 0);
        String channelID = "7777";
        Uri notifyUri = Uri.parse("android.resource://" + activity.getPackageName() + "/2131623937");
        if (notifyId == NOTIFICATION_LOSE) {
            notifyUri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/disconnetion");
            channelID = "4444";
        } else if (notifyId == NOTIFICATION_FEVER) {
            notifyUri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/fever");
            channelID = "6666";
        } else if (notifyId == NOTIFICATION_DISCONNECT) {
            notifyUri = Uri.parse("android.resource://" + activity.getPackageName() + "/raw/disconnect");
            channelID = "5555";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notifyo = new NotificationCompat.Builder(activity, channelID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("妈妈需要友情提示")
                    .setContentText(info)
                    .setContentIntent(i)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .build();

            notifyo.vibrate = new long[]{0, 1000, 1000};
            manager.notify(notifyId, notifyo);

        } else {
            Notification.Builder mBuilder = new Notification.Builder(activity);
            mBuilder.setContentIntent(i).setSmallIcon(
                    R.drawable.ic_launcher).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setContentTitle("妈妈需要友情提示").setContentText(info);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
            }
            Notification notify = mBuilder.getNotification();
            notify.sound = notifyUri;
            notify.vibrate = new long[]{0, 1000, 1000};
            manager.notify(notifyId, notify);
        }

    }

    private void showLosePrompt(int res, String content) {
        if (loseWindow == null || !loseWindow.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_warn_new, null);
            AppUtils.getWidth(activity);
            loseWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            title.setText(content);
            ImageView imageView = (ImageView) v.findViewById(R.id.iv_image);
            imageView.setBackgroundResource(res);
            TextView tv_know = (TextView) v.findViewById(R.id.tv_know);
            tv_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    loseWindow.dismiss();
                    NotificationManager manager = (NotificationManager) activity.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    manager.cancel(NOTIFICATION_LOSE);
                }
            });
            loseWindow.update();
            loseWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        }
    }


    /**
     * Number-entry popup for medical mode. Connect needs a non-empty number, disables itself
     * during the scan and starts scanLeDevice; the button is enabled again on a scan timeout or a
     * failed connection.
     */
    private void SearchBleConnect() {
        if (connectWindow == null || !connectWindow.isShowing()) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_ble_connect, null);
            AppUtils.getWidth(activity);
            connectWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tv_connect = (TextView) v.findViewById(R.id.tv_connect);
            final EditText ble_num = (EditText) v.findViewById(R.id.ble_num);
            connect_msg = (TextView) v.findViewById(R.id.connect_msg);
            TextView cancel = (TextView) v.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    connectWindow.dismiss();
                }
            });
            tv_connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if ("".equals(ble_num.getText().toString())) {
                        activity.toast("请输入手环编号");
                    } else {
                        tv_connect.setClickable(false);
                        tv_connect.setBackgroundResource(R.drawable.shape_corner_solid_545151);
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ble_num.getWindowToken(), 0);
                        searchNum = ble_num.getText().toString().trim();
                        connect_msg.setVisibility(View.VISIBLE);
                        connect_msg.setText("正在搜索...");
                        scanLeDevice();
                    }

                }
            });
            connectWindow.setFocusable(true);
            connectWindow.setBackgroundDrawable(new BitmapDrawable());
            connectWindow.update();
            connectWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
        }
    }

    /**
     * Information popup for the warning buttons. A new window is built on every call, and unlike
     * the alarm popups it is focusable with a background drawable.
     */
    private void showCusPopUp(int res, String content) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_warn_new, null);
        AppUtils.getWidth(activity);
        final PopupWindow window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView title = (TextView) v.findViewById(R.id.tv_title);
        title.setText(content);
        ImageView imageView = (ImageView) v.findViewById(R.id.iv_image);
        imageView.setBackgroundResource(res);
        TextView tv_know = (TextView) v.findViewById(R.id.tv_know);
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                window.dismiss();
            }
        });
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.update();
        window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
    }
}
