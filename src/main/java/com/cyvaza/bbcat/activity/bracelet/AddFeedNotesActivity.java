/*
 * Edits one feeding record and posts it. The form is prefilled from a passed record, or starts at
 * the current time when there is none. The radio group picks the kind, which decides both the name
 * and the numeric type sent. A timing screen can be opened from here; its result comes back as a
 * TimingEvent on the default EventBus, so the screen registers in initBusiness and unregisters in
 * onDestroy. Saving checks the amount, posts the form and closes on success.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.FeedInoVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * 添加喂养记录: a new feed, or the feed of extra "0" (FeedInfo, extra "1" its name) to change.
 * For 哺乳 the timer (BreastMilkTimingActivity) fills the duration through {@link TimingEvent}.
 */
public class AddFeedNotesActivity extends SimpleActivity {

    @ViewInject(R.id.rg_type)
    private RadioGroup rg_type;
    @ViewInject(R.id.rb_milk)
    private RadioButton rb_milk;
    @ViewInject(R.id.rb_breast)
    private RadioButton rb_breast;
    @ViewInject(R.id.rb_food)
    private RadioButton rb_food;
    @ViewInject(R.id.tv_timing)
    private TextView tv_timing;
    @ViewInject(R.id.et_time)
    private EditText et_time;
    @ViewInject(R.id.et_num)
    private EditText et_num;
    @ViewInject(R.id.et_desc)
    private EditText et_desc;

    /**
     * Null for a new record; the id is then sent as an empty string.
     */
    private FeedInoVo.FeedInfo feedInfo;

    /** The timed breastfeeding, in seconds. */
    public static class TimingEvent {
        /**
         * Seconds timed.
         */
        private int time;

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_add_feed_notes;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("喂养记录").back();
        // Registered here so that the timer's TimingEvent reaches onEventMainThread; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        feedInfo = (FeedInoVo.FeedInfo) getVo("0");
        String name = (String) getVo("1");
        // Any other name, including none, selects formula milk (奶粉).
        if ("哺乳".equals(name)) {
            rb_breast.setChecked(true);
        } else if ("辅食".equals(name)) {
            rb_food.setChecked(true);
        } else {
            rb_milk.setChecked(true);
        }
        if (feedInfo != null) {
            // Only time, amount and note are restored here; the kind comes from the name in extra
            // "1".
            et_time.setText(feedInfo.getTime());
            et_num.setText(feedInfo.getNum());
            et_desc.setText(feedInfo.getDesc());
        } else {
            // A new record starts at the current clock time, e.g. "08:05".
            et_time.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        }
        tv_timing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(BreastMilkTimingActivity.class);
            }
        });
    }

    /**
     * EventBus calls this on the main thread, so it can change the views directly.
     */
    public void onEventMainThread(TimingEvent event) {
        rb_breast.setChecked(true);
        // The seconds are split into minutes and seconds, e.g. 125 gives "2分5秒", and the kind
        // switches to 哺乳 to match.
        et_num.setText(event.getTime() / 60 + "分" + event.getTime() % 60 + "秒");
    }

    @OnClick(R.id.tv_save)
    void save(View view) {
        // Name and type come from the same checked buttons: 哺乳 is type 2, 辅食 is type 3, anything
        // else is 奶粉 with type 1.
        String name = rb_breast.isChecked() ? "哺乳" : rb_food.isChecked() ? "辅食" : "奶粉";
        // The amount is the only field that must be filled.
        if (et_num.getText().toString().trim().isEmpty()) {
            toast("请填写喂养量");
            return;
        }
        showDialog();
        PostParams params = new PostParams();
        params.put("id", feedInfo == null ? "" : feedInfo.getId());
        params.put("name", name);
        params.put("type", rb_breast.isChecked() ? "2" : rb_food.isChecked() ? "3" : "1");
        // The day is taken from today's date at save time, not from the record.
        params.put("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        params.put("time", et_time.getText().toString().trim());
        params.put("num", et_num.getText().toString().trim());
        params.put("desc", et_desc.getText().toString().trim());
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/Band/feedLog", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject o) {
                // Dismissed before the reply is parsed, so the dialog closes whether or not the
                // save succeeded.
                dismissDialog();
                RespVo vo = GsonTools.getVo(o.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    finish();
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                toast("提交资料失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initBusiness.
        EventBus.getDefault().unregister(this);
    }
}
