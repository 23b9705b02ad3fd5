/*
 * Holds at most one GATT connection at a time. A bound client calls initialize to get the adapter,
 * then connect with a device address, and connect closes any earlier connection first. The
 * callback turns connection and discovery events into broadcasts and starts service discovery once
 * connected. Each successful read or notification value reaches the data manager before
 * ACTION_DATA_AVAILABLE is sent, so receivers hear of data only after it was handed on. A write
 * that fails to start or fails in its callback is reported as BLEWRITEERROR, and unbinding closes
 * the connection.
 */
package com.service;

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

import com.evbebex.BleDataManager;

import java.util.List;
import java.util.UUID;

/**
 * The BLE link to the doppler. Bound by TaiXinYi4Activity; it connects the GATT, reports its state
 * with the com.example.maodu.* broadcasts, and hands every notified or read value to
 * BleDataManager, which rebuilds the device's 18-byte packets for the SocketManager.
 */
public class BluetoothLeService extends Service {

	public static final String ACTION_GATT_CONNECTED = "com.example.maodu.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.maodu.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.maodu.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.maodu.ACTION_DATA_AVAILABLE";
	public static final String BLEWRITEERROR = "com.example.maodu.BLEWRITEERROR";
	/**
	 * The standard Client Characteristic Configuration descriptor; its value switches
	 * notifications on or off at the device.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder binder = new LocalBinder();
	/**
	 * One instance for the life of the service, so values from every connection go into the same
	 * manager.
	 */
	private final BleDataManager dataManager = new BleDataManager();
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;

	/**
	 * Works only within the same process: the client casts the binder and calls the service
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Discovery starts right after connecting; other states, such as connecting, send
			// nothing.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcast(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends no broadcast, so a client waiting for
			// ACTION_GATT_SERVICES_DISCOVERED hears nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onData(characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications carry no status, so every changed value is handed on.
			onData(characteristic.getValue());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// A successful write sends no broadcast.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcast(BLEWRITEERROR);
			}
		}
	};

	private void onData(byte[] value) {
		// A null value is dropped without a broadcast.
		if (value != null) {
			dataManager.onData(value);
			broadcast(ACTION_DATA_AVAILABLE);
		}
	}

	private void broadcast(String action) {
		// The intents carry only the action; the data itself goes only to the data manager.
		sendBroadcast(new Intent(action));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// onUnbind runs once the last client has unbound, and closing here releases the GATT
		// client then.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// A device without Bluetooth gives a null adapter and false.
		bluetoothAdapter = manager == null ? null : manager.getAdapter();
		return bluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null) {
			return false;
		}
		// Any previous connection is closed first, so only one GATT client is ever open.
		close();
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		// connectGatt returns at once, so true means only that the attempt began; the outcome
		// arrives in onConnectionStateChange.
		return bluetoothGatt != null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// Null when there is no connection; empty until discovery has finished.
		return bluetoothGatt == null ? null : bluetoothGatt.getServices();
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothGatt == null) {
			return;
		}
		// Enabling locally only routes notifications to the callback; the descriptor write is what
		// tells the device to send them.
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// A characteristic without this descriptor is enabled only locally.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/** Writes {@code value}; a write the link refuses is broadcast as BLEWRITEERROR. */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
		// The value is set first because writeCharacteristic sends the characteristic's current
		// value.
		characteristic.setValue(value);
		// false means the write was not started, for example while another GATT operation is still
		// running.
		if (bluetoothGatt == null || !bluetoothGatt.writeCharacteristic(characteristic)) {
			broadcast(BLEWRITEERROR);
		}
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothGatt != null) {
			// The result arrives later in onCharacteristicRead.
			bluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void disconnect() {
		if (bluetoothGatt != null) {
			// disconnect keeps the client object, so DISCONNECTED is still reported; close is
			// needed afterwards to release it.
			bluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// Clearing the field makes later calls do nothing and a second close harmless.
			bluetoothGatt = null;
		}
	}
}
