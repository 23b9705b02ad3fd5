package com.cyvaza.bbcat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cyvaza.bbcat.activity.loginandregister.FirstInstallActivity;
import com.cyvaza.bbcat.activity.loginandregister.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Intent waitForNextActivity(Activity from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void launcherShowsGuideOnFirstRunThenMainWithFourTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof BbcatApp);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = waitForNextActivity(welcome);
        assertEquals(FirstInstallActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(context.getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE).getBoolean("firstinstall", true));

        // The second start goes straight to the main screen.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        next = waitForNextActivity(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView tab1 = main.findViewById(R.id.tv_tab1);
        TextView tab4 = main.findViewById(R.id.tv_tab4);
        assertTrue(tab1.isSelected());
        tab4.performClick();
        assertTrue(tab4.isSelected());
        assertFalse(tab1.isSelected());
    }
}
