/*
 * Handles a broadcast by setting "bbcat_ble_connect_mode" to false in the "sp_bbcat" store through
 * SpUtil, but only when the action is "intent_alarm_log".
 */
package com.cyvaza.bbcat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdatia.networkapp.utils.SpUtil;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String receiver_str = intent.getAction();
        SpUtil spUtil = new SpUtil(context, "sp_bbcat");
        // Calling equals on the literal means a null action is simply ignored.
        if("intent_alarm_log".equals(receiver_str)){
            spUtil.setValue("bbcat_ble_connect_mode",false);
        }
    }
}
