/*
 * Drives the main screen under Robolectric against the server held by the Backend rule. The first
 * test accepts the update dialog and checks the download service's intent. It then opens the forum
 * tab, finds the list holding post p1, checks its row and opens that post's detail screen. The
 * second test lowers the server's version before start and checks that no dialog appears. Views
 * are read only after a Backend.await condition returns true, because they fill in after setup has
 * returned.
 */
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
import com.cyvaza.bbcat.adapter.HomeNewsAdapter;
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

    /**
     * The rule exposes server.store, whose rows the second test edits before the activity is
     * built.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void newsTabShowsCategoriesAndTheirPostsAndOffersTheNewerVersion() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stand-in's version 2 is newer than the installed 1: the update is offered at start.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新的版本2.0", shadowOf(dialog).getTitle().toString());
        // Pressing the positive button is what leads to the download service being started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedService leaves the intent in place so the next line can take it with
        // getNextStartedService.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BbcatUpdateService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://v2.app.example/download/bbcat.apk", download.getStringExtra("url"));

        main.findViewById(R.id.tv_tab4).performClick();
        final SlidingTabLayout tabs = main.findViewById(R.id.tl_8);
        // The tab strip gets its titles from the server, so it is read only once three tabs exist.
        Backend.await(() -> tabs.getTabCount() == 3);
        assertEquals("育儿交流", tabs.getTitleView(2).getText().toString());
        tabs.getTitleView(2).performClick();
        final android.support.v4.view.ViewPager pager = main.findViewById(R.id.vp);
        // The page of the third forum, whose one post is the stand-in's first.
        final RecyclerView[] found = new RecyclerView[1];
        // The pager keeps more than one page as a child, and which child belongs to the third
        // forum is not fixed. So every child's list is checked for a first item with id p1. The
        // one-slot array lets the lambda hand the match out.
        Backend.await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = ((CustomRecyclerView) pager.getChildAt(i).findViewById(R.id.home_list)).mRecyclerView;
                HomeNewsAdapter adapter = (HomeNewsAdapter) list.getAdapter();
                if (adapter.getAdapterItemCount() > 0 && "p1".equals(adapter.getItem(0).getId())) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        RecyclerView rows = found[0];
        // Without measure and layout the RecyclerView has no bound rows, and
        // findViewHolderForAdapterPosition would return null. The tall height of 4000 gives room
        // for the rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        assertEquals("八个月宝宝辅食怎么加？", ((TextView) first.itemView.findViewById(R.id.tv_title2)).getText().toString());
        // Its three comments; the reply to one is not counted.
        assertEquals("3", ((TextView) first.itemView.findViewById(R.id.tv_comment2)).getText().toString());
        // The row's click starts the detail screen with the post id under extra "0".
        first.itemView.findViewById(R.id.ll_item_one).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityDatailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p1", detail.getSerializableExtra("0"));
    }

    @Test
    public void noUpdateIsOfferedWhenTheServerHasNoNewerVersion() throws Exception {
        // With the server's version row set to 1, the server no longer reports a newer version.
        backend.server.store.table("version").get(0).put("CLIENT_VERSION", 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SlidingTabLayout tabs = main.findViewById(R.id.tl_8);
        Backend.await(() -> tabs.getTabCount() == 3);
        // The sleep and the main-looper idle give a late version reply time to post its dialog
        // before the null check. A dialog posted after this would go unseen.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
