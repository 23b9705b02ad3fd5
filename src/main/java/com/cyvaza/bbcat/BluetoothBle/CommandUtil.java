package com.cyvaza.bbcat.BluetoothBle;

import java.nio.charset.StandardCharsets;

/**
 * The band's commands and the codes of its replies.
 * <p>
 * A frame's first byte names the command; the band's reply starts with the same byte. Where a
 * reply only confirms, its second byte is 00 (done) or anything else (failed).
 * <pre>
 * 01 password (ASCII digits)        reply 01 00 right | 01 xx wrong
 * 02 history of day nn (01..03)     replies 02 ...: one header, then 8 two-byte counts a frame
 *                                   (bytes 3..18), 72 a day; 02 FF FF ends a day with no more
 * 03 01 / 03 00 today's activity on / off   reply 03 ...: today's count in bytes 10..11
 * 04 temperature readings on        reply 04 tt tt: tenths of a degree
 * 05 (band's own) strap             05 00 broken | 05 01 closed
 * 06 01 / 06 00 activity tracking on / off  reply 06 00 done | 06 xx failed
 * 07 tracking state                 reply 07 00 ss (ss 01 on) | 07 xx failed
 * 08 mode (01 hospital, 00 home)    09 date yy MM dd HH mm ss
 * 0A battery                        reply 0A pp (percent); 0B (band's own) low battery
 * 0C mother's name (UTF-8), 0D birthday, 0E bed, 0F birth time (ASCII)   reply 0C..0F 00 | xx
 * </pre>
 */
public class CommandUtil {

    public static byte[] inputPass(String password) {
        return frame(0x01, password.getBytes(StandardCharsets.US_ASCII));
    }

    /** The activity history of day {@code day} ("01" yesterday .. "03"). */
    public static byte[] getCaryRd(String day) {
        return frame(0x02, new byte[]{(byte) Integer.parseInt(day)});
    }

    public static byte[] getPower() {
        return frame(0x03, new byte[]{1});
    }

    public static byte[] stopGetPower() {
        return frame(0x03, new byte[]{0});
    }

    public static byte[] startGetTemperature() {
        return frame(0x04, new byte[0]);
    }

    public static byte[] openSport() {
        return frame(0x06, new byte[]{1});
    }

    public static byte[] closeSport() {
        return frame(0x06, new byte[]{0});
    }

    public static byte[] getSportIsOpen() {
        return frame(0x07, new byte[0]);
    }

    public static byte[] SetMode(boolean hospital) {
        return frame(0x08, new byte[]{(byte) (hospital ? 1 : 0)});
    }

    /** {@code date} as "yyyy-MM-dd-HH-mm-ss". */
    public static byte[] SetDate(String date) {
        String[] parts = date.split("-");
        byte[] body = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            body[i] = (byte) (Integer.parseInt(parts[i]) % (i == 0 ? 100 : 256));
        }
        return frame(0x09, body);
    }

    public static byte[] getElectricity() {
        return frame(0x0A, new byte[0]);
    }

    /** Sends the mother's name to the band in use, and returns the command. */
    public static byte[] ModifyMAMAName(String name) {
        byte[] command = frame(0x0C, text(name).getBytes(StandardCharsets.UTF_8));
        if (Tools.device != null) {
            Tools.device.sendUpdate(command);
        }
        return command;
    }

    public static byte[] ModifyBirthday(String birthday) {
        return frame(0x0D, text(birthday).getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] SetBedNum(String bed) {
        return frame(0x0E, text(bed).getBytes(StandardCharsets.US_ASCII));
    }

    public static byte[] ModifyBirthTime(String time) {
        return frame(0x0F, text(time).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * The code of the band's reply {@code hex}: 0 wrong password, 1 right password, 2 history,
     * 3 today's activity, 4 temperature, 5 strap, 6 tracking switched, 7 tracking state,
     * 8 switching failed, 9 state failed, 10 battery, 11 low battery, 12..15 name, birthday, bed,
     * birth time written, 16..19 the same failed; -1 anything else.
     */
    public static int getResultMsg(String hex) {
        if (hex == null || hex.length() < 2) {
            return -1;
        }
        int command = Integer.parseInt(hex.substring(0, 2), 16);
        boolean done = hex.length() >= 4 && "00".equals(hex.substring(2, 4));
        switch (command) {
            case 0x01:
                return done ? 1 : 0;
            case 0x02:
                return 2;
            case 0x03:
                return 3;
            case 0x04:
                return 4;
            case 0x05:
                return 5;
            case 0x06:
                return done ? 6 : 8;
            case 0x07:
                return done ? 7 : 9;
            case 0x0A:
                return 10;
            case 0x0B:
                return 11;
            case 0x0C:
            case 0x0D:
            case 0x0E:
            case 0x0F:
                return (done ? 12 : 16) + command - 0x0C;
            default:
                return -1;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static byte[] frame(int command, byte[] body) {
        byte[] out = new byte[body.length + 1];
        out[0] = (byte) command;
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }
}
