/*
 * Stand-in for the EZVIZ open SDK's log helper (a camera cloud, not served): hands on to android.util.Log.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
