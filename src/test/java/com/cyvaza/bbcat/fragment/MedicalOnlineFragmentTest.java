/*
 * Walks from the main screen's second tab to the hospital list. It checks one hospital row, opens
 * a hospital's detail screen and checks its doctors, all against the Backend rule's server. The
 * controller is kept so the main screen can be destroyed at the end.
 */
package com.cyvaza.bbcat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.HospitalDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicalOnlineFragmentTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Casts the view found by id to TextView, so an id missing under root fails with a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void hospitalPageListsHospitalsAndOpensOneWithItsDoctors() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        main.findViewById(R.id.tv_tab2).performClick();
        // The hospital button exists only once the tab's content has been inflated, so the click
        // waits for it.
        Backend.await(() -> main.findViewById(R.id.tv_yiyuan) != null);
        main.findViewById(R.id.tv_yiyuan).performClick();
        // All three parts must hold. The list exists, it reports four items, and row 1 is bound,
        // since the assertions that follow read row 1. Position 3 is later read as the load-more
        // footer, so the count of four includes it.
        Backend.await(() -> main.findViewById(R.id.rv_hospital) != null
                && ((RecyclerView) main.findViewById(R.id.rv_hospital)).getAdapter().getItemCount() == 4
                && ((RecyclerView) main.findViewById(R.id.rv_hospital)).findViewHolderForAdapterPosition(1) != null);
        final RecyclerView hospitals = main.findViewById(R.id.rv_hospital);
        View second = hospitals.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("第一人民医院", text(second, R.id.tv_hospital_name));
        assertEquals("解放路88号", text(second, R.id.tv_address));
        // A delta of 0 demands an exact rating of 4.
        assertEquals(4f, ((RatingBar) second.findViewById(R.id.ratingBar)).getRating(), 0f);
        // Row 0, not the row just checked, is tapped. So the detail screen loads hospital id 1,
        // and its name differs from row 1's.
        hospitals.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HospitalDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("0"));
        // Scrolling binds position 3, the footer, whose hint text shows that loading has finished.
        hospitals.scrollToPosition(3);
        Backend.await(() -> hospitals.findViewHolderForAdapterPosition(3) != null);
        assertEquals("已全部加载", text(hospitals.findViewHolderForAdapterPosition(3).itemView, R.id.pull_to_load_footer_hint_textview));

        // The detail screen is built from the captured intent, so it receives the hospital id
        // under extra "0".
        final Activity detail = Robolectric.buildActivity(HospitalDetailActivity.class, next).setup().get();
        final RecyclerView doctors = detail.findViewById(R.id.rv_doctor);
        // Row 1 is read below, so the wait covers both the adapter being set and that row being
        // bound.
        Backend.await(() -> doctors.getAdapter() != null && doctors.findViewHolderForAdapterPosition(1) != null);
        assertEquals("市妇幼保健院", text(detail.getWindow().getDecorView(), R.id.tv_hospital_name));
        assertEquals(2, doctors.getAdapter().getItemCount());
        View doctor = doctors.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("赵芳", text(doctor, R.id.tv_name));
        assertEquals("新生儿科", text(doctor, R.id.tv_subject));
        assertEquals("副主任医师", text(doctor, R.id.tv_job));
        // Close the main screen: its service tab leaves EventBus.
        controller.destroy();
    }
}
