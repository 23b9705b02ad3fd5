/*
 * Robolectric tests of taixinyiActivity driven by the Monitor helper. Each test logs in through
 * Backend, prepares the monitor, builds the activity and connects it. It then sends heart rates
 * and advances the main looper's clock to reach states that depend on timers. One test records
 * until the twenty-minute limit and checks the txy_records row that gets saved. The other checks
 * that pressing back during a recording asks before finishing.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaixinyiActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own Backend and its
     * own store to read saved records from.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void connectsShowsTheRateRecordsTwentyMinutesAndSavesTheRecord() throws Exception {
        Monitor.login(backend, "1001", "1");
        Monitor monitor = new Monitor();
        monitor.prepare();
        taixinyiActivity activity = Robolectric.buildActivity(taixinyiActivity.class).setup().get();
        monitor.connect(activity);
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());

        // This rate arrives before recording starts, so it is shown on screen but never appears in
        // the saved data.
        monitor.send(138);
        TextView rate = activity.findViewById(R.id.data_txt);
        assertEquals("138", rate.getText().toString());
        TextView start = activity.findViewById(R.id.heart_start);
        start.performClick();
        assertEquals("结束录制", start.getText().toString());
        // Only rates sent after the start click are recorded. The saved avg of "140" comes from
        // (140 + 150 + 131) / 3 = 421 / 3 = 140.33.
        for (int r : new int[]{140, 150, 131}) {
            monitor.send(r);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // No second click is made: advancing the looper by twenty minutes alone ends the recording
        // and flips the button text back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertEquals("开始录制", start.getText().toString());

        Dialog save = ShadowDialog.getLatestDialog();
        // On the dialog that appears when recording ends, btn_off is the button that leads to the
        // record being saved.
        save.findViewById(R.id.btn_off).performClick();
        // The record reaches the store asynchronously, so the test waits until the table has a row
        // before it queries by uid.
        Backend.await(() -> !backend.server.store.table("txy_records").isEmpty());
        List<Map<String, Object>> records = backend.server.store.where("txy_records", "uid", "1");
        assertEquals(1, records.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) records.get(0).get("data");
        assertEquals("140,150,131", data.get("data"));
        assertEquals("140", data.get("avg"));
        assertEquals("1001", data.get("code"));
        assertEquals("1199", data.get("duration"));
    }

    @Test
    public void backWhileRecordingAsksFirst() throws Exception {
        Monitor.login(backend, "1001", "1");
        Monitor monitor = new Monitor();
        monitor.prepare();
        taixinyiActivity activity = Robolectric.buildActivity(taixinyiActivity.class).setup().get();
        monitor.connect(activity);
        monitor.send(142);
        activity.findViewById(R.id.heart_start).performClick();
        // A full press is sent, down then up, followed by an idle so the confirmation dialog gets
        // shown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("正在监测中，是否确认退出？", ((TextView) ask.findViewById(R.id.tv_dialog_context)).getText().toString());
        // Confirming in the dialog is what finishes the activity; before that it must still be
        // running.
        ask.findViewById(R.id.btn_off).performClick();
        assertTrue(activity.isFinishing());
    }
}
