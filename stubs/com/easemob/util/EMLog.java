// Stand-in for the EaseMob chat SDK's log (the SDK is a chat cloud, not served): Android's log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
