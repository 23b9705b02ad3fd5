package com.cyvaza.bbcat.activity.newTaiXiYi.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.MonitorActivity;
import com.taltavel.lmtpdecorder.data.BluetoothData;
import com.taltavel.lmtpdecorder.data.FhrByteDataBuffer;
import com.taltavel.lmtpdecorder.data.FhrData;

/**
 * The connection to the rented doppler, bound by MonitorActivity. The subclasses carry the bytes
 * (BLE or SPP); this class splits them into bags with FhrByteDataBuffer and decodes each
 * heart-rate bag into FhrData for the Callback. Status "0" means connected; the text of
 * R.string.service_read_data_fail means the connection failed or was lost.
 * <p>
 * A heart-rate bag is 10 bytes: 55 AA 03, fhr1, fhr2, toco, afm, status1 (bits 0-1 signal, bit 2
 * afm flag, bit 3 fm flag, bit 4 toco flag), status2 (bits 0-2 battery, bits 4-6 whether fhr1,
 * toco and afm are present), and the low 8 bits of the sum of bytes 3 to 8.
 */
public abstract class BluetoothBaseService extends Service {

    public interface Callback {
        void dispServiceStatus(String status);

        void dispData(FhrData fhrData);

        void dispInfor(String infor);
    }

    protected BluetoothDevice mDevice;
    private Callback mCallback;
    private final FhrByteDataBuffer buffer = new FhrByteDataBuffer();
    private boolean fmMarked = false;
    private boolean recording = false;

    public void setBluetoothDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Starts connecting to the device set before. */
    public abstract void start();

    public abstract void disconnect();

    public abstract void close();

    /** Sends {@code data} to the device; false when it could not be sent. */
    protected abstract boolean write(byte[] data);

    /** Ends the connection. */
    public void cancel() {
        disconnect();
        close();
    }

    /** Marks a fetal movement in the next heart-rate bag. */
    public void setFM() {
        fmMarked = true;
    }

    public void setTocoResetBLE(byte[] data) {
        write(data);
    }

    public void setTocoResetSpp(int value) {
        write(MonitorActivity.tocoReset(value));
    }

    public boolean getRecordStatus() {
        return recording;
    }

    public void recordFinished() {
        recording = false;
    }

    protected void status(String status) {
        if (mCallback != null) {
            mCallback.dispServiceStatus(status);
        }
    }

    protected void failed() {
        status(getString(R.string.service_read_data_fail));
    }

    /** Takes bytes as they arrive and hands on every complete heart-rate bag. */
    protected void onBytes(byte[] bytes, int length) {
        buffer.addDatas(bytes, 0, length);
        while (buffer.canRead()) {
            BluetoothData bag = buffer.getBag();
            if (bag != null && bag.dataType == BluetoothData.DataType.TYPE_FHR) {
                FhrData data = decode(bag.mValue);
                if (data != null && mCallback != null) {
                    if (fmMarked) {
                        data.fmFlag = 1;
                        fmMarked = false;
                    }
                    mCallback.dispData(data);
                }
            }
        }
    }

    /** The heart-rate bag {@code v} as FhrData, or null when its sum does not match. */
    static FhrData decode(byte[] v) {
        int sum = 0;
        for (int i = 3; i < 9; i++) {
            sum += v[i];
        }
        if ((byte) sum != v[9]) {
            return null;
        }
        FhrData data = new FhrData();
        data.fhr1 = v[3] & 0xff;
        data.fhr2 = v[4] & 0xff;
        data.toco = v[5] & 0xff;
        data.afm = v[6] & 0xff;
        int status1 = v[7] & 0xff;
        int status2 = v[8] & 0xff;
        data.fhrSignal = status1 & 0x03;
        data.afmFlag = (status1 >> 2) & 1;
        data.fmFlag = (status1 >> 3) & 1;
        data.tocoFlag = (status1 >> 4) & 1;
        data.devicePower = status2 & 0x07;
        data.isHaveFhr1 = (status2 >> 4) & 1;
        data.isHaveToco = (status2 >> 5) & 1;
        data.isHaveAfm = (status2 >> 6) & 1;
        return data;
    }
}
