package com.cyvaza.bbcat;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The application: one instance for the process, reached with {@link #getInstance()}.
 */
public class BbcatApp extends Application {

    private static BbcatApp instance;

    public static BbcatApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The versionCode of the installed app. */
    public int getClientVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
