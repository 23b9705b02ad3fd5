/*
 * Times one breastfeeding session with a Chronometer and returns its length in seconds to the
 * screen that opened it. Tapping the left or right panel sets type (1 or 2) and calls
 * refreshState, which uses istart and leftisstart to decide whether to start, switch sides or
 * stop, and swaps that panel's icon and background to match. Save reads the seconds shown on the
 * chronometer, posts them in a TimingEvent on the default EventBus and closes the activity.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

public class BreastMilkTimingActivity extends SimpleActivity {

    @ViewInject(R.id.left_start_icon)
    private ImageView left_start_icon;
    @ViewInject(R.id.right_start_icon)
    private ImageView right_start_icon;
    @ViewInject(R.id.left_layout)
    private RelativeLayout left_layout;
    @ViewInject(R.id.right_layout)
    private RelativeLayout right_layout;
    @ViewInject(R.id.start_time_txt)
    private TextView start_time_txt;
    @ViewInject(R.id.ct_long)
    private Chronometer ct_long;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;


    /**
     *开始计时
     */
    private boolean istart;
    private boolean leftisstart;
    private long recordingTime =0;

    //左右
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_breast_milk_timing;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("母乳喂养计时").back();

        // Base is set to now so the chronometer first shows 00:00, which Save treats as never
        // started.
        ct_long.setBase(SystemClock.elapsedRealtime());

        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                refreshState();
            }
        });
        right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                refreshState();
            }
        });
    }

    /**
     * Taps while stopped start the timer on the tapped side. Taps while running either switch
     * sides, leaving the chronometer running, or stop it, depending on type and leftisstart.
     */
    public void refreshState() {
        if (istart) {
            if (type == 1) {
                // A second tap on the side that is running stops the chronometer and clears
                // istart.
                if (leftisstart) {//左边图标是暂停按钮
                    leftisstart = false;
                    left_start_icon.setImageResource(R.drawable.time_start_icon);
                    left_layout.setBackgroundResource(R.drawable.timing_start_bg);
                    ct_long.stop();
                    //向左喝奶
                    recordingTime = SystemClock.elapsedRealtime() - ct_long.getBase();
                    int time = (int) (recordingTime / 1000);
                    recordingTime = 0;
                    istart = false;
                } else {//左边图标为开始按钮
                    // The right side was running, so the left side takes over and the chronometer
                    // keeps counting.
                    leftisstart = true;
                    left_start_icon.setImageResource(R.drawable.time_stop_icon);
                    left_layout.setBackgroundResource(R.drawable.timing_stop_bg);
                    right_start_icon.setImageResource(R.drawable.time_start_icon);
                    right_layout.setBackgroundResource(R.drawable.timing_start_bg);
                }
            } else {
                // The left side was running, so the right side takes over and the chronometer
                // keeps counting.
                if (leftisstart) {//若向左边喝奶
                    leftisstart = false;
                    right_start_icon.setImageResource(R.drawable.time_stop_icon);
                    right_layout.setBackgroundResource(R.drawable.timing_stop_bg);
                    left_start_icon.setImageResource(R.drawable.time_start_icon);
                    left_layout.setBackgroundResource(R.drawable.timing_start_bg);
                } else {
                    right_start_icon.setImageResource(R.drawable.time_start_icon);
                    right_layout.setBackgroundResource(R.drawable.timing_start_bg);
                    ct_long.stop();
                    //向右喝奶
                    recordingTime = SystemClock.elapsedRealtime() - ct_long.getBase();
                    int time = (int) (recordingTime / 1000);
                    istart = false;
                }
            }
        } else {
            if (type == 1) {//向左侧喝奶
                leftisstart = true;
                left_start_icon.setImageResource(R.drawable.time_stop_icon);
                left_layout.setBackgroundResource(R.drawable.timing_stop_bg);
            } else {//向右侧喝奶
                leftisstart = false;
                right_start_icon.setImageResource(R.drawable.time_stop_icon);
                right_layout.setBackgroundResource(R.drawable.timing_stop_bg);
            }
            istart = true;
            // Sets the base so the count resumes from the shown value instead of restarting at
            // zero. For example, a display of 01:30 gives a base of now minus 90000 ms, so the
            // display still reads 01:30 and counts on.
            ct_long.setBase(convertStrTimeToLong(ct_long.getText().toString()));
            ct_long.start();

            // Records the wall-clock time at which this start happened.
            start_time_txt.setText(Utils.formatTime(System.currentTimeMillis() + ""));

        }

    }


    /**
     * Turns the chronometer's MM:SS or H:MM:SS text into milliseconds and returns elapsedRealtime
     * minus that, ready to use as a base. For example, "1:02:03" gives 3600000 + 120000 + 3000 =
     * 3723000 ms. Text with any other number of fields counts as 0 ms, and a non-numeric field
     * throws NumberFormatException.
     */
    protected  long convertStrTimeToLong(String strTime) {
        String[] timeArry = strTime.split(":");
        long longTime = 0;
        if (timeArry.length == 2) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
        } else if (timeArry.length == 3) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60 + Integer.parseInt(timeArry[1]) * 1000 * 60 + Integer.parseInt(timeArry[2]) * 1000;
        }
        return SystemClock.elapsedRealtime() - longTime;
    }

    @OnClick(R.id.tv_save)
   void Save(View view){
        if("00:00".equals(ct_long.getText())){
            toast("请先开始计时");
            return;
        }
        if(istart){
            ct_long.stop();
        }
        // Measures the length from the displayed text rather than the chronometer's base, so the
        // saved value matches what the user sees. For example, "02:05" gives 125 seconds.
        recordingTime = SystemClock.elapsedRealtime() - convertStrTimeToLong(ct_long.getText().toString());
        int time = (int) (recordingTime / 1000);
        istart = false;

        AddFeedNotesActivity.TimingEvent event =new AddFeedNotesActivity.TimingEvent();
        event.setTime(time);
        // Posted to the default bus so any subscriber to TimingEvent gets the seconds before this
        // activity finishes.
        EventBus.getDefault().post(event);
        finish();
    }
}
