/*
 * Registers Android 8.0+ notification channel groups and channels for alarm-style alerts, and
 * counts the app's active notifications per channel. The public constants pair channel IDs with
 * display names, plus one group ID and name, for callers to pass into createNotificationGroup and
 * createNotificationChannel. Callers get the single shared instance through getInstance, create
 * the group, then create channels that name that group ID. Each method looks up the
 * NotificationManager itself, so no state is kept between calls.
 */
package com.cyvaza.bbcat.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.Toast;

public class NotificationHelpers {
    /**
     * 通知栏分组
     */
    public static final String NotificationChannelGroupID = "0000";
    public static final String NotificationChannelGroupName = "报警组";

    /**
     * 8.0或以上系统 通知栏渠道
     */
    public static final String NotificationChannelID_discon = "5555";
    public static final String NotificationChannelName_discon = "断带";

    public static final String NotificationChannelID_discon2 = "4444";
    public static final String NotificationChannelName_discon2 = "走丢";

    public static final String NotificationChannelID_fever = "6666";
    public static final String NotificationChannelName_fever = "发烧";

    public static final String NotificationChannelID_clod = "7777";
    public static final String NotificationChannelName_clod = "踢被子";

    /**
     * 单例
     */
    private static volatile NotificationHelpers mNotificationHelpers;

    private NotificationHelpers() {

    }

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * null check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static NotificationHelpers getInstance() {
        if (mNotificationHelpers == null) {
            synchronized (NotificationHelpers.class) {
                if (mNotificationHelpers == null) {
                    mNotificationHelpers = new NotificationHelpers();
                }
            }
        }
        return mNotificationHelpers;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createNotificationGroup(Context context, String group, String groupName) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is registered and the user only sees a short
        // toast.
        if (notificationManager != null) {
            notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(group, groupName));
        } else {
            Toast.makeText(context, "notificationManager为null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建适应于8.0或以上的系统 通知栏渠道
     */
    public void createNotificationChannel(Context context, String id, String name, int importance, String description,
                                          boolean enableVibration, long[] vibratePattern, Uri defaultUri, String group) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 the method returns without doing anything, because channels do not exist
        // there.
        if (Build.VERSION.SDK_INT >= 26) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            // A null sound URI makes the channel silent instead of falling back to the default
            // notification sound.
            if (defaultUri != null) {
                channel.setSound(defaultUri, attributes);
            } else {
                channel.setSound(null, null);
            }
            channel.enableLights(true);
            channel.setDescription(description);
            channel.enableVibration(enableVibration);//允许震动
            // Channels made here show lights and ask to bypass Do Not Disturb; the system and user
            // still decide whether that is allowed.
            channel.setBypassDnd(true);
            channel.canBypassDnd();
            // Without a pattern, a channel with vibration enabled keeps the system's default
            // vibration.
            if (vibratePattern != null) {
                channel.setVibrationPattern(vibratePattern);
            }
            channel.setGroup(group);
            // Android keeps the first settings of a channel ID, and a later call with the same ID
            // mostly updates only name and description, so changing sound or vibration needs a new
            // ID.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);// 创建通知渠道
            } else {
                Toast.makeText(context, "notificationManager为null", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * 获取指定ID通道的消息数量
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static int getNotificationNumbers(NotificationManager notificationManager, String channelID) {
        // Returns -1 for a missing manager or an empty ID, so invalid input can be told apart from
        // a real count of 0.
        if (null == notificationManager || TextUtils.isEmpty(channelID)) {
            return -1;
        }
        // getActiveNotifications lists only this app's posted notifications; e.g. three active,
        // two of them on NotificationChannelID_fever, give 2 for that ID.
        StatusBarNotification[] barNotifications = notificationManager.getActiveNotifications();
        int num = 0;
        for (StatusBarNotification statusBarNotification : barNotifications) {
            Notification notification = statusBarNotification.getNotification();
            if (notification != null && channelID.equals(notification.getChannelId())) {
                num++;
            }

        }
        return num;
    }
}
