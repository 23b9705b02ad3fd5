/*
 * Drives the band tab of the main screen against the test backend and a simulated band. The band's
 * advertise, accept, send and history calls play the band's side, and lastCommand returns the
 * frame the app last wrote to it. The @Before step logs user 7 in on this phone, grants coarse
 * location with GPS enabled, and creates the band. Every screen a test builds goes through
 * started() and is closed in reverse by the @After step. Most tests begin with connectInHomeMode
 * or openBandTab, then check alarms, history upload, chat sharing, hospital registration or the
 * pickers.
 */
package com.cyvaza.bbcat.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BluetoothBle.Band;
import com.cyvaza.bbcat.BluetoothBle.RFLampDevice;
import com.cyvaza.bbcat.BluetoothBle.SearchBluetoothActivity;
import com.cyvaza.bbcat.BluetoothBle.SearchBluetoothResultActivity;
import com.cyvaza.bbcat.BluetoothBle.TempHistoryActivity;
import com.cyvaza.bbcat.BluetoothBle.TempPowerActivity;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.BluetoothBle.Tools;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.activity.bracelet.AntiTheftSystemActivity;
import com.cyvaza.bbcat.activity.bracelet.SelectWebAreaActivity;
import com.cyvaza.bbcat.activity.bracelet.SelectWebHospitalActivity;
import com.cyvaza.bbcat.bean.AreaVo;
import com.cyvaza.bbcat.activity.loginandregister.RemoteBindActivity;
import com.easemob.EMCallBack;
import com.easemob.EMMessageListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obdatia.networkapp.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentBraceletTest {

    @Rule
    public Backend backend = new Backend();

    Context app;
    SpUtil sp;
    /**
     * One band per test, whose name is what the scan list and the connection state show.
     */
    Band band;
    MainActivity main;

    /** The stand-in's user {@code id}, with a session; logged in on this phone when {@code here}. */
    public static Map<String, Object> user(Backend backend, String id, boolean here) {
        // Puts the token "tk" plus the id on the user's row from the backend store. With here
        // false, the user gets a backend session without becoming the user logged in on this
        // phone.
        Map<String, Object> user = backend.server.store.find("users", id);
        user.put("token", "tk" + id);
        if (here) {
            SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
            sp.setValue("bbcat_uid", id);
            sp.setValue("bbcat_token", "tk" + id);
        }
        return user;
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        sp = new SpUtil(app, "sp_bbcat");
        user(backend, "7", true);
        // Every test starts with coarse location granted and the GPS provider enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        band = new Band("MD_1234", "00:11:22:33:44:55");
    }

    /** Opens the band page of the main screen. */
    MainActivity openBandTab() throws Exception {
        // Registered through started(), so the @After step closes the main screen too.
        main = started(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // As the home page's band button does: tab 3, its page 0.
        main.switchF(R.id.tv_tab3, 0);
        assertTrue(main.findViewById(R.id.tv_tab3).isSelected());
        // The page asks the backend for the anti-theft registration first.
        Backend.await(() -> main.findViewById(R.id.tv_status) != null
                && ((TextView) main.findViewById(R.id.tv_status)).getText().length() > 0);
        return main;
    }

    /**
     * Controllers in the order the test built them; closeScreens walks the list backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    <T extends ActivityController<?>> T started(T controller) {
        started.add(controller);
        return controller;
    }

    /** Closes every screen the test opened, so that nothing it registered outlives it. */
    @After
    public void closeScreens() {
        // Reverse order closes the screens opened last before the ones that opened them, so the
        // main screen, built first, closes last.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    static Intent next(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // The same wait as Login.next: each started intent is taken off the queue once, and the
        // array keeps it.
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Home mode: scan, pick the band, enter its password; connected, the band's readings show. */
    @Test
    public void connectsTheBandInHomeModeAndShowsItsTemperature() throws Exception {
        // The threshold is set before connecting. The reading of 36.8 stays under it and simply
        // shows.
        sp.setValue("bbcat_notify2_temp", 37.5f);
        connectInHomeMode();
        band.temperature(36.8);
        assertEquals("36.8", ((TextView) main.findViewById(R.id.bra_temperature)).getText().toString());
        assertEquals("MD_1234", sp.getStringValue("deviceName"));
        // Another app can't feed the tab readings: it takes the band's broadcasts only from holders
        // of the app's own signature permission.
        List<String> permissions = new ArrayList<>();
        // Collects the broadcast permission of each registered receiver whose filter has the
        // band's data action.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(RFLampDevice.ACTION_DATA_AVAILABLE)) {
                permissions.add(receiver.broadcastPermission);
            }
        }
        // The list must hold exactly one entry, RFLampDevice.PERMISSION. A second such receiver,
        // or one registered without a permission, fails this comparison.
        assertEquals(java.util.Collections.singletonList(RFLampDevice.PERMISSION), permissions);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(RFLampDevice.PERMISSION, 0).protectionLevel);
        assertEquals("MD_1234", ((TextView) main.findViewById(R.id.bra_connectionstate)).getText().toString());

        // Logging out forgets the band and lets it go.
        SimpleUtils.BindloginOut(app);
        // After logout the tab shows the disconnected text, the stored device name is empty, and
        // the static Tools.device is null.
        assertEquals("手环未连接", ((TextView) main.findViewById(R.id.bra_connectionstate)).getText().toString());
        assertEquals("", sp.getStringValue("deviceName"));
        assertNull(Tools.device);
    }

    void connectInHomeMode() throws Exception {
        // false selects home mode; the hospital tests store true instead.
        sp.setValue("bbcat_ble_connect_type", false);
        openBandTab();
        TextView scan = main.findViewById(R.id.bra_connectionstatebtn);
        // Before a band is connected the button offers a scan. The last assert of this method
        // shows the same button's text changed after connecting.
        assertEquals("扫描", scan.getText().toString());
        scan.performClick();

        Intent searchIntent = next(main);
        assertEquals(SearchBluetoothActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchBluetoothActivity search = started(Robolectric.buildActivity(SearchBluetoothActivity.class, searchIntent).setup()).get();
        // The band advertises after the scan screen is set up, and its name becomes the list's
        // first item.
        band.advertise();
        ListView list = search.findViewById(R.id.lv_device);
        assertEquals("MD_1234", list.getAdapter().getItem(0));
        // The item click passes a null view, so the screen's handler works from the position
        // alone.
        list.performItemClick(null, 0, 0);

        Intent resultIntent = next(search);
        SearchBluetoothResultActivity result = started(Robolectric.buildActivity(SearchBluetoothResultActivity.class, resultIntent).setup()).get();
        ((EditText) result.findViewById(R.id.et_password)).setText("123456");
        result.findViewById(R.id.btn_connect).performClick();

        band.accept();
        // Checked right after accept, so this is the first frame the app writes once the band has
        // accepted the connection.
        assertEquals("01313233343536", band.lastCommand());
        // This reply completes the connection: the result screen finishes, a toast shows and the
        // scan button changes its text.
        band.send("0100");
        assertTrue(result.isFinishing());
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        assertEquals("删除手环", scan.getText().toString());
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no pop-up has been shown or the latest one is dismissed, so asserts can tell a
        // missing pop-up from a wrong title.
        return popup != null && popup.isShowing() ? ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString() : null;
    }

    /** Fever at the threshold, cold on a drop over the interval, lost after the set time: each a notification on its channel and a pop-up. */
    @Test
    public void raisesFeverColdAndLostAlarms() throws Exception {
        // Fever threshold 37.5, cold check on with a drop of 1.0 over an interval of 1, and a lost
        // time of 20, which the 21-second idle below passes.
        sp.setValue("self_notify_temp", 37.5f);
        sp.setValue("bbcat_notify_1", true);
        sp.setValue("bbcat_notify1_temp", 1.0f);
        sp.setValue("bbcat_notify1_interval", 1);
        sp.setValue("ble_lost_time", 20);
        connectInHomeMode();

        // Readings every 5 s; the cold check compares samples a minute (12 readings) apart.
        for (int i = 0; i < 7; i++) {
            band.temperature(36.5);
        }
        // 37.4 is under the 37.5 threshold, so no fever notification appears. The 37.5 right after
        // equals the threshold and raises one, so reaching the threshold is enough.
        band.temperature(37.4);
        assertNull(shadowOf(notifications()).getNotification(108));
        band.temperature(37.5);
        Notification fever = shadowOf(notifications()).getNotification(108);
        assertEquals("6666", fever.getChannelId());
        assertEquals(app.getString(R.string.fever_msg2), shadowOf(fever).getContentText());
        assertEquals(app.getString(R.string.fever_msg), popupText());
        // Dismissing the fever pop-up clears the way, so the next one shown is the cold alarm's.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_know).performClick();

        for (int i = 0; i < 10; i++) {
            band.temperature(36.5);
        }
        assertNull(shadowOf(notifications()).getNotification(109));
        // The steady readings raise no cold alarm. The fall to 35.5 is at least the 1.0 set, and
        // raises it.
        band.temperature(35.5);
        Notification cold = shadowOf(notifications()).getNotification(109);
        assertEquals("7777", cold.getChannelId());
        assertEquals(app.getString(R.string.cold_msg), popupText());
        // Low battery: its tip, once dismissed, leaves the cold alarm's notification alone.
        band.send("0A05");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_know).performClick();
        assertEquals(cold, shadowOf(notifications()).getNotification(109));

        band.drop();
        assertNull(shadowOf(notifications()).getNotification(110));
        // Idling 21 seconds of main-looper time passes the lost time of 20 by one second, and only
        // then does the lost notification appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Notification lost = shadowOf(notifications()).getNotification(110);
        assertEquals("4444", lost.getChannelId());
        assertEquals(app.getString(R.string.lose_msg2), shadowOf(lost).getContentText());
        // Once the band is lost, the shown temperature falls back to 0.
        assertEquals("0", ((TextView) main.findViewById(R.id.bra_temperature)).getText().toString());
    }

    /**
     * Builds a 72-slot day from (count, value) pairs filled from slot 0. For example, day(36, 50,
     * 24, 100, 12, 400) gives 36 slots of 50, 24 of 100 and 12 of 400, whose sum 1800 + 2400 +
     * 4800 = 9000 is the day's uploaded total. Unfilled slots stay 0. More than 72 slots in all,
     * or an odd number of arguments, throws ArrayIndexOutOfBoundsException.
     */
    static int[] day(int... runs) {
        int[] counts = new int[72];
        int at = 0;
        for (int r = 0; r < runs.length; r += 2) {
            for (int n = 0; n < runs[r]; n++) {
                counts[at++] = runs[r + 1];
            }
        }
        return counts;
    }

    /** The band's three days of history: cached, uploaded, shown as activity totals and sleep with their advice. */
    @Test
    public void downloadsThreeDaysAndShowsActivityAndSleep() throws Exception {
        sp.setValue("bbcat_notify_5max", "10000.0");
        sp.setValue("bbcat_notify_5min", "5000.0");
        sp.setValue("bbcat_notify_3max", "22.0");
        sp.setValue("bbcat_notify_3min", "8.0");
        connectInHomeMode();
        // The app answers the band's frame by requesting the first day. Each history() reply moves
        // the request on by one day, through the last request for the third day.
        band.send("070001");
        assertEquals("0201", band.lastCommand());
        // Yesterday: 12 h deep (<= 60 a slot), 8 h light, 4 h awake (>= 300).
        band.history(day(36, 50, 24, 100, 12, 400));
        assertEquals("0202", band.lastCommand());
        band.history(day(72, 10));
        assertEquals("0203", band.lastCommand());
        band.history(day(72, 500));
        // The upload runs in the background, and this toast marks its end.
        Backend.await(() -> "活动量上传成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> uploaded = backend.server.store.where("remote_data", "uid", "7");
        assertEquals(3, uploaded.size());
        Map<String, Object> yesterday = uploaded.get(0);
        assertEquals("9000", yesterday.get("sport"));
        // 36 slots make 12 hours, so a slot is 20 minutes and 72 slots make a day. The 36, 24 and
        // 12 slots are therefore 720, 480 and 240 minutes.
        assertEquals("720", yesterday.get("sleep_deep"));
        assertEquals("480", yesterday.get("sleep_shallow"));
        assertEquals("240", yesterday.get("awake"));

        main.findViewById(R.id.bra_motiondatacenter).performClick();
        // The screen is built from the intent the click started and registered for closing. The
        // band request it makes on setup is checked next.
        TempPowerActivity power = started(Robolectric.buildActivity(TempPowerActivity.class, next(main)).setup()).get();
        assertEquals("0301", band.lastCommand());
        band.send("03" + "000000000000000000" + "00A3");
        assertEquals("163", ((TextView) power.findViewById(R.id.todayPower)).getText().toString());
        assertEquals("9000频次", ((TextView) power.findViewById(R.id.tv_sport1)).getText().toString());
        assertEquals("720频次", ((TextView) power.findViewById(R.id.tv_sport2)).getText().toString());
        // The other two days total 72 × 10 = 720 and 72 × 500 = 36000.
        assertEquals("36000频次", ((TextView) power.findViewById(R.id.tv_sport3)).getText().toString());
        assertEquals("亲爱的宝妈宝爸，昨天您的宝宝活动量正常，请继续保持哦", ((TextView) power.findViewById(R.id.tv_msg)).getText().toString());
        final android.widget.LinearLayout news = power.findViewById(R.id.ll_news);
        // The advice list arrives from the backend later, so the test waits for its one item.
        Backend.await(() -> news.getChildCount() == 1);
        assertEquals("保持宝宝适度活动", ((TextView) news.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        main.findViewById(R.id.bra_sleepdatacenter).performClick();
        TempHistoryActivity sleep = started(Robolectric.buildActivity(TempHistoryActivity.class, next(main)).setup()).get();
        // The 20-hour total is 12 hours deep plus 8 hours light; the 4 hours awake are not counted
        // in it.
        assertEquals("时长：20小时0分钟", ((TextView) sleep.findViewById(R.id.total_sleep)).getText().toString());
        assertEquals("12小时0分钟", ((TextView) sleep.findViewById(R.id.deep_sleep)).getText().toString());
        assertEquals("4小时0分钟", ((TextView) sleep.findViewById(R.id.sober_sleep)).getText().toString());
        assertEquals("100", ((TextView) sleep.findViewById(R.id.sleep_quality)).getText().toString());
        assertEquals("亲爱的宝妈宝爸，您的宝宝睡眠正常，请继续保持哦", ((TextView) sleep.findViewById(R.id.tv_msg)).getText().toString());
    }

    /** The band ends the second day after four frames and has no data for the third: each day keeps its own counts and all three are uploaded. */
    @Test
    public void uploadsTheHistoryWhenTheBandEndsADayEarly() throws Exception {
        connectInHomeMode();
        band.send("070001");
        band.history(day(72, 10));
        assertEquals("0202", band.lastCommand());
        // copyOf keeps only the first 32 slots, so the band sends 32 × 500 = 16000 for the second
        // day before the ending frame below.
        band.history(java.util.Arrays.copyOf(day(32, 500), 32));
        band.send("02FFFF");
        assertEquals("0203", band.lastCommand());
        // The third day sends this frame and then its end with no counts, so it uploads 0. All
        // three days are still uploaded.
        band.send("020000");
        band.send("02FFFF");
        Backend.await(() -> "活动量上传成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> uploaded = backend.server.store.where("remote_data", "uid", "7");
        assertEquals(3, uploaded.size());
        // The first day's full 72 slots of 10 give 720.
        assertEquals("720", uploaded.get(0).get("sport"));
        assertEquals("16000", uploaded.get(1).get("sport"));
        assertEquals("0", uploaded.get(2).get("sport"));
    }

    /**
     * A callback that ignores every outcome, for chat calls whose effects the tests check by other
     * means.
     */
    static final EMCallBack QUIET = new EMCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    /** What the other phone (13800000008) sends this one through the chat stand-in. */
    static void fromOtherPhone(String json) {
        // The text carries the same "remoteShareJson:" prefix as the app's own messages, which the
        // asserts below compare.
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("remoteShareJson:" + json, "13800000008"), QUIET);
        Band.idle();
    }

    /** Remote sharing: the other phone is bound, the band's readings and alarms reach it through the chat, then it is unbound. */
    @Test
    public void sharesTheBandWithTheBoundPhoneThroughChat() throws Exception {
        // The chat stand-in is logged in as the other phone, so that what reaches it can be seen.
        final List<String> toOther = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The listener records each message's text. The list is copy-on-write because the listener
        // may add to it from a chat thread while the test reads it.
        EMMessageListener otherPhone = message -> toOther.add(message.getText());
        EMChatManager.getInstance().login("13800000008", "123456", QUIET);
        EMChatManager.getInstance().addMessageListener(otherPhone);
        // The finally block removes the listener, logs out, and resets FragmentBracelet's static
        // sharing fields, which would otherwise carry into later tests.
        try {
            // User 8 gets a backend session, but this phone stays logged in as user 7.
            user(backend, "8", false);
            sp.setValue("self_notify_temp", 37.5f);
            connectInHomeMode();
            main.findViewById(R.id.iv_remote).performClick();
            // No phone is bound yet, so the remote button shows this toast and starts the bind
            // screen.
            Backend.await(() -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
            final RemoteBindActivity bind = started(Robolectric.buildActivity(RemoteBindActivity.class, next(main)).setup()).get();
            Backend.await(() -> bind.findViewById(R.id.layout_unbind).getVisibility() == View.VISIBLE);
            ((EditText) bind.findViewById(R.id.phone_et)).setText("13800000008");
            bind.findViewById(R.id.btn_bind).performClick();
            Backend.await(() -> !toOther.isEmpty());
            Backend.await(() -> "请求成功，等待对方同意".equals(ShadowToast.getTextOfLatestToast()));
            // The bind request's id comes from the first row of remote_binds, and the first
            // message must carry it.
            String rid = String.valueOf(backend.server.store.table("remote_binds").get(0).get("id"));
            // The nickname is this phone's user's, which the home tab keeps.
            assertEquals("remoteShareJson:{\"type\":\"1\",\"data\":{\"rid\":\"" + rid + "\",\"nickname\":\""
                    + backend.server.store.find("users", "7").get("nickname") + "\"}}", toOther.get(0));

            // The other phone agrees, then starts watching.
            fromOtherPhone("{\"type\":\"2\",\"data\":{\"isAuthorize\":\"1\"}}");
            // The agreement switches the bind screen from its unbind layout to its bound layout.
            Backend.await(() -> bind.findViewById(R.id.layout_bind).getVisibility() == View.VISIBLE);
            assertEquals("成功绑定 @小鱼妈", ((TextView) bind.findViewById(R.id.tv_tip)).getText().toString());
            fromOtherPhone("{\"type\":\"3\",\"data\":{\"isSend\":\"1\"}}");
            // isSendRemote is a static field on FragmentBracelet, set once the bound phone's watch
            // request is handled.
            Backend.await(() -> FragmentBracelet.isSendRemote);
            // Another contact asks to watch too: the readings still go to the bound phone alone.
            EMChatManager.getInstance().login("13900000009", "123456", QUIET);
            EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("remoteShareJson:{\"type\":\"3\",\"data\":{\"isSend\":\"1\"}}", "13900000009"), QUIET);
            Band.idle();
            toOther.clear();
            band.temperature(36.5);
            // The chat is now logged in as the third contact. An empty list after a reading shows
            // that nothing was sent to that contact.
            assertTrue(toOther.isEmpty());
            EMChatManager.getInstance().login("13800000008", "123456", QUIET);
            // With threshold 37.5, the reading 36.9 goes out with isNormal "0" and 37.8 with
            // isNormal "1".
            band.temperature(36.9);
            band.temperature(37.8);
            assertEquals("remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\"36.9\",\"isNormal\":\"0\"}}", toOther.get(0));
            assertTrue(toOther.contains("remoteShareJson:{\"type\":\"4\",\"data\":{\"temperature\":\"37.8\",\"isNormal\":\"1\"}}"));

            // The other phone's band lost its strap: this phone shows the strap alarm.
            fromOtherPhone("{\"type\":\"4\",\"data\":{\"temperature\":\"0\",\"isNormal\":\"4\"}}");
            // A type 4 message with isNormal "4" from the bound phone raises notification 111
            // here, the same one the hospital strap test checks.
            Notification strap = shadowOf(notifications()).getNotification(111);
            assertEquals("5555", strap.getChannelId());
            assertEquals(app.getString(R.string.dis_msg2), shadowOf(strap).getContentText());
            assertEquals(app.getString(R.string.dis_msg), popupText());

            bind.findViewById(R.id.btn_unbind).performClick();
            // The unbinding goes ahead only after the confirmation dialog's positive button is
            // clicked.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.await(() -> toOther.contains("remoteShareJson:{\"type\":\"6\",\"data\":\"\"}"));
            assertTrue(backend.server.store.table("remote_binds").isEmpty());
            Backend.await(() -> !FragmentBracelet.isSendRemote);
            // The chat's callbacks return: none is left waiting on its thread.
            Backend.await(() -> Backend.threadsIn(frame -> frame.getClassName().startsWith(RemoteBindActivity.class.getName() + "$")) == 0);
        } finally {
            EMChatManager.getInstance().removeMessageListener(otherPhone);
            EMChatManager.getInstance().logout(null);
            FragmentBracelet.isSendRemote = false;
            FragmentBracelet.remotePhone = "";
        }
    }

    /** Hospital mode: the anti-theft band is registered with the mother's data, connected, modified, monitored, viewed and unbound. */
    @Test
    public void registersModifiesViewsAndUnbindsTheAntiTheftBand() throws Exception {
        // true selects hospital mode.
        sp.setValue("bbcat_ble_connect_type", true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.12);
        here.setLongitude(113.30);
        here.setTime(System.currentTimeMillis());
        // A fresh last-known GPS fix is set before the tab opens. The form then fills its hospital
        // without a pick, as the wait below expects.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        openBandTab();
        final TextView status = main.findViewById(R.id.tv_status);
        assertEquals(app.getString(R.string.connect_yinganyi), status.getText().toString());
        main.findViewById(R.id.rl_AntiTheftSystem).performClick();
        final AntiTheftSystemActivity form = started(Robolectric.buildActivity(AntiTheftSystemActivity.class, next(main)).setup()).get();
        Backend.await(() -> "广州市妇女儿童医疗中心".equals(((TextView) form.findViewById(R.id.tv_his)).getText().toString()));

        ((EditText) form.findViewById(R.id.et_name)).setText("李梅");
        ((EditText) form.findViewById(R.id.et_num)).setText("1234");
        ((EditText) form.findViewById(R.id.et_bednum)).setText("12");
        ((TextView) form.findViewById(R.id.et_date)).setText("2026-12-1");
        ((TextView) form.findViewById(R.id.et_time)).setText("08:30");
        form.findViewById(R.id.et_sex).performClick();
        // The first button of the sex dialog is stored as sex "1", as the saved row shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        form.findViewById(R.id.btn_commit).performClick();
        assertTrue(form.isFinishing());

        // The band tab looks for MD_1234, connects it and registers it with the hospital.
        band.advertise();
        // No scan is clicked in hospital mode; the tab connects to the advertising band on its
        // own.
        band.accept();
        band.send("0100");
        Backend.await(() -> "一级监控中".equals(status.getText().toString()));
        // The saved row carries the form's band number, name, bed number, sex and date.
        Map<String, Object> wrist = backend.server.store.first("wrists", "uid", "7");
        assertEquals("1234", wrist.get("wrist"));
        assertEquals("李梅", wrist.get("name"));
        assertEquals("12", wrist.get("number"));
        assertEquals("41", wrist.get("hospital_id"));
        assertEquals("1", wrist.get("sex"));
        assertEquals("2026-12-1", wrist.get("birthday"));

        // Modified: the connected band's registration is sent again with the new bed.
        main.findViewById(R.id.rl_AntiTheftSystem).performClick();
        AntiTheftSystemActivity edit = started(Robolectric.buildActivity(AntiTheftSystemActivity.class, next(main)).setup()).get();
        EditText bed = edit.findViewById(R.id.et_bednum);
        // The bed field stays locked until the title bar's edit action is clicked.
        assertFalse(bed.isEnabled());
        edit.findViewById(R.id.title_bar_right).performClick();
        bed.setText("15");
        // Clearing the status makes the wait below see a fresh write rather than the text already
        // there.
        status.setText("");
        edit.findViewById(R.id.btn_commit).performClick();
        assertTrue(edit.isFinishing());
        // After the save the tab reads the registration again; its answer lands before the band's temperature.
        Backend.await(() -> "一级监控中".equals(status.getText().toString()));
        assertEquals("15", backend.server.store.first("wrists", "uid", "7").get("number"));

        band.temperature(36.6);
        Backend.await(() -> backend.server.store.table("temperatures").size() == 1);
        assertEquals("36.6", backend.server.store.table("temperatures").get(0).get("temperature"));
        // started.get(0) is the main screen's controller, so this pause and resume belongs to the
        // main screen, after which the status reads monitoring.
        started.get(0).pause().resume();
        Backend.await(() -> "正在监控".equals(status.getText().toString()));

        main.findViewById(R.id.rl_AntiTheftSystem).performClick();
        final AntiTheftSystemActivity view = started(Robolectric.buildActivity(AntiTheftSystemActivity.class, next(main)).setup()).get();
        EditText name = view.findViewById(R.id.et_name);
        assertEquals("李梅", name.getText().toString());
        assertFalse(name.isEnabled());
        Button unbind = view.findViewById(R.id.btn_commit);
        assertEquals("解除绑定", unbind.getText().toString());
        unbind.performClick();
        // btn_off in the dialog confirms the unbinding. The screen then finishes, and the wrists
        // table empties.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_off).performClick();
        Backend.await(view::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.store.table("wrists").isEmpty());
    }

    /** The registration form refuses a missing field and a band number that isn't four digits. */
    @Test
    public void refusesAnIncompleteRegistration() throws Exception {
        // Built without an intent, so the test fills the fields by hand.
        AntiTheftSystemActivity form = started(Robolectric.buildActivity(AntiTheftSystemActivity.class).setup()).get();
        ((TextView) form.findViewById(R.id.tv_his)).setText("广州市妇女儿童医疗中心");
        ((EditText) form.findViewById(R.id.et_name)).setText("李梅");
        ((EditText) form.findViewById(R.id.et_num)).setText("1234");
        // The bed number is missing, so this commit fails the completeness check before the band
        // number's length matters.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_bednum)).setText("12");
        ((EditText) form.findViewById(R.id.et_num)).setText("123");
        // With every field filled, a three-digit band number is refused by the four-digit rule,
        // and the form stays open.
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入四位数的智能环编号", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * The time of day at now plus the offset, in the HH:mm:ss form the quiet-window settings take.
     */
    static String clock(long offsetMillis) {
        return new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + offsetMillis));
    }

    /** Hospital mode: a broken strap raises its alarm, except in the quiet window. */
    @Test
    public void strapAlarmKeepsTheQuietWindow() throws Exception {
        // A wrist row for user 7 is stored first, so the tab opens with a band already registered.
        Map<String, Object> wrist = new java.util.LinkedHashMap<>();
        wrist.put("uid", "7");
        wrist.put("wrist", "1234");
        wrist.put("status", "1");
        backend.server.store.insert("wrists", wrist);
        sp.setValue("bbcat_ble_connect_type", true);
        sp.setValue("ble_lost_status", "1");
        openBandTab();
        band.advertise();
        band.accept();
        band.send("0100");
        assertEquals("MD_1234", ((TextView) main.findViewById(R.id.bra_connectionstate)).getText().toString());

        long hour = 60 * 60 * 1000;
        // The window runs from an hour ago to an hour ahead, so now lies inside it and the strap
        // frame raises nothing.
        sp.setValue("ble_lost_start", clock(-hour));
        sp.setValue("ble_lost_end", clock(hour));
        band.send("0500");
        assertNull(shadowOf(notifications()).getNotification(111));

        // The window now starts an hour ahead, so it no longer covers now. After the two frames
        // below, the strap alarm is raised.
        sp.setValue("ble_lost_start", clock(hour));
        sp.setValue("ble_lost_end", clock(2 * hour));
        band.send("0501");
        assertNull(shadowOf(notifications()).getNotification(111));
        band.send("0500");
        Notification strap = shadowOf(notifications()).getNotification(111);
        assertEquals("5555", strap.getChannelId());
        assertEquals(app.getString(R.string.dis_msg2), shadowOf(strap).getContentText());
        assertEquals(app.getString(R.string.dis_msg), popupText());
    }

    /** The form's pickers: a province opened for its cities, a city, then one of its hospitals. */
    @Test
    public void picksTheCityAndTheHospital() throws Exception {
        final AntiTheftSystemActivity form = started(Robolectric.buildActivity(AntiTheftSystemActivity.class).setup()).get();
        form.findViewById(R.id.ll_city).performClick();
        SelectWebAreaActivity areas = started(Robolectric.buildActivity(SelectWebAreaActivity.class, next(form)).setup()).get();
        final ExpandableListView list = areas.findViewById(R.id.el_chapter);
        Backend.await(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        // With all groups closed, flat position 2 is the third group, and clicking it opens its
        // children.
        list.performItemClick(null, 2, 2);
        Backend.await(() -> list.getExpandableListAdapter().getChildrenCount(2) == 2);
        assertEquals("深圳市", ((AreaVo) list.getExpandableListAdapter().getChild(2, 1)).getName());
        // With the third group open, the flat positions run: group at 2, its first child at 3, its
        // second at 4. So 2 + 1 + 1 picks the second child, the city read above.
        list.performItemClick(null, 2 + 1 + 1, 0);
        assertTrue(areas.isFinishing());
        assertEquals("深圳市", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());

        form.findViewById(R.id.ll_his).performClick();
        Intent pick = next(form);
        // The hospital picker receives the chosen city's code in the extra named "0".
        assertEquals("440300", pick.getStringExtra("0"));
        SelectWebHospitalActivity hospitals = started(Robolectric.buildActivity(SelectWebHospitalActivity.class, pick).setup()).get();
        final RecyclerView rows = hospitals.findViewById(R.id.recycleview);
        // One child view means the picker has loaded and laid out the city's single hospital.
        Backend.await(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        assertEquals("深圳市妇幼保健院", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        assertTrue(hospitals.isFinishing());
        assertEquals("深圳市妇幼保健院", ((TextView) form.findViewById(R.id.tv_his)).getText().toString());
    }
}
