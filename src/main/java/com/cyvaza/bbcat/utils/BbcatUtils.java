package com.cyvaza.bbcat.utils;

import android.os.Environment;

/**
 * Small checks of the phone the app runs on.
 */
public class BbcatUtils {

    /** Whether the external storage (where updates are downloaded) is mounted and writable. */
    public static boolean IsCanUseSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
