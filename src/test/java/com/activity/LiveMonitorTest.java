/*
 * Takes the monitoring screen through whole sessions with a simulated doppler. connect finds the
 * device from the home screen, binds the real BluetoothLeService to the activity, builds the GATT
 * services by hand, fires the connected callback and checks the first command written to the
 * device. send feeds one packet per call through the characteristic-changed callback and idles the
 * main looper, and startSession repeats it until the screen shows the rate. The fields are set by
 * connect and read by the other helpers, so connect must run first in each test; MyTool's static
 * sample lists are cleared before every test.
 */
package com.activity;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Chronometer;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.dialog.AnalysisDialog;
import com.evbebex.MyTool;
import com.example.maodu.R;
import com.service.BluetoothLeService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveMonitorTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * These are set by connect and read by send, text and the tests, so they are valid only after
     * connect has run.
     */
    private TaiXinYi4Activity screen;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic tx;
    private BluetoothLeService service;

    /** The doppler's 18-byte packet: FF FC 04 0D, device id "1234567", heart rate, contraction, fetal move. */
    static byte[] packet(int fhr, int toco, int move) {
        byte[] p = new byte[18];
        p[0] = (byte) 0xFF;
        p[1] = (byte) 0xFC;
        p[2] = 0x04;
        p[3] = 0x0D;
        System.arraycopy("1234567".getBytes(), 0, p, 4, 7);
        // Bytes 11, 13, 16 and 17 stay zero. Each value is cast to one byte, so values above 127
        // are stored as negative bytes and must be read back with & 0xFF.
        p[12] = (byte) fhr;
        p[14] = (byte) toco;
        p[15] = (byte) move;
        return p;
    }

    /** Finds the doppler from the home of {@code phone} and opens the monitoring screen, connected over BLE. */
    private void connect(String phone) throws Exception {
        DeviceDetect home = DeviceDetectTest.open(phone);
        home.findViewById(R.id.home_cetaixincircle).performClick();
        BluetoothDevice device = DeviceDetectTest.adapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(DeviceDetectTest.adapter()).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        Intent intent = DeviceDetectTest.next(home);

        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(BluetoothLeService.class);
        // Registering the binder before the activity is built gives its bindService this same
        // service instance, so the test can read that service's gatt afterwards.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(intent));
        screen = Robolectric.buildActivity(TaiXinYi4Activity.class, intent).setup().get();
        // Idling lets the bind callback run; the service's bluetoothGatt field is read only after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        gatt = ReflectionHelpers.getField(service, "bluetoothGatt");
        // The doppler's fourth service carries tx and rx; every service is built alike here.
        for (int i = 0; i < 4; i++) {
            BluetoothGattService s = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // tx is reassigned on every round, so after the loop it is the fourth service's
            // notify/write characteristic, the one named in the comment above.
            tx = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            s.addCharacteristic(tx);
            s.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_READ, 0));
            shadowOf(gatt).addDiscoverableService(s);
        }
        // The connected callback is fired by hand. The app's first write is then awaited rather
        // than checked at once, and must be this six-byte command.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        Backend.await(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        assertArrayEquals(new byte[]{-1, -3, 0, 0, 0, 0}, shadowOf(gatt).getLatestWrittenBytes());
    }

    private void send(int fhr, int toco, int move) {
        tx.setValue(packet(fhr, toco, move));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        // Idling applies the screen updates the callback posted to the main thread before the
        // caller reads any label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sends packets at {@code fhr} until the screen shows them: the device check and the upload link are up. */
    private void startSession(int fhr) throws Exception {
        // Each pass sends one packet at fhr with contraction 20 and no move. Early packets may not
        // show while the device check and upload link come up, so sending repeats until the rate
        // appears.
        Backend.await(() -> {
            send(fhr, 20, 0);
            return text(R.id.line_tx_data).equals(fhr + "");
        });
    }

    @Before
    public void clearSamples() {
        // MyTool keeps the counted samples in static lists that survive between tests. Clearing
        // them keeps one session's counts out of the next.
        MyTool.clearLists();
    }

    private void confirmLatestTip() {
        // Confirms the newest tip dialog and runs what the click posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.mytipdialog_positivebtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stoppingUploadsTheSessionAndShowsItsAnalysis() throws Exception {
        // A session stored earlier: this one's new id must still be none of the seeded records'.
        Map<String, Object> earlier = new java.util.HashMap<>(backend.server.store.find("md_records", "1003"));
        // The copy keeps every field of record 1003 except its id.
        earlier.remove("id");
        backend.server.store.insert("md_records", earlier);
        connect("13800000001");
        startSession(140);
        // Ten minutes and more: a heart rate swinging 132..148 around 140, one fetal move.
        for (int i = 0; i < 615; i++) {
            // step = i % 16 rises from 0 to 8 and then falls, so the rate is 140 + 2·min(step, 16
            // − step) − 8. Step 0 gives 132, step 8 gives 148, and one full cycle of 16 averages
            // exactly 140. The move flag is set only on packet 100.
            int step = i % 16;
            send(140 + (step < 8 ? step : 16 - step) * 2 - 8, 20, i == 100 ? 1 : 0);
        }
        screen.findViewById(R.id.line_stopbtn).performClick();
        confirmLatestTip();
        // After the tip is confirmed, stopping writes this four-byte command to the device.
        assertArrayEquals(new byte[]{-1, -6, 0, 0}, shadowOf(gatt).getLatestWrittenBytes());
        // The upload is done when its toast shows and the analysis button has become clickable.
        Backend.await(() -> "上传已上传".equals(ShadowToast.getTextOfLatestToast()) && screen.findViewById(R.id.line_anlybtn).isClickable());

        // Every sample the screen counted reached the monitoring server.
        List<Map<String, Object>> records = backend.server.store.where("md_records", "userId", "2001");
        // The newest of user 2001's records is taken as the one just uploaded. Its fhr field holds
        // one byte per sample, Base64-encoded.
        byte[] fhr = Base64.getDecoder().decode((String) records.get(records.size() - 1).get("fhr"));
        assertEquals(MyTool.getListSize(), fhr.length);
        // Bytes are signed in Java, so & 0xFF turns a stored 148 back from -108 to 148 before
        // comparing.
        assertEquals(MyTool.firstList.get(fhr.length - 1).intValue(), fhr[fhr.length - 1] & 0xFF);

        screen.findViewById(R.id.line_anlybtn).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AnalysisDialog && ShadowDialog.getLatestDialog().isShowing());
        // The expected figures follow from the swing above: a mean of 140, a variability of 148 −
        // 132 = 16, and the single move.
        assertEquals("140", DeviceDetectTest.latestDialogText(R.id.anylydialog_jx));
        assertEquals("16", DeviceDetectTest.latestDialogText(R.id.anylydialog_xby));
        assertEquals("1", DeviceDetectTest.latestDialogText(R.id.anylydialog_td));
        assertEquals("7分", DeviceDetectTest.latestDialogText(R.id.anylydialog_ctgscore));
        assertEquals(Color.YELLOW, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.anylydialog_ctgscore)).getCurrentTextColor());
        assertEquals("NST可疑，建议复查", DeviceDetectTest.latestDialogText(R.id.anylydialog_jl));
    }

    @Test
    public void stoppingAShortSessionGivesItsNotice() throws Exception {
        connect("13800000001");
        startSession(140);
        screen.findViewById(R.id.line_stopbtn).performClick();
        confirmLatestTip();
        // Only startSession's packets were sent, far short of ten minutes, so confirming the stop
        // brings up the notice for a session that is too short.
        assertEquals("监护时间不足10分钟，无法进行分析，数据将不保存！", DeviceDetectTest.latestDialogText(R.id.mytipdialog_message));
        // The link to the monitoring server is released.
        Backend.await(() -> MyTool.getListener() == null);
    }

    @Test
    public void liveHeartRateContractionsAndMovesAreShownAndUploaded() throws Exception {
        connect("13800000001");
        startSession(140);
        // Four steady packets build up the recent values that the jump check compares against.
        for (int i = 0; i < 4; i++) {
            send(140, 20, 0);
        }
        send(146, 30, 1);
        assertEquals("146", text(R.id.line_tx_data));
        assertEquals("30", text(R.id.line_gs_data));
        assertEquals("1", text(R.id.line_td_data));
        // A jump of 25 or more against the recent average is shown as that average.
        send(200, 30, 0);
        // 141 matches the mean of the last five samples: (4 × 140 + 146) / 5 = 141.2, shown as a
        // whole number.
        assertEquals("141", text(R.id.line_tx_data));
        // A packet with 0xFF among its data is read whole.
        byte[] withFF = packet(140, 45, 0);
        // Byte 13 lies between the heart-rate and contraction fields. A parser that took 0xFF as
        // the start of a new frame would split this packet and lose the contraction value 45.
        withFF[13] = (byte) 0xFF;
        tx.setValue(withFF);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("45", text(R.id.line_gs_data));
    }

    @Test
    public void aDeviceThatNeverAnswersGivesTheConnectionFailedTip() throws Exception {
        connect("13800000001");
        // No packet comes: the 30 s wait for the device's first answer runs out.
        Thread.sleep(30000);
        // After the real-time wait, the tip is awaited rather than read at once, and only its
        // prefix is matched.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && DeviceDetectTest.latestDialogText(R.id.mytipdialog_message).startsWith("连接设备失败"));
    }

    @Test
    public void packetsAfterAGarbledFrameAreStillShown() throws Exception {
        connect("13800000001");
        startSession(140);
        // 18 bytes from 0xFF whose header is not the doppler's: noise on the link.
        byte[] noise = new byte[18];
        noise[0] = (byte) 0xFF;
        tx.setValue(noise);
        // The looper is not idled after the noise, so the garbled frame and the next packet are
        // both processed when send idles.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        send(146, 30, 0);
        assertEquals("146", text(R.id.line_tx_data));
    }

    @Test
    public void aDroppedDeviceIsSearchedForAndConnectedAgain() throws Exception {
        connect("13800000001");
        startSession(140);
        // A disconnect reported during a session brings up the auto-reconnect dialog.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reconnect = ShadowDialog.getLatestDialog();
        assertEquals("正在自动重连设备...", ((TextView) reconnect.findViewById(R.id.id_tv_title)).getText().toString());

        BluetoothDevice device = DeviceDetectTest.adapter().getRemoteDevice("00:11:22:33:44:66");
        // A different address is offered to the reconnect search, so the last check shows a new
        // connection was made rather than the old gatt being kept.
        shadowOf(DeviceDetectTest.adapter()).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reconnect.isShowing());
        // The reconnect search is stopped once the device is found.
        assertTrue(shadowOf(DeviceDetectTest.adapter()).getLeScanCallbacks().isEmpty());
        // The field is read again because reconnecting replaces the service's gatt.
        assertEquals("00:11:22:33:44:66", ReflectionHelpers.<BluetoothGatt>getField(service, "bluetoothGatt").getDevice().getAddress());
    }

    @Test
    public void trialSessionEndsAfterFiveMinutes() throws Exception {
        // This phone is not bound to a hospital, so the session runs as a five-minute trial.
        connect("13800000002");
        send(140, 20, 0);
        Backend.await(() -> "您未绑定医院，可试用5分钟！如正式使用，请绑定到医院!".equals(ShadowToast.getTextOfLatestToast()));
        // The rate keeps showing while 301 more packets pass. The end of the trial is checked only
        // on the chronometer tick that follows.
        for (int i = 0; i < 301; i++) {
            send(140, 20, 0);
        }
        assertEquals("140", text(R.id.line_tx_data));
        // The chronometer's next one-second tick.
        Chronometer clock = screen.findViewById(R.id.line_time);
        // Firing the tick listener by hand replaces waiting a real second for the chronometer.
        clock.getOnChronometerTickListener().onChronometerTick(clock);
        assertEquals("试用时间已结束，如想继续使用，请租赁设备！", DeviceDetectTest.latestDialogText(R.id.mytipdialog_message));
    }
}
