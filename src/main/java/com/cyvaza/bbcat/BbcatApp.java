package com.cyvaza.bbcat;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.cyvaza.bbcat.bean.LoginBean;
import com.cyvaza.bbcat.helpers.NotificationHelpers;
import com.cyvaza.bbcat.hx.RemoteShareListener;
import com.easemob.chat.EMChatManager;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.videogo.openapi.EZOpenSDK;

import java.util.UUID;

/**
 * The application: one instance for the process, reached with {@link #getInstance()}.
 */
public class BbcatApp extends Application {

    private static BbcatApp instance;
    private LoginBean mUser;

    private HttpProxyCacheServer proxy;
    /** The EZVIZ access token; empty until the server hands one out. */
    private String accToken = "";
    /** The EZVIZ token of an account's cameras, as the server handed it out, and that account. */
    private String subToken;
    private String subTokenUid;

    public static BbcatApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        createAlarmChannels();
        EMChatManager.getInstance().addMessageListener(new RemoteShareListener());
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    /** The band's alarm group and the channels its alarms are posted to (Android 8+). */
    private void createAlarmChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationHelpers helpers = NotificationHelpers.getInstance();
        helpers.createNotificationGroup(this, NotificationHelpers.NotificationChannelGroupID, NotificationHelpers.NotificationChannelGroupName);
        String[][] channels = {
                {NotificationHelpers.NotificationChannelID_discon, NotificationHelpers.NotificationChannelName_discon, "raw/disconnect"},
                {NotificationHelpers.NotificationChannelID_discon2, NotificationHelpers.NotificationChannelName_discon2, "raw/disconnetion"},
                {NotificationHelpers.NotificationChannelID_fever, NotificationHelpers.NotificationChannelName_fever, "raw/fever"},
                {NotificationHelpers.NotificationChannelID_clod, NotificationHelpers.NotificationChannelName_clod, "raw/cold"}};
        for (String[] c : channels) {
            helpers.createNotificationChannel(this, c[0], c[1], NotificationManager.IMPORTANCE_HIGH, c[1],
                    true, new long[]{0, 1000, 1000}, Uri.parse("android.resource://" + getPackageName() + "/" + c[2]),
                    NotificationHelpers.NotificationChannelGroupID);
        }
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

    /** The logged-in account, kept in "sp_bbcat" (bbcat_user) across restarts; null when none. */
    public LoginBean getmUser() {
        if (mUser == null) {
            String json = new SpUtil(this, "sp_bbcat").getStringValue("bbcat_user");
            mUser = Utils.isEmpty(json) ? null : GsonTools.getVo(json, LoginBean.class);
        }
        return mUser;
    }

    public void setmUser(LoginBean user) {
        mUser = user;
        new SpUtil(this, "sp_bbcat").setValue("bbcat_user", user == null ? "" : new Gson().toJson(user));
    }

    public String getAccToken() {
        return accToken;
    }

    public void setAccToken(String accToken) {
        this.accToken = accToken;
    }

    /** The cameras' token of the logged-in account; null when it was handed out to another. */
    public String getSubToken() {
        return uid().equals(subTokenUid) ? subToken : null;
    }

    public void setSubToken(String subToken) {
        this.subToken = subToken;
        subTokenUid = uid();
    }

    private String uid() {
        return String.valueOf(new SpUtil(this, "sp_bbcat").getStringValue("bbcat_uid"));
    }

    /** The EZVIZ SDK the camera screens list and play the account's devices through. */
    public static EZOpenSDK getOpenSDK() {
        return EZOpenSDK.getInstance();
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
