/*
 * Drives the community message screen against the test backend. It seeds three circle_messages
 * rows for user c1, opens one message by tapping its row, and then selects two rows and deletes
 * them. message writes rows straight into the backend store. bound builds a detached row view to
 * read what the adapter shows at a position. tap lays the list out and sends a real down/up touch
 * pair, so the row's own touch handling runs. Each check reads both the screen and the store, so
 * every step must reach the backend before the next one reads it.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyCommunityMessageActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Every seeded row is addressed to c1 and starts unread ("0"). remark is built from the type,
     * so type "1" gives "type 1", which the final assertion reads back off the only row left.
     */
    private void message(String type, String newsId, String commentId, String from) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("to_uid", "c1");
        m.put("type", type);
        m.put("news_id", newsId);
        m.put("p_comment_id", commentId);
        m.put("action_uid", from);
        m.put("is_read", "0");
        m.put("create_time", "2026-12-03 08:00");
        m.put("remark", "type " + type);
        backend.server.store.insert("circle_messages", m);
    }

    private static View bound(RecyclerView list, int position) {
        // Creates a fresh holder with view type 0 instead of looking up an attached one, so it
        // works for positions that are not laid out. It fits only an adapter whose rows use type
        // 0.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        return row.itemView;
    }

    private static void tap(RecyclerView list, int position) {
        // The list has to be measured and laid out at a fixed 1080x1600 first, or
        // findViewByPosition has no row view to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at x 200 and at the row's vertical middle. For example, a row with top
        // 120 and height 80 is touched at y 160.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, y, 0));
        // The row's settle animation ends on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        list.computeScroll();
        list.computeScroll();
    }

    @Test
    public void openingAMessageMarksItReadAndSelectedMessagesAreDeleted() throws Exception {
        Session.login(backend, "c1");
        message("1", "p1", "", "c2");
        message("2", "p1", "k1", "c3");
        message("5", "", "", "c2");
        ActivityController<MyCommunityMessageActivity> controller = Robolectric.buildActivity(MyCommunityMessageActivity.class).setup();
        MyCommunityMessageActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.item_remove_recycleview);
        Backend.await(() -> list.getAdapter().getItemCount() == 3);

        // Row 1 is the message that leads to comment k1, the type "2" row, so the started intent
        // must carry k1 as "id".
        tap(list, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityCommentDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("k1", opened.getStringExtra("id"));
        // The activity is cycled back to resumed, as a return from the detail screen would do.
        // Only the opened message may turn read; the type "1" row stays "0".
        controller.pause().stop().restart().start().resume();
        Backend.await(() -> bound(list, 1).findViewById(R.id.red_point).getVisibility() == View.GONE);
        assertEquals("1", backend.server.store.first("circle_messages", "type", "2").get("is_read"));
        assertEquals("0", backend.server.store.first("circle_messages", "type", "1").get("is_read"));

        // tv_right is clicked before the taps so that they select rows for deletion instead of
        // opening them. The two selected rows are the ones other than the type "1" message, as the
        // leftover row and the store confirm.
        activity.findViewById(R.id.tv_right).performClick();
        tap(list, 0);
        tap(list, 1);
        activity.findViewById(R.id.delete_btn).performClick();
        // The store is checked as well as the adapter, so the deletion is known to have reached
        // the backend and not only the screen.
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        List<Map<String, Object>> left = backend.server.store.table("circle_messages");
        assertEquals(1, left.size());
        assertEquals("1", left.get(0).get("type"));
        assertEquals("type 1", ((TextView) bound(list, 0).findViewById(R.id.message_content)).getText().toString());
    }
}
