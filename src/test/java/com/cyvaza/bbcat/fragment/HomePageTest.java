package com.cyvaza.bbcat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.community.CommunityDatailActivity;
import com.cyvaza.bbcat.service.BbcatUpdateService;
import com.flyco.tablayout.SlidingTabLayout;
import com.obdatia.networkapp.widget.CustomRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void newsTabShowsCategoriesAndTheirPostsAndOffersTheNewerVersion() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stand-in's version 2 is newer than the installed 1: the update is offered at start.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新的版本2.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BbcatUpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://v2.app.example/download/bbcat.apk", download.getStringExtra("url"));

        main.findViewById(R.id.tv_tab4).performClick();
        final SlidingTabLayout tabs = main.findViewById(R.id.tl_8);
        Backend.await(() -> tabs.getTabCount() == 3);
        assertEquals("孕期", tabs.getTitleView(1).getText().toString());
        Backend.await(() -> main.findViewById(R.id.home_list) != null);
        final RecyclerView rows = ((CustomRecyclerView) main.findViewById(R.id.home_list)).mRecyclerView;
        Backend.await(() -> rows.getAdapter().getItemCount() >= 10);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        assertEquals("推荐话题1", ((TextView) first.itemView.findViewById(R.id.tv_title)).getText().toString());
        first.itemView.findViewById(R.id.ll_item_normal).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityDatailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getSerializableExtra("0"));
    }

    @Test
    public void noUpdateIsOfferedWhenTheServerHasNoNewerVersion() throws Exception {
        backend.server.store.table("version").get(0).put("CLIENT_VERSION", 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SlidingTabLayout tabs = main.findViewById(R.id.tl_8);
        Backend.await(() -> tabs.getTabCount() == 3);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
