/*
 * Drives BlueSettingsActivity under Robolectric with the Backend rule running, and checks that its
 * switches, fever threshold and alarm-mode time land in the sp_bbcat preferences and, for the
 * strap switch, in the server's user record. logIn runs before each test, so every test starts
 * with the preferences handle and the seeded user map ready. The sub-screens TemperSettingActivity
 * and TImeLongSettingActivity are never launched by Robolectric itself. The test takes the intent
 * the settings screen started and builds that activity by hand. It then pauses and resumes the
 * settings screen and expects the new values to show.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.fragment.FragmentBraceletTest;
import com.obdatia.networkapp.utils.SpUtil;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlueSettingsActivityTest {

    @Rule
    public Backend backend = new Backend();

    SpUtil sp;
    Map<String, Object> user;

    @Before
    public void logIn() {
        // Opens the same "sp_bbcat" file the activity uses, so the test can seed values before
        // setup and read back what the switches wrote.
        sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        // The tests read "band" from this map and put "token" into it, expecting the server to see
        // the change, so they rely on it being the server's own record for user "7".
        user = FragmentBraceletTest.user(backend, "7", true);
    }

    /** Switches, the fever threshold and the time the lost/strap alarms stay on, ended by AlarmReceiver. */
    @Test
    public void storesTheSwitchesTheFeverThresholdAndEndsTheAlarmModeAtTheSetTime() throws Exception {
        // With this false the screen is out of hospital mode, so the home switches can change; the
        // last test sets it true to get the refusal.
        sp.setValue("bbcat_ble_connect_type", false);
        // Stored as a float, the threshold must show as the text "37.5" and travel to the
        // threshold screen as the string extra "0".
        sp.setValue("bbcat_notify2_temp", 37.5f);
        ActivityController<BlueSettingsActivity> controller = Robolectric.buildActivity(BlueSettingsActivity.class).setup();
        BlueSettingsActivity settings = controller.get();

        // One click on toggle_btn3 is expected to clear two keys at once, "bbcat_notify_2" and
        // "bbcat_hand_notify_2".
        settings.findViewById(R.id.toggle_btn3).performClick();
        assertFalse(sp.getBoolValue("bbcat_notify_2"));
        assertFalse(sp.getBoolValue("bbcat_hand_notify_2"));

        settings.findViewById(R.id.toggle_btn6).performClick();
        // The strap switch goes through the server, so the preference is polled rather than read
        // at once; afterwards the server record holds band "1".
        Backend.await(() -> sp.getBoolValueFalse("bbcat_ble_strip_break_type"));
        assertEquals("1", user.get("band"));

        TextView fever = settings.findViewById(R.id.fever_temper);
        assertEquals("37.5", fever.getText().toString());
        settings.findViewById(R.id.rl_temper).performClick();
        // Robolectric only records started intents, so the intent is taken here and used to build
        // the threshold screen by hand.
        Intent temperIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals("37.5", temperIntent.getStringExtra("0"));
        TemperSettingActivity temper = Robolectric.buildActivity(TemperSettingActivity.class, temperIntent).setup().get();
        ((EditText) temper.findViewById(R.id.et_temper)).setText("38.2");
        temper.findViewById(R.id.btn_save).performClick();
        assertTrue(temper.isFinishing());
        // Bringing the settings screen back to the front is what the next assertion relies on to
        // show the saved 38.2.
        controller.pause().resume();
        assertEquals("38.2", fever.getText().toString());

        settings.findViewById(R.id.rl_mode_time).performClick();
        TImeLongSettingActivity time = Robolectric.buildActivity(TImeLongSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((ListView) time.findViewById(R.id.lv_time)).performItemClick(null, 1, 1);
        assertTrue(time.isFinishing());
        long now = System.currentTimeMillis();
        controller.pause().resume();
        String until = "至" + new SimpleDateFormat("HH:mm").format(new Date(now + 60 * 60 * 1000));
        assertEquals(until, ((TextView) settings.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(until, sp.getStringValue("bbcat_ble_connect_mode_time"));

        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(now + 60 * 60 * 1000, alarm.getTriggerAtMs(), 60 * 1000);
        assertTrue(sp.getBoolValue("bbcat_ble_connect_mode"));
        // Sends the scheduled PendingIntent by hand, and idling the main looper then delivers it,
        // after which the alarm mode must be off.
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(sp.getBoolValue("bbcat_ble_connect_mode"));
    }

    /** The strap switch turned on after the session ended on another phone: the backend refuses, and the switch shows the setting still in force. */
    @Test
    public void strapSwitchShowsTheKeptSettingWhenTheBackendRefuses() throws Exception {
        // Changes the token on the server record only, so the request the switch makes is refused.
        user.put("token", "tk-other-phone");
        BlueSettingsActivity settings = Robolectric.buildActivity(BlueSettingsActivity.class).setup().get();
        ToggleButton strap = settings.findViewById(R.id.toggle_btn6);
        strap.performClick();
        // The dialog shown during the request closing marks the end of the exchange; only then are
        // the switch, preference and record checked.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(strap.isToggleOn());
        assertFalse(sp.getBoolValueFalse("bbcat_ble_strip_break_type"));
        assertFalse(user.containsKey("band"));
    }

    /** In hospital mode the cold and fever switches can't be turned on. */
    @Test
    public void hospitalModeRefusesTheHomeAlarms() {
        // True puts the screen in hospital mode, and "bbcat_notify_1" starts off so any change
        // would show.
        sp.setValue("bbcat_ble_connect_type", true);
        sp.setValue("bbcat_notify_1", false);
        BlueSettingsActivity settings = Robolectric.buildActivity(BlueSettingsActivity.class).setup().get();
        settings.findViewById(R.id.toggle_btn2).performClick();
        // The refusal is immediate: the toast is read right after the click without waiting, and
        // the switch and preference both stay off.
        assertEquals("医用状态无法开启该功能", ShadowToast.getTextOfLatestToast());
        assertFalse(((com.zcw.togglebutton.ToggleButton) settings.findViewById(R.id.toggle_btn2)).isToggleOn());
        assertFalse(sp.getBoolValue("bbcat_notify_1"));
    }
}
