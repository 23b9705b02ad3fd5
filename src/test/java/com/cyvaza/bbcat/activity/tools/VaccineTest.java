/*
 * Exercises the vaccine schedule list and its detail screen for a logged-in user. open() clicks a
 * list row and builds the detail screen from the intent that the click started. plan() picks a
 * date through the detail's date dialog. The list shows the picked dates only after it is paused
 * and resumed. A date far ahead stays a plan; the other date counts as given, and its detail
 * changes its label and hides the arrow.
 */
package com.cyvaza.bbcat.activity.tools;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VaccineTest {

    @Rule
    public Backend backend = new Backend();

    static VaccineDetailActivity open(ListView rows, int position) throws Exception {
        // getView builds a fresh row view for the click, so the click works without laying the
        // list out.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        // The list's context is the list activity, whose next started intent is the detail
        // request.
        Intent detail = Login.next((android.app.Activity) rows.getContext());
        final VaccineDetailActivity screen = Robolectric.buildActivity(VaccineDetailActivity.class, detail).setup().get();
        // The detail fills its title asynchronously, so an empty title means its data has not
        // arrived yet.
        Backend.await(() -> Login.text(screen.getWindow().getDecorView(), R.id.tv_title).length() > 0);
        return screen;
    }

    static void plan(VaccineDetailActivity screen, int year, int month, int day) throws Exception {
        screen.findViewById(R.id.ll_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in DatePickerDialog: month 0 shows as month 1 in the detail,
        // and month 5 as month 6.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The schedule from the birthday (2026-3-8); a planned day is kept, a past one counts as given. */
    @Test
    public void scheduleDetailsAndPlannedDates() throws Exception {
        Login.as("1");
        ActivityController<VaccineActivity> list = Robolectric.buildActivity(VaccineActivity.class).setup();
        final ListView rows = list.get().findViewById(R.id.vaccine_list);
        // Four rows means the schedule has been loaded.
        Backend.await(() -> rows.getAdapter().getCount() == 4);
        assertEquals("2026-5-8", Login.text(rows.getAdapter().getView(2, null, rows), R.id.tv_date));

        final VaccineDetailActivity polio = open(rows, 2);
        View page = polio.getWindow().getDecorView();
        assertEquals("脊灰疫苗", Login.text(page, R.id.tv_title));
        assertEquals("口服", Login.text(page, R.id.tv_route));
        assertEquals("计划接种时间：", Login.text(page, R.id.tv_vadate));
        assertEquals("2026-5-8", Login.text(page, R.id.tv_date));
        plan(polio, 2099, 0, 15);
        Backend.await(() -> Login.text(polio.getWindow().getDecorView(), R.id.tv_date).equals("2099年1月15日"));
        assertEquals("计划接种时间：", Login.text(page, R.id.tv_vadate));

        final VaccineDetailActivity pneumonia = open(rows, 3);
        plan(pneumonia, 2026, 5, 1);
        Backend.await(() -> Login.text(pneumonia.getWindow().getDecorView(), R.id.tv_date).equals("2026年6月1日"));

        // The list picks up the dates planned in the details only after this pause and resume, so
        // the waits below depend on it.
        list.pause().resume();
        Backend.await(() -> Login.text(rows.getAdapter().getView(2, null, rows), R.id.tv_date).equals("2099-1-15"));
        assertEquals("2026-6-1 已接种", Login.text(rows.getAdapter().getView(3, null, rows), R.id.tv_date));
        VaccineDetailActivity given = open(rows, 3);
        assertEquals("接种时间：", Login.text(given.getWindow().getDecorView(), R.id.tv_vadate));
        // The given vaccine's detail hides iv_into, which a planned one shows.
        assertEquals(View.GONE, given.findViewById(R.id.iv_into).getVisibility());
    }
}
