package com.cyvaza.bbcat.activity.tools;

import android.app.Activity;
import android.content.Intent;

import com.cyvaza.bbcat.Backend;
import com.obdatia.networkapp.utils.SpUtil;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a logged-in session as the login screen leaves it, and the next started screen. */
public class Login {

    public static void as(String uid) {
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        sp.setValue("bbcat_uid", uid);
        sp.setValue("bbcat_token", "t" + uid);
    }

    public static Intent next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
