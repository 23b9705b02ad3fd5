package com.cyvaza.bbcat.activity.newTaiXiYi.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * The doppler over Bluetooth LE: connects GATT, switches on the notifications of the device's
 * notifying characteristic and writes commands to its writable one.
 */
public class BLEBluetoothService extends BluetoothBaseService {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class BluetoothBinder extends Binder {
        public BLEBluetoothService getService() {
            return BLEBluetoothService.this;
        }
    }

    private final IBinder binder = new BluetoothBinder();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writable;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void start() {
        if (mDevice == null) {
            failed();
            return;
        }
        gatt = mDevice.connectGatt(this, false, gattCallback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                failed();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            boolean notifying = false;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int props = c.getProperties();
                    if (!notifying && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        g.setCharacteristicNotification(c, true);
                        notifying = true;
                        BluetoothGattDescriptor config = c.getDescriptor(CLIENT_CONFIG);
                        if (config != null) {
                            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            g.writeDescriptor(config);
                        }
                    }
                    if (writable == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writable = c;
                    }
                }
            }
            if (notifying) {
                status("0");
            } else {
                failed();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (value != null) {
                onBytes(value, value.length);
            }
        }
    };

    @Override
    protected boolean write(byte[] data) {
        if (gatt == null || writable == null) {
            return false;
        }
        writable.setValue(data);
        return gatt.writeCharacteristic(writable);
    }

    @Override
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
