/*
 * Robolectric tests for the personal photo timeline: entries listed newest first with a load-more
 * footer, a second page on scrolling, a pull-to-refresh that drops a deleted entry, a recycled row
 * cleared of old pictures, and the login prompt shown when a logged-out user tries to publish.
 * Rows are read by binding fresh holders through the list's adapter, so no layout is needed; login
 * is static for use outside this class.
 */
package com.cyvaza.bbcat.activity.photo;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.obdatia.networkapp.utils.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** Logs a seeded user in: a session token on the server and in sp_bbcat. */
    static void login(Backend backend, String uid) {
        // The token "t-" plus the uid is put on the seeded user row and, with the uid, into the
        // sp_bbcat prefs.
        Map<String, Object> user = backend.server.store.find("users", uid);
        user.put("token", "t-" + uid);
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "sp_bbcat");
        sp.setValue("bbcat_uid", uid);
        sp.setValue("bbcat_token", "t-" + uid);
    }

    /** The texts of row {@code i}'s view ids, bound by the list's own adapter. */
    static String row(RecyclerView list, int i, int... ids) {
        // A fresh holder of row i's own view type is bound at i, so the footer row gets the footer
        // layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(holder, i);
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with "|", so three ids give "date|time|description".
            sb.append(sb.length() == 0 ? "" : "|").append(((TextView) holder.itemView.findViewById(id)).getText());
        }
        return sb.toString();
    }

    @Test
    public void timelineListsOwnEntriesNewestFirstLoadsMoreAndRefreshes() throws Exception {
        login(backend, "1");
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.photo_list);
        // Ten entries and the footer make 11 items.
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("2026-05-22|宝宝2个月14天|第一次站起来", row(list, 0, R.id.tv_date, R.id.tv_time, R.id.tv_des));
        // Item 10 is the footer with its load-more hint.
        assertEquals("上拉加载更多...", row(list, 10, R.id.pull_to_load_footer_hint_textview));

        list.smoothScrollToPosition(10);
        // Scrolling to the footer loads two more entries, 12 plus the footer.
        Backend.await(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("2026-03-01|孕期|第一次翻身", row(list, 11, R.id.tv_date, R.id.tv_time, R.id.tv_des));

        backend.server.store.delete("albums", "p12");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is read from the private field and called by hand.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh reloads the first page and ends the spinner.
        Backend.await(() -> list.getAdapter().getItemCount() == 11 && !swipe.isRefreshing());
        // The entry shown first is now another one, since the deleted entry was the newest.
        assertEquals("2026-05-15|宝宝2个月7天|第一次爬", row(list, 0, R.id.tv_date, R.id.tv_time, R.id.tv_des));
    }

    @Test
    public void aRecycledRowShowsNoPicturesForAnEntryWithout() throws Exception {
        login(backend, "1");
        Map<String, Object> bare = new HashMap<>();
        bare.put("uid", "1");
        bare.put("type", "2");
        // The newest date puts this text-only entry in row 0.
        bare.put("publish_time", "2026-06-01");
        bare.put("description", "只有文字");
        bare.put("video", "");
        // No pictures and no video.
        bare.put("path", new ArrayList<>());
        backend.server.store.insert("albums", bare);
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.photo_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        // Both rows are bound into one holder to act out recycling.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        ViewGroup grid = holder.itemView.findViewById(R.id.iv_thumb1);
        // Row 1 fills the grid with one picture.
        assertEquals(1, grid.getChildCount());
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("只有文字", ((TextView) holder.itemView.findViewById(R.id.tv_des)).getText().toString());
        // Rebound to the entry without pictures, the grid is emptied rather than keeping the old
        // picture.
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void loggedOutPublishShowsTheLoginPrompt() throws Exception {
        // No login is done, so the publish button meets a logged-out user.
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        activity.findViewById(R.id.editor_btn).performClick();
        // The prompt is a popup window rather than a dialog.
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = prompt.getContentView();
        assertEquals("您还没有登录哦！", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        // The OK button of the prompt leads to the login screen.
        view.findViewById(R.id.tv_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
