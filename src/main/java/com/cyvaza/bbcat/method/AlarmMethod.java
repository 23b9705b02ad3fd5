/*
 * Records a timed BLE connect mode through SpUtil and schedules a wake-up broadcast for when it
 * ends, interval minutes from now.
 */
package com.cyvaza.bbcat.method;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.BbcatApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmMethod {
    public static void setAlarm(long interval,Context context) {

        SpUtil sputil = new SpUtil(context, "sp_bbcat");
        // interval is in minutes: 30 at 23:50 gives 00:20, stored as the label "至00:20", and the
        // alarm fires on the next day's date.
        long time = System.currentTimeMillis() + interval * 60 * 1000;
        Date date = new Date(time);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String pp = simpleDateFormat.format(date);
        sputil.setValue("bbcat_ble_connect_mode_time", "至" + pp);
        sputil.setValue("bbcat_notify_mode_MIN",0L);
        sputil.setValue("bbcat_ble_connect_mode",true);
        Calendar calendar = Calendar.getInstance();
        // 使用目标时间的日期，跨过零点时不会落到当天
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
        calendar.set(Calendar.MINUTE, date.getMinutes());
        calendar.set(Calendar.SECOND, date.getSeconds());

        Intent intent = new Intent("intent_alarm_log");
        // Request code 0 and no flags make every call map to the same PendingIntent, so cancel
        // drops any earlier alarm before set schedules the new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager=BbcatApp.getInstance().getAlarmManager();
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
