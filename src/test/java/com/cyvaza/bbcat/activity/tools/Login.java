/*
 * Helpers shared by the screen tests. One writes a session into the "sp_bbcat" preferences and
 * sets the matching user on the application; the rest wait for a list or a started screen and read
 * views from it. The list helpers lay the list out on a fixed 1080-pixel-wide frame, because view
 * holders exist only for rows that have been laid out.
 */
package com.cyvaza.bbcat.activity.tools;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.bean.LoginBean;
import com.obdatia.networkapp.utils.GsonTools;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obdatia.networkapp.utils.SpUtil;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a logged-in session (a mother whose baby is born) as the login screen leaves it, and the next started screen. */
public class Login {

    /**
     * The token is "t" plus the uid in both the preferences and the user object, so the two agree.
     */
    public static void as(String uid) {
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        sp.setValue("bbcat_uid", uid);
        sp.setValue("bbcat_token", "t" + uid);
        ((BbcatApp) RuntimeEnvironment.getApplication()).setmUser(GsonTools.getVo(
                "{\"uid\":\"" + uid + "\",\"token\":\"t" + uid + "\",\"userInfo\":{\"baby_status\":\"3\"}}", LoginBean.class));
    }

    /** The rows of a refreshable list once it holds at least {@code count}, laid out. */
    public static RecyclerView rows(UltimateRecyclerView list, final int count) throws Exception {
        final RecyclerView rows = list.mRecyclerView;
        Backend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count);
        // An exact height of 20000 pixels lays out far more rows than a screen would, so a holder
        // exists for each row a test asks about.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows;
    }

    public static View row(RecyclerView rows, int position) {
        // Only a laid-out row has a holder; for any other position this is null and the field
        // access throws.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the shadow's queue, so the array keeps the
        // one the condition saw.
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
