/*
 * Robolectric tests for the fetal-heart monitor flow: the scan screen finding the rented device,
 * MonitorActivity fed over GATT by a simulated Doppler, replay and upload in PlaydemoActivity, and
 * the record history with swipe-delete. Each test seeds or reads the Backend rule's server store
 * and logs in by putting one token on the server's user row and in the sp_bbcat prefs. Monitor
 * tests share a fixed order: connect binds the service, builds the activity and lets the doppler
 * accept; startRecording sends steady bags and confirms the start tip; recordFor fakes elapsed
 * time. Listener.secTime and Listener.startT are static, so they outlive a test unless connect
 * resets them.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.BluetoothListActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.HistoryHeartListActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.MonitorActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.PlaydemoActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.util.Listener;
import com.cyvaza.bbcat.widget.CustomTimesTipDialog;
import com.cyvaza.bbcat.widget.CustomTiptDialog;
import com.obdatia.networkapp.utils.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Under Robolectric, the dialogs, toasts, started activities and the main looper used below are
 * shadows that the tests read and drive directly.
 */
@RunWith(RobolectricTestRunner.class)
public class DopplerTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own Backend and the
     * store changes of one test do not reach the next.
     */
    @Rule
    public Backend backend = new Backend();

    /** The name user 1's rented device "TX20101A0032" advertises. */
    private static final String NAME = "LCTX201A0032";

    /**
     * The token is "t-" plus the uid, so for uid "1" both the server row and the prefs hold "t-1".
     */
    private void login(String uid) {
        backend.server.store.find("users", uid).put("token", "t-" + uid);
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        sp.setValue("bbcat_uid", uid);
        sp.setValue("bbcat_token", "t-" + uid);
    }

    /**
     * Reads a view's current text, used for every on-screen value checked below.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first dialog of the class that is still showing, or null, which the await loops
     * read as "not shown yet".
     */
    private static <T extends Dialog> T shown(Class<T> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) {
                return cls.cast(d);
            }
        }
        return null;
    }

    /** Answers the shown two-button tip with its confirm button and returns the tip's text. */
    private static String confirmTip() {
        // Assumes the tip is showing; with none, shown returns null and the next line throws.
        CustomTimesTipDialog tip = shown(CustomTimesTipDialog.class);
        String message = ((TextView) tip.findViewById(R.id.tv_dialog_context)).getText().toString();
        // btn_off is the confirm button of this two-button tip, as the javadoc above says.
        tip.findViewById(R.id.btn_off).performClick();
        // The click's effects are posted to the main looper, so it is run before the caller checks
        // the screen.
        Doppler.idle();
        return message;
    }

    @Test
    public void scanFindsTheRentedDopplerByNameAndOpensTheMonitor() throws Exception {
        login("1");
        // Permissions are granted before the list screen starts, so its setup can go on to scan.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built before the screen so the adapter is already enabled and the scan callbacks it
        // registers are the ones advertise calls.
        Doppler doppler = new Doppler(NAME);
        BluetoothListActivity screen = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
        // The screen shows the rented device's number, which comes from the server, so the test
        // waits for it before advertising.
        Backend.await(() -> "TX20101A0032".equals(text(screen, R.id.tv_device)));

        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(other).setName("LCTX201A0099");
        // Another device with the same BLE marker but a different name starts nothing, so the
        // match depends on the name and not only on the record.
        doppler.advertise(other, Doppler.BLE_RECORD);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The rented device's name with the same record opens the monitor, passing the device and
        // the "ble" type.
        doppler.advertise(doppler.device, Doppler.BLE_RECORD);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ble", next.getStringExtra("device_type"));
        assertEquals(doppler.device, next.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        // The scan screen finishes itself once the monitor is started.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aUserWhoRentsNoDopplerIsToldSo() throws Exception {
        login("3");
        BluetoothListActivity screen = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
        // User 3 has no rented device, so the screen shows a one-button tip instead of a device
        // number.
        Backend.await(() -> shown(CustomTiptDialog.class) != null);
        CustomTiptDialog tip = shown(CustomTiptDialog.class);
        assertEquals("您还没有租赁胎心仪，请先到医院租赁", ((TextView) tip.findViewById(R.id.tv_dialog_context)).getText().toString());
        // Cancelling that tip closes the scan screen.
        tip.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Opens the monitor as the scan does and lets the doppler accept it. */
    private MonitorActivity connect(Doppler doppler) {
        // As in a new start of the app: no session length is left from an earlier test, which a
        // stop pressed before the new session's first sample would read.
        Listener.secTime = 0;
        // Must run before the activity is built, so the bind it makes during setup reaches a real
        // service.
        Doppler.serveBinding();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, doppler.device).putExtra("device_type", "ble");
        // Built with the same extras the scan screen puts on its intent.
        MonitorActivity screen = Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
        // Accept comes after setup because it takes the most recent GATT connection the activity
        // opened on the device.
        doppler.accept();
        return screen;
    }

    /** Forty steady bags, after which the monitor offers to start; the offer is taken. */
    private static void startRecording(Doppler doppler, MonitorActivity screen) {
        // Forty bags at 142 with toco 25; the start tip is expected only after these, as the
        // javadoc says.
        int[] steady = new int[40];
        Arrays.fill(steady, 142);
        doppler.send(25, steady);
        assertEquals("开始监护？", confirmTip());
        // Once recording, the start/stop label reads as the stop action.
        assertEquals("停止监护", text(screen, R.id.tv_start_stop));
    }

    /** The user records for {@code seconds}: the session's start moves back and the sampling timer sees it. */
    private static void recordFor(int seconds) throws Exception {
        // Moving the start time back by seconds*1000 ms makes the timer compute that many seconds
        // elapsed without the test waiting; for 30 this is 30000 ms.
        Listener.startT -= seconds * 1000L;
        // Waits for the sampling timer to pick up the shifted start.
        Backend.await(() -> Listener.secTime >= seconds);
    }

    /**
     * Alternates 135 and 150 starting with 135, so swing(4) is 135, 150, 135, 150.
     */
    private static int[] swing(int n) {
        int[] rates = new int[n];
        for (int i = 0; i < n; i++) {
            rates[i] = i % 2 == 0 ? 135 : 150;
        }
        return rates;
    }

    @Test
    public void monitorShowsTheDopplersFramesRecordsAndUploadsForAScore() throws Exception {
        login("1");
        // Pregnant, due in 42 days: the home tab keeps day 238 of 280, which the score is sent with.
        Map<String, Object> user = backend.server.store.find("users", "1");
        // Status "1" marks the user as pregnant, and the birthday field holds the due date.
        user.put("baby_status", "1");
        user.put("birthday", java.time.LocalDate.now().plusDays(42).toString());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen stores the gestation day in the prefs; 280 days minus the 42 left gives
        // 238, and the test waits for that value.
        Backend.await(() -> new SpUtil(home, "sp_bbcat").getIntegerValue("baby_gestation") == 238);
        Doppler doppler = new Doppler(NAME);
        MonitorActivity screen = connect(doppler);
        startRecording(doppler, screen);
        // After the steady bags the screen shows their heart rate and toco as sent.
        assertEquals("142", text(screen, R.id.fhr));
        assertEquals("25", text(screen, R.id.toco));

        // Tapping the beat icon counts one fetal movement by hand.
        screen.findViewById(R.id.iv_hm_beat).performClick();
        assertEquals("1", text(screen, R.id.fm));
        recordFor(30);
        // Thirty more bags after the faked half minute.
        doppler.send(25, swing(30));

        screen.findViewById(R.id.iv_start_stop).performClick();
        // A session this short asks for confirmation before stopping, and the label returns to the
        // start action.
        assertEquals("监护时间过短，您确认结束此次胎心监护吗？", confirmTip());
        assertEquals("开始监护", text(screen, R.id.tv_start_stop));

        screen.findViewById(R.id.iv_upload).performClick();
        // 40 frames of 142 and 135/150 around a 142 baseline, amplitude 15, one tapped movement,
        // half a minute: 2 + 2 + 0 + 1 + 0.
        Backend.await(() -> "5:异常，请及时就医".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded record's status matches the 5 at the start of the toast.
        Map<String, Object> record = backend.server.store.where("heart_records", "uid", "1").get(0);
        assertEquals("5", record.get("status"));
        // After upload the monitor opens the replay of the new record by its server id.
        Intent replay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaydemoActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(record.get("id"), replay.getStringExtra("id"));
        // The history holds the record and the footer, 2 rows; day 238 divided by 7 is week 34.
        assertEquals("怀孕34周", text(history(2).getChildAt(0), R.id.tv_pregmentDay));
    }

    /** A recording of {@code frames} frames of 10 ints: heart rate 140 to 142 by the second, toco 20, every tenth frame a device movement. */
    private static ArrayList<Integer> recording(int frames) {
        // Each frame is 10 ints, so 40 frames give 400 values.
        ArrayList<Integer> data = new ArrayList<>();
        for (int f = 0; f < frames; f++) {
            boolean move = f % 10 == 0;
            // Rate is 140 for frames 0 to 3, 141 for 4 to 7, 142 for 8 to 11, then repeats; frames
            // 0, 10, 20 and 30 carry a movement in indexes 2 and 5.
            data.addAll(Arrays.asList(140 + f / 4 % 3, 0, move ? 5 : 0, 20, 2, move ? 1 : 0, 0, 4, 0, 0));
        }
        return data;
    }

    @Test
    public void replayPlaysALocalRecordingAndUploadsIt() throws Exception {
        login("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaydemoActivity.class)
                .putExtra("array", recording(40)).putExtra("flag", false).putExtra("duration", 10)
                .putExtra("create_time", 1700000000L);
        // A local recording: flag false and the frames passed in the intent rather than fetched.
        PlaydemoActivity screen = Robolectric.buildActivity(PlaydemoActivity.class, intent).setup().get();
        // The start time comes in seconds.
        assertTrue(text(screen, R.id.tv_create_time).startsWith("2023-11-1"));
        // Four movements, from frames 0, 10, 20 and 30 of the 40.
        assertEquals("4", text(screen, R.id.fm));
        // The total comes from the duration extra of 10 seconds.
        assertEquals("00:00/00:10", text(screen, R.id.time));

        screen.findViewById(R.id.iv_play_demo).performClick();
        // 100 + 1250 + 50 = 1400 ms of main-looper time; by then the clock shows one second and
        // the rate 141, which recording gives from frame 4 on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + 250 * 5 + 50));
        assertEquals("00:01/00:10", text(screen, R.id.time));
        assertEquals("141", text(screen, R.id.fhr));
        // Playback is paused again before uploading.
        screen.findViewById(R.id.iv_play_demo).performClick();

        screen.findViewById(R.id.iv_upload).performClick();
        // The score fields leave their unscored text only when the upload's answer arrives.
        Backend.await(() -> !"尚未评分".equals(text(screen, R.id.tv_score_result)));
        Map<String, Object> record = backend.server.store.where("heart_records", "uid", "1").get(0);
        assertEquals(record.get("status"), text(screen, R.id.tv_score_result));
        assertEquals(record.get("remark"), text(screen, R.id.tv_score_mark));
        // The stored duration is the 10-second extra, as a string.
        assertEquals("10", record.get("duration"));
        // The start time is sent on in seconds, the same value put in the intent.
        assertTrue(((String) record.get("data")).contains("\"begindate\":1700000000"));
    }

    @Test
    public void replayPlaysAgainFromTheStartAfterReachingTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaydemoActivity.class)
                .putExtra("array", recording(40)).putExtra("flag", false).putExtra("duration", 10)
                .putExtra("create_time", 1700000000L);
        PlaydemoActivity screen = Robolectric.buildActivity(PlaydemoActivity.class, intent).setup().get();
        screen.findViewById(R.id.iv_play_demo).performClick();
        // Eleven seconds runs the 10-second recording to its end, and the clock stops at the
        // total.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("00:10/00:10", text(screen, R.id.time));

        // A press after the end restarts from frame 0, so 1400 ms later the clock and rate are the
        // same as after a first press.
        screen.findViewById(R.id.iv_play_demo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + 250 * 5 + 50));
        assertEquals("00:01/00:10", text(screen, R.id.time));
        assertEquals("141", text(screen, R.id.fhr));
    }

    @Test
    public void replayFetchesAStoredRecordingById() throws Exception {
        login("1");
        // 400 frames with a duration of 100 seconds, uploaded first so the server holds a record
        // to fetch.
        PlaydemoActivity local = Robolectric.buildActivity(PlaydemoActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlaydemoActivity.class)
                .putExtra("array", recording(400)).putExtra("flag", false).putExtra("duration", 100)
                .putExtra("create_time", 1700000000L)).setup().get();
        local.findViewById(R.id.iv_upload).performClick();
        Backend.await(() -> !backend.server.store.where("heart_records", "uid", "1").isEmpty());
        Map<String, Object> record = backend.server.store.where("heart_records", "uid", "1").get(0);

        // Flag true with only an id makes the screen load the frames from the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaydemoActivity.class)
                .putExtra("flag", true).putExtra("id", (String) record.get("id"));
        PlaydemoActivity screen = Robolectric.buildActivity(PlaydemoActivity.class, intent).setup().get();
        // 100 seconds is shown as 01:40 once the stored recording has loaded.
        Backend.await(() -> "00:00/01:40".equals(text(screen, R.id.time)));
        assertEquals(record.get("status"), text(screen, R.id.tv_score_result));
        assertEquals(record.get("remark"), text(screen, R.id.tv_score_mark));
        // A recording fetched from the server offers no upload section.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_upload).getVisibility());
    }

    @Test
    public void historyListsTheUsersRecordsAndSwipeDeleteRemovesOne() throws Exception {
        login("1");
        for (int i = 0; i < 3; i++) {
            Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("uid", "1");
            // Days 01 to 03, so the last row inserted, with status 8, is the newest.
            row.put("create_time", "2026-12-0" + (i + 1) + " 09:00");
            row.put("gestation", "32周");
            row.put("duration", "125");
            // Statuses 6, 7 and 8 tell the rows apart.
            row.put("status", String.valueOf(6 + i));
            backend.server.store.insert("heart_records", row);
        }
        // Three records plus the footer make 4 rows.
        RecyclerView list = history(4);
        HistoryHeartListActivity screen = (HistoryHeartListActivity) list.getContext();
        View first = list.getChildAt(0);
        // Newest first.
        assertEquals("8", text(first, R.id.tv_score));
        // 125 seconds is shown as 02:05.
        assertEquals("监护时长:02:05", text(first, R.id.tv_duration));
        assertEquals("怀孕32周", text(first, R.id.tv_pregmentDay));

        // Tapping a row opens the replay with that record's id, kept to check the deletion.
        first.findViewById(R.id.rl_baby_heart_item).performClick();
        Intent replay = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaydemoActivity.class.getName(), replay.getComponent().getClassName());
        String newest = replay.getStringExtra("id");

        first.findViewById(R.id.tv_delete).performClick();
        // Two records and the footer remain.
        Backend.await(() -> list.getAdapter().getItemCount() == 3);
        // The row is removed from the server too, not only from the list.
        assertNull(backend.server.store.find("heart_records", newest));
        assertEquals(2, backend.server.store.where("heart_records", "uid", "1").size());
    }

    /** Opens the history and lays out its list once it holds {@code rows} rows, the footer after the records among them. */
    private static RecyclerView history(int rows) throws Exception {
        // Built fresh for each call; the caller gets the screen back through the list's context.
        HistoryHeartListActivity screen = Robolectric.buildActivity(HistoryHeartListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.heart_recyclerView);
        Backend.await(() -> list.getAdapter().getItemCount() == rows);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt would
        // return null; 480 by 2000 gives room for the rows checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Same as the activity version, for a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Eleven bags of one value: the ten held before them are read, then the first of these. */
    private static void show(Doppler doppler, int fhr, int toco) {
        // With ten bags held before reading, eleven of one value make the display show that value
        // whatever was sent before.
        for (int i = 0; i < 11; i++) {
            doppler.notify(Doppler.bag(fhr, toco, 0));
        }
    }

    @Test
    public void monitorShowsOnlyRatesWithinLimitsAndDropsBagsWithABadSum() throws Exception {
        login("1");
        Doppler doppler = new Doppler(NAME);
        MonitorActivity screen = connect(doppler);
        // Heart rate 240 and toco 100 are still shown.
        show(doppler, 240, 100);
        assertEquals("240", text(screen, R.id.fhr));
        assertEquals("100", text(screen, R.id.toco));
        // One above each, 241 and 101, shows dashes instead.
        show(doppler, 241, 101);
        assertEquals("---", text(screen, R.id.fhr));
        assertEquals("---", text(screen, R.id.toco));
        // The low end of heart rate: 50 is shown, 49 is not.
        show(doppler, 50, 0);
        assertEquals("50", text(screen, R.id.fhr));
        show(doppler, 49, 0);
        assertEquals("---", text(screen, R.id.fhr));

        show(doppler, 130, 10);
        // A bag whose last byte is one more than the sum of bytes 3 to 8.
        byte[] bad = Doppler.bag(200, 10, 0);
        bad[9]++;
        // Ten bad bags at 200, then ten good ones at 150: if the bad ones were kept, a 150 or 200
        // would now be read.
        for (int i = 0; i < 10; i++) {
            doppler.notify(bad);
        }
        doppler.send(10, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150);
        // The bad bags were dropped, so the ten 150s are only held and 130 still shows.
        assertEquals("130", text(screen, R.id.fhr));
        doppler.send(10, 150);
        // The eleventh good bag brings the first 150 to the screen.
        assertEquals("150", text(screen, R.id.fhr));
    }

    @Test
    public void monitorWillNotStartWithoutAConnection() {
        login("1");
        Doppler doppler = new Doppler(NAME);
        // Binding is served but the doppler never accepts, so no connection is made.
        Doppler.serveBinding();
        MonitorActivity screen = Robolectric.buildActivity(MonitorActivity.class, new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, doppler.device).putExtra("device_type", "ble")).setup().get();
        Doppler.idle();
        screen.findViewById(R.id.iv_start_stop).performClick();
        // Starting without a connection is refused with a toast and the label stays on start.
        assertEquals("设备未连接，请连接后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("开始监护", text(screen, R.id.tv_start_stop));
        // Leaving stops the connection's timeout, as a user going back does.
        pressBack(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSessionOfTwelveMinutesEndsWithoutAskingAndOffersUpload() throws Exception {
        login("1");
        Doppler doppler = new Doppler(NAME);
        MonitorActivity screen = connect(doppler);
        startRecording(doppler, screen);
        // 720 seconds is twelve minutes.
        recordFor(720);
        doppler.send(25, swing(20));
        screen.findViewById(R.id.iv_start_stop).performClick();
        // A long enough session asks to upload at once instead of confirming an early stop.
        assertEquals("立即上传？", confirmTip());
        Backend.await(() -> !backend.server.store.where("heart_records", "uid", "1").isEmpty());
        Map<String, Object> record = backend.server.store.where("heart_records", "uid", "1").get(0);
        // The stored duration is at least the faked 720 seconds.
        assertTrue(Integer.parseInt((String) record.get("duration")) >= 720);
    }

    @Test
    public void recordingAgainDropsTheFramesOfTheSessionBefore() throws Exception {
        login("1");
        Doppler doppler = new Doppler(NAME);
        MonitorActivity screen = connect(doppler);
        startRecording(doppler, screen);
        // The first session ends with 60 bags sent: 40 steady and 20 swinging.
        doppler.send(25, swing(20));
        screen.findViewById(R.id.iv_start_stop).performClick();
        confirmTip();

        screen.findViewById(R.id.iv_start_stop).performClick();
        // Starting again warns that data not uploaded will be lost.
        assertEquals("未上传的胎心数据将丢失，确定重新监护吗？", confirmTip());
        recordFor(20);
        doppler.send(25, swing(12));
        screen.findViewById(R.id.iv_start_stop).performClick();
        confirmTip();
        screen.findViewById(R.id.iv_upload).performClick();
        Backend.await(() -> !backend.server.store.where("heart_records", "uid", "1").isEmpty());
        String data = (String) backend.server.store.where("heart_records", "uid", "1").get(0).get("data");
        // Only the 12 bags of the second session are counted: 120 values at ten per frame, the
        // frame size recording() builds.
        assertEquals(120, data.substring(data.indexOf('[') + 1, data.indexOf(']')).split(",").length);
    }

    @Test
    public void replayUploadCanBeRetriedAfterTheServerRefusesIt() throws Exception {
        // No login, so the server turns the upload down.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaydemoActivity.class)
                .putExtra("array", recording(40)).putExtra("flag", false).putExtra("duration", 10)
                .putExtra("create_time", 1700000000L);
        PlaydemoActivity screen = Robolectric.buildActivity(PlaydemoActivity.class, intent).setup().get();
        screen.findViewById(R.id.iv_upload).performClick();
        Backend.await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Counted so the second press can be seen to show a toast of its own.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.iv_upload).performClick();
        Backend.await(() -> ShadowToast.shownToastCount() > shown);
        // A second press uploads again after the refusal and gets the same answer.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnAReplayNotUploadedNeedsASecondPress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaydemoActivity.class)
                .putExtra("array", recording(40)).putExtra("flag", false).putExtra("duration", 10)
                .putExtra("create_time", 1700000000L);
        PlaydemoActivity screen = Robolectric.buildActivity(PlaydemoActivity.class, intent).setup().get();
        // The first back on an unsent replay only shows a reminder.
        pressBack(screen);
        assertFalse(screen.isFinishing());
        assertEquals("记得提交当前胎心数据哦", ShadowToast.getTextOfLatestToast());
        pressBack(screen);
        // The second back leaves.
        assertTrue(screen.isFinishing());
    }

    private static void pressBack(Activity screen) {
        // Back is sent as a down and an up event, as a key press delivers it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
