/*
 * Covers growth records. The first test adds a measurement through three ruler popups and checks
 * the bodylogs row. It then opens the height editor from the data list, saves a larger height, and
 * confirms the list after a pause and resume, then the growth history screen. The second test
 * opens each of the three editors with a zero value, checks the refusal toast and a small drag.
 * The drag helper moves a ruler by a count of 12 px steps, and pick wraps opening a popup,
 * dragging, checking its label and saving.
 */
package com.cyvaza.bbcat.activity.tools;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.bracelet.DataManageActivity;
import com.cyvaza.bbcat.activity.bracelet.FootPrintActivity;
import com.cyvaza.bbcat.widget.HorizontalRulerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrowthTest {

    @Rule
    public Backend backend = new Backend();

    /** Drags a ruler by {@code steps} tenths (one tick is 12 px; dragging left shows more). */
    static void drag(HorizontalRulerView ruler, int steps) {
        long t = SystemClock.uptimeMillis();
        // All three events share time t. The pointer starts at x = 600 and ends steps times 12 px
        // to the left, so 25 steps ends at x = 300.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 600 - steps * 12, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 600 - steps * 12, 10, 0));
    }

    /** Opens a ruler popup of the add screen, drags it and saves. */
    static void pick(AddBabyDataActivity add, int row, int ruler, int label, int steps, String shown) {
        add.findViewById(row).performClick();
        // The row's click opens a popup, read back as the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        drag((HorizontalRulerView) content.findViewById(ruler), steps);
        // The label is checked before saving; for the height, 25 steps must read 72.5.
        assertEquals(shown, ((TextView) content.findViewById(label)).getText().toString());
        // Saving closes the popup, so the next pick's latest popup is the new one.
        content.findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void addMeasurementThenEditItsHeightFromTheDataList() throws Exception {
        Login.as("1");
        ActivityController<PhysicalActivity> report = Robolectric.buildActivity(PhysicalActivity.class).setup();
        report.get().findViewById(R.id.iv_right_add).performClick();
        AddBabyDataActivity add = Robolectric.buildActivity(AddBabyDataActivity.class, Login.next(report.get())).setup().get();
        pick(add, R.id.rl_height, R.id.ruler_height, R.id.tv_height, 25, "72.5");
        pick(add, R.id.rl_weight, R.id.ruler_weight, R.id.tv_weight, 10, "9.0");
        pick(add, R.id.rl_head, R.id.ruler_head, R.id.tv_head, 40, "44.0");
        // The main screen shows the same height with a " cm" suffix.
        assertEquals("72.5 cm", Login.text(add.getWindow().getDecorView(), R.id.tv_height));
        add.findViewById(R.id.btn_commit).performClick();
        // Commit must start PhysicalActivity.
        assertEquals(PhysicalActivity.class.getName(), Login.next(add).getComponent().getClassName());
        // The day is today's date formatted yyyy-M-d without padding, which is how the stored
        // row's day is expected.
        String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
        // The same list is read again after the edit, so the later height check expects the stored
        // row to change in place.
        List<Map<String, Object>> logs = backend.server.store.where("bodylogs", "uid", "1");
        assertEquals(1, logs.size());
        assertEquals(today, logs.get(0).get("day"));
        assertEquals("9.0", logs.get(0).get("weight"));

        // The report's menu opens the data list; its height row opens the height editor.
        report.get().findViewById(R.id.iv_right_muen).performClick();
        ActivityController<DataManageActivity> data = Robolectric.buildActivity(DataManageActivity.class, Login.next(report.get())).setup();
        RecyclerView rows = Login.rows(data.get().findViewById(R.id.baby_data_list), 2);
        assertEquals("72.5", Login.text(Login.row(rows, 0), R.id.tv_height));
        assertEquals("44.0", Login.text(Login.row(rows, 0), R.id.tv_head));
        Login.row(rows, 0).findViewById(R.id.rl_height).performClick();
        ModifyHeightActivity modify = Robolectric.buildActivity(ModifyHeightActivity.class, Login.next(data.get())).setup().get();
        assertEquals("72.5", Login.text(modify.getWindow().getDecorView(), R.id.tv_height));
        // Five steps adds 0.5, so 72.5 becomes 73.0, while the weight stays 9.0.
        drag(modify.findViewById(R.id.ruler_height), 5);
        modify.findViewById(R.id.tv_save).performClick();
        Backend.await(modify::isFinishing);
        assertEquals("73.0", logs.get(0).get("height"));
        assertEquals("9.0", logs.get(0).get("weight"));

        // Pausing and resuming the data list makes it show the edited height, which is awaited
        // instead of asserted at once.
        data.pause().resume();
        Backend.await(() -> "73.0".equals(Login.text(Login.row(Login.rows(data.get().findViewById(R.id.baby_data_list), 2), 0), R.id.tv_height)));

        // The growth history shows the record beside the standard of the child's age.
        final FootPrintActivity history = Robolectric.buildActivity(FootPrintActivity.class).setup().get();
        // A height text ending in cm marks the history as loaded, and only then are the exact
        // values checked.
        Backend.await(() -> Login.text(history.getWindow().getDecorView(), R.id.measure_height).endsWith("cm"));
        assertEquals("宝宝头围测量值：44.0cm", Login.text(history.getWindow().getDecorView(), R.id.measure_head));
        assertEquals("宝宝身高测量值：73.0cm", Login.text(history.getWindow().getDecorView(), R.id.measure_height));
        ViewGroup news = history.findViewById(R.id.ll_news);
        assertEquals("四到六个月添加辅食", Login.text(news.getChildAt(0), R.id.tv_title));
    }

    /** Editing shows the value passed in; saving a zero value is refused with the field's own word. */
    @Test
    public void editorsStartAtTheGivenValueAndNameTheirField() throws Exception {
        Login.as("1");
        Class<?>[] editors = {ModifyHeightActivity.class, ModifyWeightActivity.class, ModifyHeadActivity.class};
        int[] labels = {R.id.tv_height, R.id.tv_weight, R.id.tv_head};
        int[] rulers = {R.id.ruler_height, R.id.ruler_weight, R.id.ruler_head};
        String[] words = {"请填写宝宝身高！", "请填写宝宝体重！", "请填写宝宝头围！"};
        for (int i = 0; i < editors.length; i++) {
            // Extra 0 carries the starting value and extra 1 a date.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), editors[i]).putExtra("0", "0.0").putExtra("1", "2026-3-8");
            android.app.Activity editor = Robolectric.buildActivity((Class<? extends android.app.Activity>) editors[i], intent).setup().get();
            assertEquals("0.0", Login.text(editor.getWindow().getDecorView(), labels[i]));
            editor.findViewById(R.id.tv_save).performClick();
            // Saving at 0.0 must be refused with a toast naming the field.
            assertEquals(words[i], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // Three steps from 0.0 must read 0.3.
            drag(editor.findViewById(rulers[i]), 3);
            assertEquals("0.3", Login.text(editor.getWindow().getDecorView(), labels[i]));
        }
    }
}
