/*
 * Builds a wristband settings screen whose toggles mirror boolean flags in the "sp_bbcat" store
 * and write them back when flipped. initBusiness first loads each toggle's state from the stored
 * keys, then attaches the listeners. Two notify toggles are refused while "bbcat_ble_connect_type"
 * is set, and the sport toggle also sends an open or close command to the connected device. The
 * strip toggle posts its state to a server and stores it only after a successful reply, restoring
 * the toggle otherwise. onResume refreshes the temperature label and, when a stored minute count
 * is nonzero, schedules a wake-up broadcast that many minutes ahead.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.zcw.togglebutton.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BlueSettingsActivity extends SimpleActivity{

    /**
     * The views are bound from activity_blue_settings through ViewInject: toggle_btn1 drives
     * "bbcat_powe_is_connect" and the sport command, toggle_btn2 and toggle_btn3 the two notify
     * key pairs, toggle_btn4 "bbcat_notify_4", and toggle_btn6 the server-side strip switch.
     */
    @ViewInject(R.id.toggle_btn1)
    ToggleButton toggle_btn1;
    @ViewInject(R.id.toggle_btn2)
    ToggleButton toggle_btn2;
    @ViewInject(R.id.toggle_btn3)
    ToggleButton toggle_btn3;
    @ViewInject(R.id.toggle_btn4)
    ToggleButton toggle_btn4;
    @ViewInject(R.id.toggle_btn6)
    ToggleButton toggle_btn6;
    @ViewInject(R.id.fever_temper)
    private TextView fever_temper;
    /**
     * One Toast is kept and reused, so repeated refused taps update the same message instead of
     * building a new Toast each time.
     */
    private Toast toast = null;
    @ViewInject(R.id.toggle_mode_btn)
    ToggleButton toggle_mode_btn;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    private boolean isAlam;

    /**
     * Static flag that is true from initBusiness until onDestroy of this screen.
     */
    public static boolean sendFromSetting;

    @ViewInject(R.id.rl_mode_time)
    RelativeLayout rl_mode_time;

    /**
     * Opened in initBusiness; onResume dereferences it too, so it relies on initBusiness having
     * run first.
     */
    SpUtil sp;

    /**
     * Holds "1" or "0", set by toggle_btn6's listener just before CloseOrOpenStrip, which both
     * sends it and reads it again in the reply callback to decide which value to store.
     */
    private String status;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_blue_settings;
    }

    AlarmManager alarmManager;

    @Override
    public void initBusiness() {

        alarmManager=BbcatApp.getInstance().getAlarmManager();

        sendFromSetting = true;
        TitleBar tb = new TitleBar(activity);
        tb.back().setTitle("手环设置");
        sp = new SpUtil(activity,"sp_bbcat");
        // A notify toggle shows on only when its own key is set and the connect-type flag is not;
        // for example, bbcat_notify_1 true with bbcat_ble_connect_type true shows off.
        if(sp.getBoolValue("bbcat_notify_1")){
            if (sp.getBoolValue("bbcat_ble_connect_type")) {
                toggle_btn2.setToggleOff();
            }else{
                toggle_btn2.setToggleOn();
            }
        } else{
            toggle_btn2.setToggleOff();
        }
        if(sp.getBoolValue("bbcat_notify_2")){
            if(sp.getBoolValue("bbcat_ble_connect_type")){
                toggle_btn3.setToggleOff();
            }else{
                toggle_btn3.setToggleOn();
            }
        }else{
            toggle_btn3.setToggleOff();
        }
        if(sp.getBoolValue("bbcat_notify_4")){
            toggle_btn4.setToggleOn();
        } else{
            toggle_btn4.setToggleOff();
        }
        if(sp.getBoolValue("bbcat_powe_is_connect")){
            toggle_btn1.setToggleOn();
        }else{
            toggle_btn1.setToggleOff();
        }
        // getBoolValueFalse is also used by restoreStripToggle, so the initial state and the
        // restored state read the strip flag the same way.
        if(sp.getBoolValueFalse("bbcat_ble_strip_break_type")){
            toggle_btn6.setToggleOn();
        }else{
            toggle_btn6.setToggleOff();
        }
        if(sp.getBoolValue("bbcat_ble_connect_mode")){
            isAlam = true;
            toggle_mode_btn.setToggleOn();
        }else{
            isAlam = false;
            toggle_mode_btn.setToggleOff();
        }

        rl_mode_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(TImeLongSettingActivity.class);
            }
        });

        toggle_mode_btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Only the flag is stored here; no alarm is scheduled by this toggle.
                if (on){
                    sp.setValue("bbcat_ble_connect_mode",true);
                }else{
                    sp.setValue("bbcat_ble_connect_mode",false);
                }
            }
        });

        toggle_btn1.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The preference is written before the device check, so the setting persists with
                // no device connected; the command is sent only when the device name is 6 or 7
                // characters long, and other names just store the flag.
                if(on){
                    sp.setValue("bbcat_powe_is_connect",true);
                    if (Tools.device ==null) return;
                    if (Tools.device != null && Tools.device.deviceName != null && (Tools.device.deviceName.length() == 6
                            || Tools.device.deviceName.length() == 7)) {
                        Tools.device.sendUpdate(CommandUtil.openSport());
                    }
                }else{
                    sp.setValue("bbcat_powe_is_connect",false);
                    if (Tools.device ==null) return;
                    if( Tools.device!= null && Tools.device.deviceName!=null&&
                            (Tools.device.deviceName.length()==6||
                            Tools.device.deviceName.length()==7)){
                        Tools.device.sendUpdate(CommandUtil.closeSport());
                    }
                }
            }

        });

        toggle_btn2.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // While the connect-type flag is set, any flip is refused: a toast is shown, the
                // toggle is forced back off and neither key is changed.
                if(sp.getBoolValue("bbcat_ble_connect_type")){
                    if ( toast!=null ) {
                        toast.setText("医用状态无法开启该功能");
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast = Toast.makeText( activity, "医用状态无法开启该功能", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    toggle_btn2.setToggleOff();
                }else{
                    // The notify key and its "hand" twin are written together, so a flip here
                    // leaves both with the same value.
                    if(on){
                        sp.setValue("bbcat_notify_1",true);
                        sp.setValue("bbcat_hand_notify_1",true);
                    }else{
                        sp.setValue("bbcat_notify_1",false);
                        sp.setValue("bbcat_hand_notify_1",false);
                    }
                }
            }
        });

        toggle_btn3.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Same refusal rule as toggle_btn2, applied to the bbcat_notify_2 pair.
                if(sp.getBoolValue("bbcat_ble_connect_type")){
                    if ( toast!=null ) {
                        toast.setText("医用状态无法开启该功能");
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast = Toast.makeText( activity, "医用状态无法开启该功能", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    toggle_btn3.setToggleOff();
                }else{
                    if(on){
                        sp.setValue("bbcat_notify_2",true);
                        sp.setValue("bbcat_hand_notify_2",true);
                    }else{
                        sp.setValue("bbcat_notify_2",false);
                        sp.setValue("bbcat_hand_notify_2",false);
                    }
                }
            }
        });

        toggle_btn4.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    sp.setValue("bbcat_notify_4",true);
                }else{
                    sp.setValue("bbcat_notify_4",false);
                }
            }
        });

        /**
         * 脱扣提示开关，状态提交到服务器
         * */
        toggle_btn6.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // status is assigned before the call because CloseOrOpenStrip reads the field
                // rather than taking a parameter.
                if(on){
                    status = "1";
                }else{
                    status = "0";
                }
                CloseOrOpenStrip();
            }
        });
    }

    /**
     * 定时器
     * */
    public void setAlarm(long time){
        // time is in minutes; for example, 90 at 10:15 gives a target of 11:45, and the label and
        // stored text become "至11:45".
        long systemTime = System.currentTimeMillis();
        long systemTime1 = systemTime + + time*60*1000;
        Date currentTime = new Date(systemTime1);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        tv_time.setText("至"+sdf.format(currentTime));
        sp.setValue("bbcat_ble_connect_mode_time","至"+sdf.format(currentTime));
        // Zeroing the stored count means onResume will not reschedule on later resumes until a
        // nonzero count is stored again.
        sp.setValue("bbcat_notify_mode_MIN",0L);
        // The trigger is the target time on its own date, so a time past midnight falls on the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, currentTime.getHours());
        calendar.set(Calendar.MINUTE, currentTime.getMinutes());
        calendar.set(Calendar.SECOND, currentTime.getSeconds());
        Intent intent = new Intent("intent_alarm_log");
        // PendingIntent equality uses the action and request code, so each call builds a matching
        // PendingIntent and the cancel below removes the alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BlueSettingsActivity.this, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
        //取消之前的定时器（与pendingIntent相同类型的）
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @OnClick(R.id.rl_temper)
   void click5(View v) {
        // The label's current text is passed to the temperature screen as its argument.
        activity.skip(TemperSettingActivity.class,fever_temper.getText().toString());
    }

    /**
     * Shows a progress dialog and posts the pending status; the stored flag changes only on a
     * successful reply, so the flag always holds the last value the server accepted.
     */
    public void CloseOrOpenStrip(){
        showDialog();
        PostParams params = new PostParams();
        params.put("status",status);
        HttpUtils.postJSONObject(activity, "http://v2.bandapp.example/api/server/bandSwitch", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject respRet) {
                // The dialog is dismissed on both the reply and failure paths.
                dismissDialog();
                RespVo vo = GsonTools.getVo(respRet.toString(), RespVo.class);
                if(vo.isSuccess()){
                    if (status.equals("1")){
                        sp.setValue("bbcat_ble_strip_break_type",true);
                    }else{
                        sp.setValue("bbcat_ble_strip_break_type",false);
                    }
                }else{
                    // A rejected change puts toggle_btn6 back to the last stored value.
                    restoreStripToggle();
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                restoreStripToggle();
            }
        });
    }

    /**
     * Resets toggle_btn6 from the stored strip flag, the last value the server confirmed.
     */
    private void restoreStripToggle(){
        if(sp.getBoolValueFalse("bbcat_ble_strip_break_type")){
            toggle_btn6.setToggleOn();
        }else{
            toggle_btn6.setToggleOff();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero custom temperature falls back to bbcat_notify2_temp; for example, 0 and 38.5 make
        // the label "38.5".
        if(sp.getFloatValue("self_notify_temp")==0){
            fever_temper.setText(sp.getFloatValue("bbcat_notify2_temp")+"");
        }else{
            fever_temper.setText(sp.getFloatValue("self_notify_temp")+"");
        }
        // A nonzero minute count schedules the alarm, and setAlarm then zeroes the count so the
        // next resume skips it.
        if (sp.getLongValue("bbcat_notify_mode_MIN")!=0){
            setAlarm(sp.getLongValue("bbcat_notify_mode_MIN"));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here pairs with the assignment in initBusiness, so the flag reads false once
        // this screen is destroyed.
        sendFromSetting = false;
    }
}
