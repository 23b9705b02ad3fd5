/*
 * Drives a breastfeeding note end to end under Robolectric. From the note list it opens the add
 * screen, then the timer screen, runs the timer on the main looper's fake clock and saves. The
 * timer hands its shown duration back to the add screen, whose save stores one row in the backend
 * store's "feeds" table for user 7. Resuming the list then shows the feed under its day, and
 * tapping it reopens the add screen with the same amount. Each screen is built from the intent the
 * screen before it started, so the steps must run in this order.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.tools.Login;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import android.os.Looper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedingTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void timedBreastfeedingIsAddedAsANote() throws Exception {
        // The session is set first so that the saved row carries uid "7", which the store query
        // below filters on.
        Login.as("7");
        ActivityController<FeedNotesActivity> notes = Robolectric.buildActivity(FeedNotesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedNotesActivity.class)).setup();
        notes.get().findViewById(R.id.title_bar_right).performClick();
        AddFeedNotesActivity add = Robolectric.buildActivity(AddFeedNotesActivity.class, Login.next(notes.get())).setup().get();
        add.findViewById(R.id.tv_timing).performClick();
        Intent timing = Login.next(add);
        assertEquals(BreastMilkTimingActivity.class.getName(), timing.getComponent().getClassName());

        BreastMilkTimingActivity timer = Robolectric.buildActivity(BreastMilkTimingActivity.class, timing).setup().get();
        // The host leaves the window's visibility at GONE, which keeps a Chronometer from ticking.
        timer.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        timer.findViewById(R.id.tv_save).performClick();
        // Saving before either side has started only raises this toast.
        assertEquals("请先开始计时", ShadowToast.getTextOfLatestToast());
        // 40 s on the left, then 25 s on the right, then stop on the right.
        timer.findViewById(R.id.left_layout).performClick();
        // idleFor advances the paused main looper's clock, which lets the Chronometer tick and
        // posted work run; without it no time passes on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        timer.findViewById(R.id.right_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25_000));
        timer.findViewById(R.id.right_layout).performClick();
        // The shown duration (the host's clock ticks it to 01:04 or 01:05) is what is saved.
        String[] shown = ((TextView) timer.findViewById(R.id.ct_long)).getText().toString().split(":");
        // Example: "01:05" parses to 1 and 5, so expected is "1分5秒"; parseInt drops the leading
        // zeros that the display keeps.
        String expected = Integer.parseInt(shown[0]) + "分" + Integer.parseInt(shown[1]) + "秒";
        // Only the minute is pinned; the seconds are taken from the screen rather than fixed.
        assertEquals("01", shown[0]);
        timer.findViewById(R.id.tv_save).performClick();
        assertEquals(expected, ((EditText) add.findViewById(R.id.et_num)).getText().toString());

        add.findViewById(R.id.tv_save).performClick();
        // The save completes asynchronously, so the store is read only once the add screen is
        // finishing.
        Backend.await(add::isFinishing);
        List<Map<String, Object>> feeds = backend.server.store.where("feeds", "uid", "7");
        assertEquals(1, feeds.size());
        assertEquals("哺乳", feeds.get(0).get("name"));
        // The stored type is the integer 2, not a string.
        assertEquals(2, feeds.get(0).get("type"));
        assertEquals(expected, feeds.get(0).get("num"));

        // Back on the list the feed shows under today; tapping it opens it for changing.
        notes.pause().resume();
        RecyclerView rows = Login.rows(notes.get().findViewById(R.id.feed_list), 2); // the day and the footer
        ViewGroup feedsOfDay = Login.row(rows, 0).findViewById(R.id.ll_container);
        assertEquals("哺乳  " + expected, Login.text(feedsOfDay.getChildAt(0), R.id.feed_type));
        feedsOfDay.getChildAt(0).performClick();
        Intent change = Login.next(notes.get());
        // Extra "1" carries the feed's name to the edit screen.
        assertEquals("哺乳", change.getStringExtra("1"));
        AddFeedNotesActivity again = Robolectric.buildActivity(AddFeedNotesActivity.class, change).setup().get();
        // The reopened screen fills et_num from the stored amount, which matches what the timer
        // produced.
        assertEquals(expected, ((EditText) again.findViewById(R.id.et_num)).getText().toString());
    }
}
