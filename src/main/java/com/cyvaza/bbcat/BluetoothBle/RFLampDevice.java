/*
 * Keeps one GATT connection to a band and sends it commands one at a time. The constructor
 * connects at once; the callback then discovers services, picks the write characteristic, and
 * turns on notifications by writing the config descriptor, whose success marks the band connected
 * and starts any queued writes. sendUpdate queues commands in pending, and the writing flag lets
 * only one characteristic write be in flight; each finished write pulls the next. Replies, RSSI
 * readings and state changes leave as permission-guarded broadcasts. Callers and the Bluetooth
 * callback thread share the queue and flags, so these are guarded by locking the instance.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;
import java.util.UUID;

/**
 * The band's BLE connection: connects to the band by its address through Android's Bluetooth
 * API, writes commands one at a time, and tells the screens what happens through broadcasts:
 * "正在连接", com.light.ble.service.ACTION_GATT_CONNECTED / ACTION_GATT_SERVICES_DISCOVERED /
 * ACTION_GATT_DISCONNECTED, "onDescriptorWrite" (the band's replies are switched on: ready for
 * commands), ACTION_DATA_AVAILABLE (extra EXTRA_DATA, the reply's bytes) and ACTION_GATT_GETRSSI
 * (extra "rssi"), all under PERMISSION so that only this app can send or receive them.
 */
public class RFLampDevice {

    public static final String ACTION_GATT_CONNECTED = "com.light.ble.service.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.light.ble.service.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.light.ble.service.ACTION_DATA_AVAILABLE";
    public static final String ACTION_GATT_GETRSSI = "com.light.ble.service.ACTION_GATT_GETRSSI";
    public static final String EXTRA_DATA = "com.light.ble.service.EXTRA_DATA";
    /**
     * Senders and receivers of these broadcasts must hold this permission.
     */
    public static final String PERMISSION = "com.cyvaza.bbcat.permission.BAND";

    /** The band's service, the characteristic commands are written to, the one it replies on. */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the band to send notifications.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public String deviceName;
    public String deviceMac;
    public final BleService bleService = new BleService();

    private final Context context;
    private final BluetoothDevice device;
    /**
     * Replaced on every reConnected; the callbacks compare against it to drop events from an older
     * connection.
     */
    private BluetoothGatt gatt;
    /**
     * Null until services are discovered; until then sendUpdate drops commands.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private boolean connected;
    /**
     * Commands waiting to be written, oldest first.
     */
    private final LinkedList<byte[]> pending = new LinkedList<>();
    /**
     * True while a write chain is running, so only one caller starts writeNext.
     */
    private boolean writing;

    public RFLampDevice(Context context, BluetoothDevice device) {
        // Keeps the application context, so the connection does not hold on to the screen that
        // made it.
        this.context = context.getApplicationContext();
        this.device = device;
        deviceName = device.getName();
        deviceMac = device.getAddress();
        reConnected();
    }

    /** Connects (again) to the band. */
    public synchronized void reConnected() {
        // The old connection is closed first; its late callbacks then fail the gatt check and are
        // ignored.
        if (gatt != null) {
            gatt.close();
        }
        connected = false;
        writing = false;
        broadcast(new Intent("正在连接"));
        // autoConnect false asks for a direct connection attempt rather than waiting in the
        // background.
        gatt = device.connectGatt(context, false, callback);
    }

    public synchronized void disconnectedDevice() {
        connected = false;
        pending.clear();
        writing = false;
        // With gatt null, later sendUpdate calls return without queuing.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /** Whether the band is connected and its replies are switched on. */
    public boolean isConnected() {
        return connected;
    }

    /** Writes {@code command} to the band after the ones before it. */
    public void sendUpdate(byte[] command) {
        // The check and the queuing run under the lock, and the write itself runs outside it.
        synchronized (this) {
            if (gatt == null || writeCharacteristic == null) {
                return;
            }
            pending.add(command);
            if (writing) {
                return;
            }
            // Only the caller that turns writing from false to true starts the chain. Example:
            // commands A, B and C sent quickly: A starts the chain and is written, B and C wait,
            // and each onCharacteristicWrite writes the next until the queue is empty.
            writing = true;
        }
        writeNext();
    }

    private void writeNext() {
        BluetoothGatt g;
        byte[] next;
        synchronized (this) {
            next = pending.poll();
            g = gatt;
            // An empty queue or a dropped connection ends the chain and clears writing.
            if (next == null || g == null) {
                writing = false;
                return;
            }
            writeCharacteristic.setValue(next);
        }
        // False when another GATT operation is still pending. The command goes back to the head so
        // that order is kept, and the chain waits for resumeWrites.
        if (!g.writeCharacteristic(writeCharacteristic)) {
            synchronized (this) {
                pending.addFirst(next);
                writing = false;
            }
        }
    }

    /**
     * Restarts a stopped chain after another GATT operation ends (descriptor write, RSSI read).
     */
    private void resumeWrites() {
        synchronized (this) {
            if (writing || pending.isEmpty()) {
                return;
            }
            writing = true;
        }
        writeNext();
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent, PERMISSION);
    }

    /** Reads the signal strength; the answer comes as ACTION_GATT_GETRSSI. */
    public class BleService {
        public void readRssi() {
            BluetoothGatt g = gatt;
            if (g != null) {
                g.readRemoteRssi();
            }
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Drops events from a connection that reConnected has replaced.
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Queued commands are dropped on disconnect; a new connection needs reConnected.
                synchronized (RFLampDevice.this) {
                    connected = false;
                    pending.clear();
                    writing = false;
                }
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) {
                return;
            }
            // Sent even when discovery failed or the band's service is missing.
            broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            BluetoothGattService service = g.getService(SERVICE);
            // On failure nothing is enabled: writeCharacteristic stays null and connected stays
            // false.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            // This only routes notifications locally; the descriptor write below tells the band to
            // send them.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                broadcast(new Intent("onDescriptorWrite"));
            }
            // Runs on failure too, so commands queued during the descriptor write are tried again.
            resumeWrites();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The next command goes whatever the status; a failed write is not retried.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The reply's bytes go out unchanged; CommandUtil.getResultMsg reads the hex form of
            // such a reply.
            broadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            broadcast(new Intent(ACTION_GATT_GETRSSI).putExtra("rssi", rssi));
            resumeWrites();
        }
    };
}
