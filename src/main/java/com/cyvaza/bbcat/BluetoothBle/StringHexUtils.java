package com.cyvaza.bbcat.BluetoothBle;

/**
 * Hex text of the band's frames.
 */
public class StringHexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** {@code b} as upper-case hex, two digits a byte ("" for null). */
    public static String Bytes2HexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(DIGITS[(x >> 4) & 0xF]).append(DIGITS[x & 0xF]);
        }
        return sb.toString();
    }
}
