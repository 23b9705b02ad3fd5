package com.cyvaza.bbcat.activity.newTaiXiYi.util;

import java.util.Locale;

/**
 * Times one monitoring session and counts its fetal-movement taps. Each sample added moves the
 * session length (secTime, seconds since startT) and its "mm:ss" text on.
 */
public class Listener {
    /** Start of the current session, epoch ms. */
    public static long startT;
    /** Length of the current session in seconds, as of the last sample. */
    public static int secTime;

    public String timing;
    public int beatTimes;

    public void addBeat(TimeData data) {
        secTime = (int) ((System.currentTimeMillis() - startT) / 1000);
        timing = formatTime(secTime);
    }

    /** Seconds as "mm:ss". */
    public static String formatTime(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** One 250 ms sample: heart rate, toco, fetal movement and the device's status bytes. */
    public static class TimeData {
        public int heartRate;
        public int tocoWave;
        public int afmWave;
        public int status1;
        public int status2;
        /** 1 when the user tapped a fetal movement. */
        public int beatZd;
        /** 1 when the device counted a fetal movement. */
        public int beatBd;

        public TimeData() {
        }

        public TimeData(int heartRate, int tocoWave) {
            this.heartRate = heartRate;
            this.tocoWave = tocoWave;
        }

        public TimeData(int heartRate, int tocoWave, int afmWave, int status1, int status2, int beatZd) {
            this(heartRate, tocoWave);
            this.afmWave = afmWave;
            this.status1 = status1;
            this.status2 = status2;
            this.beatZd = beatZd;
        }
    }
}
