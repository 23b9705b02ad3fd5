/*
 * Stand-in for the EZVIZ SDK's log helper (the SDK is not served): writes to Android's log.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
