/*
 * Robolectric tests that drive MainActivity's home tab and the MineActivity personal centre
 * against the fake server store of the Backend rule. Each test seeds that store or the sp_bbcat
 * preferences, builds an activity through setup(), hands a condition on its views to
 * Backend.await, and then asserts texts, visibility and the intents that clicks start. Every test
 * that calls login does so before buildActivity, so the session is in place when the activity is
 * created. Started intents are read with shadowOf(...).getNextStartedActivity(), which hands out
 * one intent per call, so each click is checked straight after it is made.
 */
package com.cyvaza.bbcat.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.DeviceDetect;
import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.BluetoothBle.BlueSettingsActivity;
import com.cyvaza.bbcat.activity.DocSearchActivity;
import com.cyvaza.bbcat.activity.NewADD.RetroactionActivity;
import com.cyvaza.bbcat.activity.bracelet.FootPrintActivity;
import com.cyvaza.bbcat.activity.camera.YingShiCameraActivity;
import com.cyvaza.bbcat.activity.community.MyCommunityMessageActivity;
import com.cyvaza.bbcat.activity.food.FoodCategoryActivity;
import com.cyvaza.bbcat.activity.live.LiveNoticActivity;
import com.cyvaza.bbcat.activity.loginandregister.AboutBuBuMaoActivity;
import com.cyvaza.bbcat.activity.loginandregister.AppProtocolActivity;
import com.cyvaza.bbcat.activity.loginandregister.CustomerServiceAssistantActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.activity.loginandregister.MineActivity;
import com.cyvaza.bbcat.activity.loginandregister.MyFollowActivity;
import com.cyvaza.bbcat.activity.loginandregister.MyMessageActivity;
import com.cyvaza.bbcat.activity.loginandregister.PersonInfosActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.BluetoothListActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.activity.photo.MyPhotoActivity;
import com.cyvaza.bbcat.activity.tools.EditActivity;
import com.cyvaza.bbcat.bean.LoginBean;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.ui.taixinyiActivity;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    /**
     * A JUnit rule, so the fake server is set up around each test; tests reach its data through
     * backend.server.store.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Casts the view with this id to TextView, so it throws ClassCastException if the id names
     * another kind of view, and NullPointerException if no such view is in the layout.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The state a login leaves: a session on the server, its keys in sp_bbcat, the user kept. */
    static void login(Backend backend, String uid) {
        // The user must already exist in the store's users collection. The server-side token and
        // the one saved under bbcat_token are both "t-" + uid, so for uid 1 both read t-1.
        Map<String, Object> user = backend.server.store.find("users", uid);
        user.put("token", "t-" + uid);
        Context context = RuntimeEnvironment.getApplication();
        new SpUtil(context, "sp_bbcat").setValue("bbcat_uid", uid);
        new SpUtil(context, "sp_bbcat").setValue("bbcat_token", "t-" + uid);
        // The kept user is parsed from JSON built by concatenation: for uid 1 it holds uid 1, plus
        // a userInfo with that user's birthday and baby_status copied from the store.
        BbcatApp.getInstance().setmUser(GsonTools.getVo("{\"uid\":\"" + uid + "\",\"userInfo\":{\"birthday\":\""
                + user.get("birthday") + "\",\"baby_status\":\"" + user.get("baby_status") + "\"}}", LoginBean.class));
    }

    @Test
    public void homeTabShowsTheGridArticlesQuestionsAndTickerAndOpensThem() throws Exception {
        // Built without login, so the header shows the logged-out name checked below.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout articles = main.findViewById(R.id.home_zs_layout);
        final RecyclerView grid = main.findViewById(R.id.recycler_display);
        // Asserting before three article rows and the grid's adapter are both present would race
        // their loading, so the test goes on only once Backend.await accepts this condition.
        Backend.await(() -> articles.getChildCount() == 3 && grid.getAdapter() != null);
        assertEquals("未登录", text(main, R.id.name_txt));
        // The default tools and, last, the tool library.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("宝宝三个月了，晚上总是哭闹不睡觉，是怎么回事？", text(main, R.id.question_des1));
        LinearLayout ticker = main.findViewById(R.id.ll_contribution_news_content);
        assertEquals("• 孕晚期睡不好怎么办", ((TextView) ticker.getChildAt(0)).getText().toString());

        // The first article row must send id 16 as the string extra "0" of the NewsDetailActivity
        // intent.
        articles.getChildAt(0).findViewById(R.id.zs_layout).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("16", article.getSerializableExtra("0"));

        // A RecyclerView binds no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        // Position 4 is the fifth and last tile, the tool library, and it must open EditActivity.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Tapping the ticker's first line switches the main screen to its fourth tab, seen as
        // tv_tab4 being selected.
        ticker.getChildAt(0).performClick();
        assertEquals(true, main.findViewById(R.id.tv_tab4).isSelected());
    }

    @Test
    public void headerShowsTheBabyByItsStatus() throws Exception {
        // The first two vaccines given: the banner names the third.
        for (String vaccine : new String[]{"1", "2"}) {
            // Each plan row links user 1 to a vaccine id with a date; ids 1 and 2 are the two
            // already given.
            Map<String, Object> plan = new java.util.HashMap<>();
            plan.put("uid", "1");
            plan.put("vid", vaccine);
            plan.put("time", "2026-3-9");
            backend.server.store.insert("vacplans", plan);
        }
        // The plans are seeded before the activity is built, so they are in the store from its
        // first load.
        login(backend, "1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> "小猫妈妈".equals(text(main, R.id.name_txt)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_layout).getVisibility());
        // Age, date and height label are checked against user 1 as stored; login copied that
        // user's birthday and baby_status into the kept user.
        assertEquals("9个月", text(main, R.id.age_txt));
        assertEquals("2026-03-08", text(main, R.id.date_txt));
        assertEquals("女宝身长", text(main, R.id.height_name));
        assertEquals("疫苗提醒：脊灰疫苗（2月龄）", text(main, R.id.vac_txt));

        // A pregnant user due in 250 days: the weeks and days of her pregnancy (day 30 of 280).
        backend.server.store.find("users", "2").put("birthday", java.time.LocalDate.now().plusDays(250).toString());
        // Logging in as user 2 replaces user 1's keys in sp_bbcat and the kept user.
        login(backend, "2");
        final MainActivity pregnant = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 30 days split as 4 × 7 + 2, which gives the 4 weeks and 2 days in the expected text.
        Backend.await(() -> "怀孕中[4周2天]".equals(text(pregnant, R.id.state_txt)));
        assertEquals(View.VISIBLE, pregnant.findViewById(R.id.state_layout).getVisibility());
        // The day count is also saved in sp_bbcat as an int under baby_gestation.
        assertEquals(30, new SpUtil(pregnant, "sp_bbcat").getIntegerValue("baby_gestation"));
    }

    @Test
    public void withoutNetworkTheReloadButtonShowsAndReloadsOnceItIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is kept before it is cleared, so the same object can be put back
        // later; a null active network is the offline case.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked right after setup with no await, so the offline panel must replace the home
        // layout during setup itself.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_network).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_layout).getVisibility());

        // The network is restored before reload is pressed, so the reload runs with a connection.
        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.btn_reload).performClick();
        // The offline panel hides at once on the click, while the articles arrive later and are
        // awaited.
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_network).getVisibility());
        final LinearLayout articles = main.findViewById(R.id.home_zs_layout);
        Backend.await(() -> articles.getChildCount() == 3);
    }

    @Test
    public void homeShortcutsOpenThePhotosCamerasDopplerAndPersonalInfo() throws Exception {
        login(backend, "1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> "小猫妈妈".equals(text(main, R.id.name_txt)));
        // The monitor button opens the rented doppler's finder (its flag starts true).
        int[] buttons = {R.id.home_photo_btn, R.id.camera_btn, R.id.taixinyi_btn, R.id.change_state_btn};
        Class<?>[] opened = {MyPhotoActivity.class, YingShiCameraActivity.class, BluetoothListActivity.class,
                PersonInfosActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void avatarOpensThePersonalCentreWhoseRowsOpenTheirScreens() throws Exception {
        login(backend, "1");
        // The stored phone number is what the DeviceDetect row must pass as its phone extra.
        new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat").setValue("bbcat_phone", "13800000001");
        // A last known GPS fix at latitude 31.2 and longitude 121.5, stamped with the current
        // time; the DocSearch row must pass these two values as Double extras "0" and "1".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> "小猫妈妈".equals(text(main, R.id.name_txt)));
        main.findViewById(R.id.pc_head).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), opened.getComponent().getClassName());
        // The personal centre is built from the very intent the avatar started, so any extras on
        // it reach the screen.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, opened).setup().get();
        // Running the main looper's pending tasks lets work posted during setup finish before the
        // title and list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("个人中心", ((TextView) mine.findViewById(R.id.title_bar_title)).getText().toString());

        ListView rows = mine.findViewById(R.id.mine_list);
        Class<?>[] screens = {MyFollowActivity.class, MyMessageActivity.class, MyCommunityMessageActivity.class,
                DocSearchActivity.class, LiveNoticActivity.class, FoodCategoryActivity.class, FootPrintActivity.class,
                DeviceDetect.class, taixinyiActivity.class, BlueSettingsActivity.class, RetroactionActivity.class,
                AboutBuBuMaoActivity.class, AppProtocolActivity.class, CustomerServiceAssistantActivity.class};
        // Fourteen screen rows plus the final log-out row make 15 rows in all.
        assertEquals(screens.length + 1, rows.getCount());
        for (int i = 0; i < screens.length; i++) {
            // Clicks row i with a null view and id i; the intent is read straight away, so row i
            // must start screens[i].
            rows.performItemClick(null, i, i);
            opened = shadowOf(mine).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (screens[i] == DocSearchActivity.class) {
                assertEquals(31.2, (Double) opened.getSerializableExtra("0"), 1e-9);
                assertEquals(121.5, (Double) opened.getSerializableExtra("1"), 1e-9);
            } else if (screens[i] == DeviceDetect.class) {
                assertEquals("13800000001", opened.getStringExtra("phone"));
            }
        }
        assertEquals("退出登录", rows.getAdapter().getItem(screens.length));
    }

    @Test
    public void logOutFromThePersonalCentreLeavesTheHeaderLoggedOut() throws Exception {
        login(backend, "1");
        // The controller is kept so that this same MainActivity can be paused and resumed after
        // logout.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        Backend.await(() -> "小猫妈妈".equals(text(main, R.id.name_txt)));
        // This MineActivity is built on its own, without the avatar's intent.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        ListView rows = mine.findViewById(R.id.mine_list);
        // With 15 rows, count − 1 is position 14, the log-out row.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mine.isFinishing());
        // Besides starting LoginActivity and finishing, log-out must leave SimpleUtils.isLogin
        // false.
        assertFalse(SimpleUtils.isLogin(mine));

        // Pausing and resuming the kept MainActivity gives the home tab its resume pass; only
        // after that is the logged-out name awaited.
        controller.pause().resume();
        Backend.await(() -> "未登录".equals(text(main, R.id.name_txt)));
        // Once logged out, the avatar must lead to LoginActivity rather than MineActivity.
        main.findViewById(R.id.pc_head).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
