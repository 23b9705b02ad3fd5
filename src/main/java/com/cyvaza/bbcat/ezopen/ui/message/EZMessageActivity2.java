/*
 * Shows the alarm messages of the device whose serial arrives in the intent. It shows a progress
 * dialog, asks the SDK for the alarm list on a new thread, and passes the result back to the UI
 * thread. There show() closes the dialog and fills a plain text list, or shows a toast when the
 * fetch failed.
 */
package com.cyvaza.bbcat.ezopen.ui.message;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm messages of one device (extra com.videogo.EXTRA_DEVICE_ID, its serial), newest first,
 * fetched from the camera cloud on a background thread.
 */
public class EZMessageActivity2 extends SimpleActivity {
    @ViewInject(R.id.message_device_tv)
    private TextView message_device_tv;
    @ViewInject(R.id.message_list)
    private ListView message_list;
    @ViewInject(R.id.message_empty_tv)
    private TextView message_empty_tv;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_ez_message;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("告警消息").back();
        // The same serial is shown in the header and used for the request.
        final String deviceSerial = getIntent().getStringExtra("com.videogo.EXTRA_DEVICE_ID");
        message_device_tv.setText(deviceSerial);
        showDialog();
        // The SDK call blocks, so it runs off the main thread, and views are touched only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EZAlarmInfo> alarms;
                try {
                    alarms = BbcatApp.getOpenSDK().getAlarmList(deviceSerial, 0, 20);
                } catch (BaseException e) {
                    alarms = null;
                }
                // Copied into a final local because the inner Runnable can capture only
                // effectively final variables, and alarms is assigned in two branches.
                final List<EZAlarmInfo> result = alarms;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(result);
                    }
                });
            }
        }).start();
    }

    private void show(List<EZAlarmInfo> alarms) {
        // Dismissed first, so the dialog closes on both the failure and the success path.
        dismissDialog();
        if (alarms == null) {
            toast("获取告警消息失败");
            return;
        }
        List<String> rows = new ArrayList<>();
        for (EZAlarmInfo alarm : alarms) {
            // Each row is the start time, two spaces, then the alarm name, in the order the SDK
            // returned them.
            rows.add(alarm.getAlarmStartTime() + "  " + alarm.getAlarmName());
        }
        message_list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // A successful but empty result shows the empty-state text instead of a blank list.
        message_empty_tv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
