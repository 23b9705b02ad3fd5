/*
 * Uses the Activity it is given both to post a one-off "downloading" notification and to start
 * BbcatUpdateService. The two calls are independent: createNotification only informs the user,
 * while downloadApkFile passes the link under the extra "url", the key the service must read.
 */
package com.cyvaza.bbcat.method;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.VersionVo;
import com.cyvaza.bbcat.service.BbcatUpdateService;

/**
 * Downloads a new version of the app: a notification tells the download has begun, and
 * BbcatUpdateService fetches the APK, stores it and opens the installer.
 */
public class DownLoadApkMethod {

    /**
     * Channel id for Android 8 and later; the channel has low importance, so the notice appears
     * without sound.
     */
    private static final String CHANNEL = "bbcat_update";
    /**
     * A fixed id, so posting again replaces the earlier notice instead of adding a second one.
     */
    private static final int NOTIFY_ID = 120;

    private final Activity activity;

    public DownLoadApkMethod(Activity activity) {
        this.activity = activity;
    }

    public void createNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one again with the same id on later calls
        // keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "更新", NotificationManager.IMPORTANCE_LOW));
        }
        // Auto-cancel lets a tap dismiss the notice.
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(activity, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(activity.getString(R.string.main_software_update_downloading))
                .setAutoCancel(true)
                .build());
    }

    /**
     * versionVo must be non-null; the link is passed unchecked, so an empty one still starts the
     * service.
     */
    public void downloadApkFile(VersionVo versionVo) {
        Intent intent = new Intent(activity, BbcatUpdateService.class);
        intent.putExtra("url", versionVo.getDOWNLOAD_APK_LINK());
        activity.startService(intent);
    }
}
