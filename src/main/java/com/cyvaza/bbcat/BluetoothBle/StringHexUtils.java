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

    /** Hex text (two digits a byte) as bytes. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
