package com.cyvaza.bbcat.activity.newTaiXiYi;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyvaza.bbcat.activity.newTaiXiYi.service.BLEBluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The rented doppler, stood in by Robolectric's Bluetooth shadows: it is offered to the app's LE
 * scans, accepts the monitor's GATT connection and notifies heart-rate bags built from the test's
 * values (55 AA 03, fhr1, fhr2, toco, afm, status1, status2, sum of bytes 3 to 8).
 */
class Doppler {
    /** A scan record whose unpadded hex holds the BLE marker "ffa8111021". */
    static final byte[] BLE_RECORD = {2, 1, 6, 5, (byte) 0xff, (byte) 0xa8, 0x11, 0x10, 0x21};

    final BluetoothDevice device;
    BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    Doppler(String name) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
    }

    void advertise(BluetoothDevice which, byte[] record) {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(which, -50, record);
        }
        idle();
    }

    /** Makes the app's bind of BLEBluetoothService reach a real instance of it. */
    static void serveBinding() {
        Application app = RuntimeEnvironment.getApplication();
        BLEBluetoothService service = Robolectric.setupService(BLEBluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEBluetoothService.class),
                service.onBind(new Intent(app, BLEBluetoothService.class)));
    }

    /** Accepts the latest connection: connected, its service found, notifications on. */
    void accept() {
        idle();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    static byte[] bag(int fhr, int toco, int afm) {
        byte[] b = {0x55, (byte) 0xaa, 3, (byte) fhr, 0, (byte) toco, (byte) afm, 2, 0x74, 0};
        for (int i = 3; i < 9; i++) {
            b[9] += b[i];
        }
        return b;
    }

    /** Notifies one bag per heart rate, each with {@code toco}. */
    void send(int toco, int... rates) {
        for (int fhr : rates) {
            notify(bag(fhr, toco, 0));
        }
    }

    void notify(byte[] bytes) {
        notify.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
