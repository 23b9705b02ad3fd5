/*
 * Renting a monitor through a hospital. The test first checks that choosing a plan without a
 * hospital is refused. It then picks the second hospital on HospitalPackageActivity and feeds its
 * result back. Finally it confirms the fifteen-day plan and checks that the monitor screen starts
 * and that one rental row was stored.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HospitalRentActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void choosesAHospitalAndAPlanThenTheMonitorOpens() throws Exception {
        Monitor.login(backend, "3003", "3");
        final HospitalRentActivity rent = Robolectric.buildActivity(HospitalRentActivity.class).setup().get();
        final TextView footer = rent.findViewById(R.id.textView_footer);
        // A non-empty footer text is taken as the sign that the screen's data has loaded.
        Backend.await(() -> footer.getText().length() > 0);
        rent.findViewById(R.id.rl_sevenDays).performClick();
        assertEquals("请选择租赁医院", ShadowToast.getTextOfLatestToast());

        rent.findViewById(R.id.rl_selectHospital).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(rent).getNextStartedActivityForResult();
        // Clearing the queue leaves only activities started later for the getNextStartedActivity
        // loop below.
        shadowOf(rent).clearNextStartedActivities();
        final HospitalPackageActivity hospitals = Robolectric.buildActivity(HospitalPackageActivity.class, choose.intent).setup().get();
        final RecyclerView list = hospitals.findViewById(R.id.hospital_recycle);
        Backend.await(() -> list.getAdapter().getItemCount() == 4);
        AskDoctorActivityTest.layout(list);
        // Row 1 is the hospital whose id is later expected as "2".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.hospital_package_layout).performClick();
        Backend.await(() -> shadowOf(hospitals).getResultIntent() != null);
        // The chooser was built on its own, so its result intent is passed back by hand.
        shadowOf(rent).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(hospitals).getResultIntent());
        assertEquals("北京儿童医院", ((TextView) rent.findViewById(R.id.TextView_RentHospital)).getText().toString());

        rent.findViewById(R.id.rl_fifteenDays).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The button with id btn_off is the one pressed to go ahead with the rental.
        confirm.findViewById(R.id.btn_off).performClick();
        final Intent[] next = new Intent[1];
        // The assignment keeps the intent that getNextStartedActivity removes from the queue.
        Backend.await(() -> (next[0] = shadowOf(rent).getNextStartedActivity()) != null);
        assertEquals(taixinyiActivity.class.getName(), next[0].getComponent().getClassName());
        List<Map<String, Object>> rentals = backend.server.store.where("txy_rentals", "code", "3003");
        assertEquals(1, rentals.size());
        assertEquals("15", rentals.get(0).get("days"));
        assertEquals("2", rentals.get(0).get("hospital_id"));
    }
}
