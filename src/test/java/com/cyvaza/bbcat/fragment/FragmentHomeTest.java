package com.cyvaza.bbcat.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.camera.YingShiCameraActivity;
import com.cyvaza.bbcat.activity.loginandregister.PersonInfosActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.BluetoothListActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.activity.photo.MyPhotoActivity;
import com.cyvaza.bbcat.activity.tools.EditActivity;
import com.cyvaza.bbcat.bean.LoginBean;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    @Rule
    public Backend backend = new Backend();

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The state a login leaves: a session on the server, its keys in sp_bbcat, the user kept. */
    static void login(Backend backend, String uid) {
        Map<String, Object> user = backend.server.store.find("users", uid);
        user.put("token", "t-" + uid);
        Context context = RuntimeEnvironment.getApplication();
        new SpUtil(context, "sp_bbcat").setValue("bbcat_uid", uid);
        new SpUtil(context, "sp_bbcat").setValue("bbcat_token", "t-" + uid);
        BbcatApp.getInstance().setmUser(GsonTools.getVo("{\"uid\":\"" + uid + "\",\"userInfo\":{\"birthday\":\""
                + user.get("birthday") + "\",\"baby_status\":\"" + user.get("baby_status") + "\"}}", LoginBean.class));
    }

    @Test
    public void homeTabShowsTheGridArticlesQuestionsAndTickerAndOpensThem() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final LinearLayout articles = main.findViewById(R.id.home_zs_layout);
        final RecyclerView grid = main.findViewById(R.id.recycler_display);
        Backend.await(() -> articles.getChildCount() == 3 && grid.getAdapter() != null);
        assertEquals("未登录", text(main, R.id.name_txt));
        // The default tools and, last, the tool library.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("宝宝三个月了，晚上总是哭闹不睡觉，是怎么回事？", text(main, R.id.question_des1));
        LinearLayout ticker = main.findViewById(R.id.ll_contribution_news_content);
        assertEquals("• 孕晚期睡不好怎么办", ((TextView) ticker.getChildAt(0)).getText().toString());

        articles.getChildAt(0).findViewById(R.id.zs_layout).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("16", article.getSerializableExtra("0"));

        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ticker.getChildAt(0).performClick();
        assertEquals(true, main.findViewById(R.id.tv_tab4).isSelected());
    }

    @Test
    public void headerShowsTheBabyByItsStatus() throws Exception {
        login(backend, "1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> "小猫妈妈".equals(text(main, R.id.name_txt)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_layout).getVisibility());
        assertEquals("9个月", text(main, R.id.age_txt));
        assertEquals("2026-03-08", text(main, R.id.date_txt));
        assertEquals("女宝身长", text(main, R.id.height_name));
        assertEquals("疫苗提醒：乙肝疫苗（出生24小时内）", text(main, R.id.vac_txt));

        // A pregnant user: the weeks and days of her pregnancy (28 days on the stand-in).
        login(backend, "2");
        final MainActivity pregnant = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(() -> "怀孕中[4周0天]".equals(text(pregnant, R.id.state_txt)));
        assertEquals(View.VISIBLE, pregnant.findViewById(R.id.state_layout).getVisibility());
        assertEquals(28, new SpUtil(pregnant, "sp_bbcat").getIntegerValue("baby_gestation"));
    }

    @Test
    public void withoutNetworkTheReloadButtonShowsAndReloadsOnceItIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_network).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_layout).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.btn_reload).performClick();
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
}
