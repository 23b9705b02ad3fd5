package com.cyvaza.bbcat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.activity.loginandregister.FirstInstallActivity;
import com.cyvaza.bbcat.activity.loginandregister.WelcomeActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.api.AdvertisementDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public Backend backend = new Backend();

    static Intent nextActivity(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launcherShowsGuideThenTheStoredAdThenMainWithFourTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof BbcatApp);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = nextActivity(welcome);
        assertEquals(FirstInstallActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(context.getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE).getBoolean("firstinstall", true));

        // The first start fetched the ad, which the second start shows before the main screen.
        Backend.await(() -> !AdvertisementDao.getAdDataList().isEmpty());
        final Activity again = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Backend.await(() -> again.findViewById(R.id.iv_ad_image).getVisibility() == View.VISIBLE);
        next = nextActivity(again);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView tab1 = main.findViewById(R.id.tv_tab1);
        TextView tab4 = main.findViewById(R.id.tv_tab4);
        assertTrue(tab1.isSelected());
        tab4.performClick();
        assertTrue(tab4.isSelected());
        assertFalse(tab1.isSelected());
    }

    @Test
    public void backDuringTheSplashOpensNoScreenLater() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        org.robolectric.android.controller.ActivityController<WelcomeActivity> controller =
                Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        WelcomeActivity welcome = controller.get();
        welcome.onBackPressed();
        controller.pause().stop().destroy();
        // The splash waits five seconds before it moves on.
        Thread.sleep(6000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(context.getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE).getBoolean("firstinstall", true));
    }

    @Test
    public void aPushStartOpensItsNewsItemOverTheMainScreen() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("push", true).putExtra("0", "16");
        Intent next = nextActivity(Robolectric.buildActivity(WelcomeActivity.class, push).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("16", item.getSerializableExtra("0"));
        assertTrue(((TextView) main.findViewById(R.id.tv_tab1)).isSelected());
    }
}
