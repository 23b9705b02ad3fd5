package com.cyvaza.bbcat.taixinyi.Blesevice;

/**
 * GATT UUIDs of the fetal monitor: its service, the characteristic that notifies the heart rate and
 * the one the start command is written to. taixinyiActivity switches them by the services the device
 * offers.
 */
public class SampleGattAttributes {
    public static String HEART_RATE_MEASUREMENT_GTAA = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    /** Client characteristic configuration descriptor, written to turn notifications on. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
