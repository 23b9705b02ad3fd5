package com.cyvaza.bbcat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** A duration in milliseconds as "mm:ss". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Today as "yyyy-MM-dd" (SendPhotoActivity's date picker reads it back in three parts). */
    public static String getNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** A time in epoch seconds as "yyyy-MM-dd HH:mm". */
    public static String timeStampToDate(long seconds) {
        return sysTimeStampToDate(seconds * 1000);
    }

    /** A time in epoch milliseconds as "yyyy-MM-dd HH:mm". */
    public static String sysTimeStampToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
