/*
 * Tests the records area. The first test checks the three counts, plays a doctor's voice reply on
 * the consulting screen and opens the record history. The second test checks that orders are
 * listed newest first, each showing its state. Rows are seeded through AskDoctorActivityTest's
 * helpers and the Backend store, and each list is laid out before its rows are read.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRecordActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Trims the text because the counts are compared as bare numbers.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void countsThenConsultationsWithTheDoctorsVoiceReplyAndTheRecords() throws Exception {
        Monitor.login(backend, "1001", "1");
        AskDoctorActivityTest.record(backend, "140,141,145", "142");
        AskDoctorActivityTest.record(backend, "150,152", "151");
        final MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class).setup().get();
        // The two seeded records set the first count. The other two counts come from the server's
        // own data.
        Backend.await(() -> text(records, R.id.jl_record).equals("2"));
        assertEquals("1", text(records, R.id.zx_record));
        assertEquals("0", text(records, R.id.ask_num));

        records.findViewById(R.id.zx_layout).performClick();
        Intent consulting = shadowOf(records).getNextStartedActivity();
        assertEquals(MyConsultingActivity.class.getName(), consulting.getComponent().getClassName());
        String url = System.getProperty("bbcat.server") + "/static/audio/reply1.mp3";
        // The media info must be registered for this exact URL before the screen is built. Its
        // 32000 ms length is shown as "32".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(32000, 0));
        MyConsultingActivity questions = Robolectric.buildActivity(MyConsultingActivity.class, consulting).setup().get();
        final RecyclerView list = questions.findViewById(R.id.consulting_recycle_view);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        AskDoctorActivityTest.layout(list);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("32", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());
        row.findViewById(R.id.bubble).performClick();
        // One second of idling lets the player start, so the tip switches to its pause text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("点击暂停", ((TextView) row.findViewById(R.id.play_tip_txt)).getText().toString());

        records.findViewById(R.id.jilv_layout).performClick();
        TestHistoryActivity history = Robolectric.buildActivity(TestHistoryActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        final RecyclerView recordList = history.findViewById(R.id.test_history_recycle_view);
        Backend.await(() -> recordList.getAdapter().getItemCount() == 2);
        AskDoctorActivityTest.layout(recordList);
        // Row 0 shows avg 151, which belongs to the record seeded second, so the newest record is
        // listed first.
        assertEquals("151", ((TextView) recordList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mean_heart)).getText().toString());
    }

    @Test
    public void ordersListNewestFirstWithTheirState() throws Exception {
        Monitor.login(backend, "2002", "2");
        AskDoctorActivityTest.paidOrder(backend, "4");
        // A copy is made so the stored first order is left unchanged. Its id is removed so the
        // copy is not inserted under that same id.
        java.util.Map<String, Object> unpaid = new java.util.LinkedHashMap<>(backend.server.store.where("txy_orders", "uid", "1").get(0));
        unpaid.remove("id");
        unpaid.put("name", "单次咨询");
        unpaid.put("ordstatus", "0");
        backend.server.store.insert("txy_orders", unpaid);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        final RecyclerView list = orders.findViewById(R.id.order_recycle);
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        AskDoctorActivityTest.layout(list);
        android.view.View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("单次咨询", ((TextView) first.findViewById(R.id.order_name)).getText().toString());
        // The unpaid order is the newer one, so it comes first, and its remaining-uses layout is
        // hidden.
        assertEquals(android.view.View.INVISIBLE, first.findViewById(R.id.package_times_layout).getVisibility());
        android.view.View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("4", ((TextView) second.findViewById(R.id.package_times)).getText().toString());
    }
}
