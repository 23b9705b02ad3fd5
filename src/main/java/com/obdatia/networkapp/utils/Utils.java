/*
 * Static helpers that keep no state: empty checks for text and lists, epoch milliseconds formatted
 * as dates, network and app-version checks, and loading and saving bitmaps in the app's files.
 */
package com.obdatia.networkapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static boolean isEmpty(String s) {
        // Text made only of whitespace, such as "  ", counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static String formatTime(long millis, String pattern) {
        // A new SimpleDateFormat is made on every call, because instances are not thread-safe; the
        // device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** {@code millis}, a number as text, in the given pattern. */
    public static String formatTime(String millis, String pattern) {
        // Text that is not a whole number throws NumberFormatException.
        return formatTime(Long.parseLong(millis), pattern);
    }

    /** {@code millis}, a number as text, as "yyyy-MM-dd HH:mm". */
    public static String formatTime(String millis) {
        return formatTime(millis, "yyyy-MM-dd HH:mm");
    }

    public static boolean NetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name is returned when the package lookup fails.
            return "";
        }
    }

    /** The picture at {@code path}, decoded at most about 480 pixels wide. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the width halved once more stays at least 480: for 2000 px,
        // 1000 and 500 pass and 250 stops, so the sample is 4 and the decode is 500 wide.
        while (options.outWidth / (sample * 2) >= 480) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves {@code bitmap} as a JPEG in the app's folder {@code folder} and returns the file, or null if it could not be written. */
    public static File saveBitmapFile(Context context, Bitmap bitmap, String folder) {
        File dir = InitUtil.createAdFolder(context, folder);
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so no broken picture is left behind.
            file.delete();
            return null;
        }
        return file;
    }
}
