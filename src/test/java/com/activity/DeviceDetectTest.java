/*
 * Drives the module's home screen under Robolectric against the Backend rule's server, and
 * supplies helpers that the other tests reuse. start builds the home for a phone, open also waits
 * until the server has answered, adapter and next reach the simulated Bluetooth adapter and the
 * next started activity, deadServer yields a closed port, and latestDialogText reads the newest
 * dialog. The tests cover a bound phone opening help, records and a device search; an unbound
 * phone being told and the screen closing; a retry after a failed request; and leaving during a
 * search.
 */
package com.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.example.maodu.R;
import com.obdatia.networkapp.network.HostSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetectTest {

    @Rule
    public Backend backend = new Backend();

    /** The module's home for {@code phone}, with its permissions granted, once the server answered. */
    static DeviceDetect open(String phone) throws Exception {
        DeviceDetect home = start(phone);
        // The condition passes once a help click raises no toast. ShadowToast.reset clears older
        // toasts first, so only this click counts, and a toast means the home is not ready yet.
        Backend.await(() -> {
            ShadowToast.reset();
            home.findViewById(R.id.home_help).performClick();
            return ShadowToast.getTextOfLatestToast() == null;
        });
        // The probe's last click queued a help activity. Clearing it keeps a caller's next() from
        // returning that stale intent.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    static DeviceDetect start(String phone) {
        // Permissions are granted before the activity is built, so the location and storage checks
        // made during setup already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetect.class).putExtra("phone", phone);
        // setup runs the activity through create, start and resume, so the home's first request
        // has been sent when this returns, though it may not have been answered.
        return Robolectric.buildActivity(DeviceDetect.class, intent).setup().get();
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    static Intent next(Activity from) throws Exception {
        // A one-slot array carries the intent out of the lambda, because a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** An address where nothing listens. */
    static String deadServer() throws Exception {
        // Port 0 lets the system pick a free port. try-with-resources closes the socket before the
        // URL is used, so connections to it are refused.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + free.getLocalPort();
        }
    }

    static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void boundPhoneSearchesTheDeviceAndOpensMonitoringRecordsAndHelp() throws Exception {
        DeviceDetect home = open("13800000001");
        home.findViewById(R.id.home_help).performClick();
        assertEquals(JianCeHelp.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.home_record).performClick();
        assertEquals(RecordAc.class.getName(), next(home).getComponent().getClassName());

        home.findViewById(R.id.home_cetaixincircle).performClick();
        assertEquals("开始搜索设备...", ((TextView) home.findViewById(R.id.home_searchstate)).getText().toString());
        BluetoothDevice device = adapter().getRemoteDevice("00:11:22:33:44:55");
        // Feeding the device to the only registered LE scan callback makes the search find it.
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        Intent monitor = next(home);
        assertEquals(TaiXinYi4Activity.class.getName(), monitor.getComponent().getClassName());
        assertEquals("00:11:22:33:44:55", monitor.getStringExtra("bleAddress"));
        // The device was only made from an address and never bonded, so its state goes through as
        // BOND_NONE.
        assertEquals(BluetoothDevice.BOND_NONE, monitor.getIntExtra("deviceStatus", -1));
        // No scan callback is left, which shows the search stopped once a device was found.
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void unboundPhoneIsToldAndTheScreenCloses() throws Exception {
        DeviceDetect home = open("13900000000");
        assertEquals("未绑定,请在工作站绑定信息后再次监护！", latestDialogText(R.id.mytipdialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.mytipdialog_positivebtn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void retryAfterAFailedRequestKeepsTheScreenAndBindsThePhone() throws Exception {
        String server = System.getProperty(HostSetting.PROPERTY);
        // start is used here rather than open, because open would wait for a server answer that
        // this unreachable address never gives.
        System.setProperty(HostSetting.PROPERTY, deadServer());
        DeviceDetect home = start("13800000001");
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("获取用户信息失败，请重新获取", latestDialogText(R.id.mytipdialog_message));
        // The real address is restored before the retry click, so the retried request reaches the
        // backend.
        System.setProperty(HostSetting.PROPERTY, server);
        ShadowDialog.getLatestDialog().findViewById(R.id.mytipdialog_positivebtn).performClick();
        // Idling the main looper runs what the click posted, so a finish triggered by it would
        // already show in isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        // This is the same readiness probe as in open: help stops toasting only after the retried
        // request has answered.
        Backend.await(() -> {
            ShadowToast.reset();
            home.findViewById(R.id.home_help).performClick();
            return ShadowToast.getTextOfLatestToast() == null;
        });
        assertEquals(JianCeHelp.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void backDuringASearchStopsTheScan() throws Exception {
        DeviceDetect home = open("13800000001");
        home.findViewById(R.id.home_cetaixincircle).performClick();
        home.findViewById(R.id.back).performClick();
        assertTrue(home.isFinishing());
        // Pressing back must also remove the scan callback that the search registered.
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }
}
