package com.cyvaza.bbcat;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The application: one instance for the process, reached with {@link #getInstance()}.
 */
public class BbcatApp extends Application {

    private static BbcatApp instance;

    private HttpProxyCacheServer proxy;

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

    /** The one cache proxy that voice answers are played through. */
    public static HttpProxyCacheServer getProxy(Context context) {
        BbcatApp app = (BbcatApp) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
