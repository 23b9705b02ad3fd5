package com.cyvaza.bbcat;

import android.app.Application;
import android.content.pm.PackageManager;

import com.obdatia.networkapp.utils.SpUtil;

import java.util.UUID;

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

    /**
     * The push registration id of this install, which the backend keys live-show reminders by.
     * Made once and kept in "sp_bbcat".
     */
    public String getRegistrationid() {
        SpUtil sp = new SpUtil(this, "sp_bbcat");
        String rid = sp.getStringValue("bbcat_rid");
        if (rid == null || rid.isEmpty()) {
            rid = UUID.randomUUID().toString().replace("-", "");
            sp.setValue("bbcat_rid", rid);
        }
        return rid;
    }
}
