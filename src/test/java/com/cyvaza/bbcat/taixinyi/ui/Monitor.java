/*
 * Shared helper for the tests in this package. login writes user 1's token into the server store
 * and the app's preferences. prepare, connect and send drive a heart monitor through Robolectric's
 * Bluetooth shadows. prepare must run before the monitor screen binds its service. connect then
 * needs the screen, and send needs the characteristic that connect creates. The service, gatt and
 * notify fields carry that state between the calls.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.ezopen.scan.CaptureActivity;
import com.cyvaza.bbcat.taixinyi.Blesevice.BluetoothLeService;
import com.obdatia.networkapp.utils.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The fetal monitor under test: a logged-in user, Robolectric's Bluetooth standing in for the device. */
class Monitor {
    /**
     * The address the scan result returns; connect also reports the connection under it.
     */
    static final String ADDRESS = "00:11:22:33:44:01";

    BluetoothLeService service;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notify;

    /** Logs seeded user 1 in with the device {@code code} of mode {@code mode}. */
    static SpUtil login(Backend backend, String code, String mode) {
        // The token is set on the store's user row and written to preferences, so the app's
        // requests carry a token the server has.
        Map<String, Object> user = backend.server.store.find("users", "1");
        user.put("token", "t-1");
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        sp.setValue("bbcat_uid", "1");
        sp.setValue("bbcat_token", "t-1");
        sp.setValue("taixinyi_code", code);
        sp.setValue("txy_mode", mode);
        return sp;
    }

    /** Bluetooth on, and the screen's bindService answered by a running BluetoothLeService. */
    void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.setupService(BluetoothLeService.class);
        // The binder comes from the service created here, so the screen binds to the same instance
        // that connect later reads.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    /** Scans the device's code on the monitor screen; the device then connects and offers its services. */
    void connect(Activity monitor) {
        monitor.findViewById(R.id.search_btn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(monitor).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(monitor).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("address_result", ADDRESS));
        // The gatt is read only after the scan result is delivered, because the address reaches
        // the service through that result.
        gatt = service.getBluetoothGatt();
        // One primary service with a notify characteristic, which send uses, and a writable one.
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(ADDRESS);
        // Idling the main looper runs the callbacks posted by the connection and by service
        // discovery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device notifies one heart-rate measurement: a flags byte, then the rate. */
    void send(int rate) {
        // The rate is cast to a byte, so 140 is stored as -116, and values above 255 wrap.
        notify.setValue(new byte[]{0, (byte) rate});
        // The callback is invoked directly, as a notification from the device would be.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
