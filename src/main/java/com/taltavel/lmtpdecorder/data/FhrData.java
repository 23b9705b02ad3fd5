package com.taltavel.lmtpdecorder.data;

/**
 * One decoded heart-rate bag of the doppler (see BluetoothBaseService.decode): rates and the
 * flags of its two status bytes.
 */
public class FhrData {
    public int fhr1;
    public int fhr2;
    public int toco;
    public int afm;
    /** Signal quality, 0 to 3. */
    public int fhrSignal;
    /** 1 when the device counted a fetal movement. */
    public int afmFlag;
    /** 1 when a fetal movement was marked by hand. */
    public int fmFlag;
    /** 1 when the toco was reset. */
    public int tocoFlag;
    /** Battery level, 0 to 7. */
    public int devicePower;
    public int isHaveFhr1;
    public int isHaveToco;
    public int isHaveAfm;
}
