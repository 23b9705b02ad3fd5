/*
 * A client binds, gets the service from LocalBinder, calls initialize, then connect; everything
 * after that arrives as broadcasts sent from the GATT callback. After
 * ACTION_GATT_SERVICES_DISCOVERED the client picks a characteristic from getSupportedGattServices
 * and calls setCharacteristicNotification or readCharacteristic, whose results come back through
 * broadcastUpdate. All methods share one BluetoothGatt, which close releases and nulls. Unbinding
 * closes it, so a later connect opens a fresh link.
 */
package com.cyvaza.bbcat.taixinyi.Blesevice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The fetal monitor's Bluetooth LE link. It connects to a device by address, discovers its services,
 * and broadcasts com.example.bluetooth.le.ACTION_GATT_CONNECTED / _DISCONNECTED / _SERVICES_DISCOVERED
 * and ACTION_DATA_AVAILABLE. A value of UUID_HEART_RATE_MEASUREMENT is a heart-rate measurement (a
 * flags byte, then the rate as UINT8, or UINT16 when flag bit 0 is set); its rate goes out as a hex
 * string in EXTRA_DATA.
 */
public class BluetoothLeService extends Service {
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Compared in broadcastUpdate against each characteristic's UUID to decide what is forwarded.
     */
    public static UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString(SampleGattAttributes.HEART_RATE_MEASUREMENT);

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The last address passed to connect, so a repeat call can reuse the existing link; close does
     * not clear it.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts right after the connection; the status argument is not
            // checked.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        // Fires for each notification once setCharacteristicNotification has enabled it.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        // Anything but the heart-rate characteristic is dropped, so reads of other characteristics
        // produce no broadcast.
        if (!UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
            return;
        }
        byte[] value = characteristic.getValue();
        // At least the flags byte and one rate byte are needed; a shorter value is ignored.
        if (value == null || value.length < 2) {
            return;
        }
        // Example: value {0x00, 0x8C} has bit 0 clear, so the rate is the UINT8 at offset 1, 140,
        // sent as "8c". With {0x01, 0x8C, 0x00} it is a little-endian UINT16, also 140.
        int format = (value[0] & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
        Integer heartRate = characteristic.getIntValue(format, 1);
        // getIntValue returns null when the chosen format runs past the value, e.g. flag bit 0 set
        // but only two bytes.
        if (heartRate == null) {
            return;
        }
        Intent intent = new Intent(action);
        // Receivers must parse EXTRA_DATA as base 16.
        intent.putExtra(EXTRA_DATA, Integer.toHexString(heartRate));
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here means the link lives only while a client stays bound.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect, which returns false while the adapter is null; false here means
     * the phone has no Bluetooth.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // Reconnects over the existing BluetoothGatt instead of creating another one.
            return mBluetoothGatt.connect();
        }
        // Releases any link to a different device first, so at most one BluetoothGatt is held.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection now. The method returns true before the
        // link exists; the outcome comes as ACTION_GATT_CONNECTED or _DISCONNECTED.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Drops the link but keeps the BluetoothGatt, so connect with the same address can reuse it;
     * the callback then reports ACTION_GATT_DISCONNECTED.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public String getBluetoothDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Enabling locally only routes notifications to the callback; writing the client configuration
     * descriptor is what makes the device send them. A characteristic without that descriptor gets
     * only the local switch.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Empty until connected, and complete only after ACTION_GATT_SERVICES_DISCOVERED.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return new ArrayList<>();
        }
        return mBluetoothGatt.getServices();
    }
}
