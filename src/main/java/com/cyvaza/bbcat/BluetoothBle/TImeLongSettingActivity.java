/*
 * Lists alarm durations. A tap stores the chosen number of minutes in "sp_bbcat" and closes the
 * screen.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

/**
 * How long the lost-band and strap alarms stay on: the chosen minutes are stored under
 * bbcat_notify_mode_MIN, and the settings screen sets the alarm that ends them.
 */
public class TImeLongSettingActivity extends SimpleActivity {

    /**
     * Parallel to LABELS; a row's position picks its minutes from here.
     */
    private static final long[] MINUTES = {30, 60, 120, 240, 480};
    private static final String[] LABELS = {"30分钟", "1小时", "2小时", "4小时", "8小时"};

    @ViewInject(R.id.lv_time)
    private ListView lv_time;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_time_long_setting;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setTitle("模式时长");
        lv_time.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, LABELS));
        lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: the third row, "2小时", stores 120 as a long.
                new SpUtil(activity, "sp_bbcat").setValue("bbcat_notify_mode_MIN", MINUTES[position]);
                finish();
            }
        });
    }
}
