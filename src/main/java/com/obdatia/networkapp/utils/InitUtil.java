package com.obdatia.networkapp.utils;

import android.content.Context;

import java.io.File;

public class InitUtil {

    /** Makes sure the app's folder {@code folderName} exists, and returns it. */
    public static File createAdFolder(Context context, String folderName) {
        File dir = new File(context.getFilesDir(), folderName);
        dir.mkdirs();
        return dir;
    }
}
