/*
 * Works out a log folder path: init must run before logDirectory is read, and it stores the chosen
 * app files directory with /Logs appended.
 */
package com.evbebex;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogToFile {


    private static String tag = "LogToFile";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static Date date = new Date();
    private static String logDirectory;

    public static void init(Context context) {
        logDirectory = getLogDirectory(context)+"/Logs";

    }

    private static String getLogDirectory(Context context) {
        String state;
        File logDir;
        // Uses the app's external files directory when external storage is mounted or is not
        // removable, and otherwise uses the internal files directory; the path is only computed,
        // and no folder is created here.
        state = Environment.getExternalStorageState();
        //判断SD卡是否可用
        if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
            logDir = context.getExternalFilesDir(null);
        } else {
            logDir = context.getFilesDir();

        }

        return  logDir.getPath();
    }
}
