/*
 * Tests the screen for asking a doctor about a heart record. Static helpers seed a paid order and
 * a record in the Backend store. The first test picks the record through TestHistoryActivity,
 * chooses a hospital and a doctor from popup lists, and submits. It then checks the stored
 * question and the order's remaining count. The second test switches hospitals before the doctors
 * load and checks that the doctor list follows the new hospital. layout and record are also used
 * by other tests in the package.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.taixinyi.bean.HeartHistoryVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AskDoctorActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Inserts a paid order for user 1 whose left_times is the given string. The first test seeds
     * "2" and expects "1" after one question.
     */
    static void paidOrder(Backend backend, String times) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("uid", "1");
        order.put("name", "十次套餐");
        order.put("price", "79.00");
        order.put("left_times", times);
        order.put("ordstatus", "1");
        order.put("create_time", "2026-12-01 09:00");
        backend.server.store.insert("txy_orders", order);
    }

    /**
     * The chart string is nested under a "data" map inside the record. The first test reads the
     * same nesting back from the stored question.
     */
    static void record(Backend backend, String chart, String avg) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", chart);
        data.put("avg", avg);
        data.put("duration", "600");
        data.put("time", "1765000000");
        data.put("code", "1001");
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("uid", "1");
        record.put("create_time", "2026-12-10 08:30");
        record.put("data", data);
        backend.server.store.insert("txy_records", record);
    }

    /**
     * Exact specs of 1080 by 1920 give the list a real size, so its rows get bound and
     * findViewHolderForAdapterPosition can return them.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Clicks an entry of the newest popup's ListView with a null view, using the position as the
     * id too.
     */
    private static void pick(int position) {
        ListView list = (ListView) latestPopup().getContentView();
        list.performItemClick(null, position, position);
    }

    @Test
    public void asksTheChosenDoctorAboutThePickedRecord() throws Exception {
        Monitor.login(backend, "1001", "1");
        paidOrder(backend, "2");
        record(backend, "140,141,145", "142");
        // The screen is started with an empty HeartHistoryVo under "0" and the int 2 under "1".
        Intent start = new Intent().putExtra("0", new HeartHistoryVo()).putExtra("1", 2);
        final AskDoctorActivity ask = Robolectric.buildActivity(AskDoctorActivity.class, start).setup().get();

        ask.findViewById(R.id.select_chart).performClick();
        ShadowActivity.IntentForResult pickRecord = shadowOf(ask).getNextStartedActivityForResult();
        final TestHistoryActivity history = Robolectric.buildActivity(TestHistoryActivity.class, pickRecord.intent).setup().get();
        final RecyclerView list = history.findViewById(R.id.test_history_recycle_view);
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_box).performClick();
        history.findViewById(R.id.title_bar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        // The history screen was built on its own, so its result is handed to the ask screen by
        // hand with receiveResult.
        shadowOf(ask).receiveResult(pickRecord.intent, Activity.RESULT_OK, shadowOf(history).getResultIntent());

        // The click is inside the condition so the popup is reopened until the hospital list has
        // loaded both entries.
        Backend.await(() -> {
            ask.findViewById(R.id.hospital_layout).performClick();
            return ((ListView) latestPopup().getContentView()).getCount() == 2;
        });
        final PopupWindow hospitals = latestPopup();
        pick(1);
        // The doctor popup is told apart from the hospital popup by identity, since both come from
        // latestPopup.
        Backend.await(() -> {
            ask.findViewById(R.id.doctor_layout).performClick();
            return latestPopup() != hospitals;
        });
        pick(0);
        ((EditText) ask.findViewById(R.id.age_txt)).setText("28");
        ((EditText) ask.findViewById(R.id.week_txt)).setText("32");
        ((EditText) ask.findViewById(R.id.day_txt)).setText("3");
        ((EditText) ask.findViewById(R.id.question_edt)).setText("胎心正常吗");
        ask.findViewById(R.id.commit_question_btn).performClick();
        Backend.await(() -> "问题已提交".equals(ShadowToast.getTextOfLatestToast()));

        List<Map<String, Object>> asked = backend.server.store.where("txy_questions", "description", "胎心正常吗");
        assertEquals(1, asked.size());
        // Doctor 21 is the first doctor offered for the second hospital.
        assertEquals("21", asked.get(0).get("doctor_id"));
        assertEquals("140,141,145", ((Map<?, ?>) asked.get(0).get("data")).get("data"));
        // Asking used one of the two seeded consultations, leaving "1".
        assertEquals("1", backend.server.store.where("txy_orders", "uid", "1").get(0).get("left_times"));
    }

    /** Changing the hospital drops the first hospital's doctors; the list offers only the new one's. */
    @Test
    public void anotherHospitalOffersOnlyItsOwnDoctors() throws Exception {
        Monitor.login(backend, "1001", "1");
        Intent start = new Intent().putExtra("0", new HeartHistoryVo()).putExtra("1", 2);
        final AskDoctorActivity ask = Robolectric.buildActivity(AskDoctorActivity.class, start).setup().get();
        Backend.await(() -> {
            ask.findViewById(R.id.hospital_layout).performClick();
            return ((ListView) latestPopup().getContentView()).getCount() == 2;
        });
        // The hospital popup is kept so a later popup can be recognised as the doctor list.
        final PopupWindow first = latestPopup();
        pick(0);
        Backend.await(() -> {
            ask.findViewById(R.id.doctor_layout).performClick();
            return latestPopup() != first;
        });
        // The first hospital offers two doctors.
        assertEquals(2, ((ListView) latestPopup().getContentView()).getCount());

        // The second hospital is picked and the doctor row tapped before its doctors have come.
        ask.findViewById(R.id.hospital_layout).performClick();
        final PopupWindow hospitals = latestPopup();
        pick(1);
        // Clearing the toasts makes sure the assertion below sees only the toast from this tap.
        ShadowToast.reset();
        ask.findViewById(R.id.doctor_layout).performClick();
        // No new popup opened, because the second hospital's doctors have not arrived yet.
        assertEquals(hospitals, latestPopup());
        assertEquals("当前医院还未有医生，请选择医院！", ShadowToast.getTextOfLatestToast());

        Backend.await(() -> {
            ask.findViewById(R.id.doctor_layout).performClick();
            return latestPopup() != hospitals;
        });
        ListView doctors = (ListView) latestPopup().getContentView();
        // Only one doctor remains, so the first hospital's two are gone.
        assertEquals(1, doctors.getCount());
    }
}
