package com.cyvaza.bbcat.BluetoothBle;

/**
 * The band in use: the one connection the screens share, and the hex form of its frames.
 */
public class Tools {

    /** The connected (or connecting) band; null when none. */
    public static RFLampDevice device;

    /** {@code bytes} as upper-case hex, two digits a byte. */
    public static String byte2Hex(byte[] bytes) {
        return StringHexUtils.Bytes2HexString(bytes);
    }
}
