package com.cyvaza.bbcat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.regex.Pattern;

public class Utils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A count for display: 12345 as "1.2万". */
    public static String changeNum(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        return String.format(java.util.Locale.CHINA, "%.1f万", num / 10000.0);
    }

    /** Pixels as density-independent pixels. */
    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getLocalVersionName(Context context) {
        return com.obdatia.networkapp.utils.Utils.getLocalVersionName(context);
    }

    public static boolean NetworkAvailable(Context context) {
        return com.obdatia.networkapp.utils.Utils.NetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkAvailable(context);
    }

    /** 0 on mobile data, 1 on Wi-Fi (or any other connection), -1 with none. */
    public static int NetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
    }

    /** Whether a live stream can be played: the player is always present in this build. */
    public static boolean isLiveStreamingAvailable() {
        return true;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static File saveBitmapFile(Context context, Bitmap bitmap, String folder) {
        return com.obdatia.networkapp.utils.Utils.saveBitmapFile(context, bitmap, folder);
    }
}
