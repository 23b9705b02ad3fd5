/*
 * Exercises the timeline-to-detail path under Robolectric, with the Backend rule serving data and
 * login and row borrowed from MyPhotoActivityTest. Each test logs in as user 1, waits for the
 * timeline's first page of 11 items, binds row 0 by hand through the adapter and clicks it, then
 * builds PhotoDetailActivity from the Intent that click recorded. The first test reads a photo
 * entry's date, age text and three body rows, confirms deletion in a popup, and checks both the
 * server store and the still-open timeline. The second inserts a video entry, registers media info
 * so the shadow player can open it, fires the surface callbacks itself and checks that a touch
 * pauses playback.
 */
package com.cyvaza.bbcat.activity.photo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.cyvaza.bbcat.activity.photo.MyPhotoActivityTest.login;
import static com.cyvaza.bbcat.activity.photo.MyPhotoActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Reads a view's current text as a String; the cast fails with ClassCastException if the id
     * does not belong to a TextView.
     */
    private static String text(PhotoDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void entryOpenedFromTheTimelineShowsItsDayAndPicturesAndDeletesAfterConfirming() throws Exception {
        login(backend, "1");
        MyPhotoActivity home = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        final RecyclerView list = home.findViewById(R.id.photo_list);
        // Eleven items marks the first page as loaded; adapter calls before that would see an
        // empty list.
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        // Creating and binding the holder through the adapter gives a row whose click listener is
        // attached without waiting for a layout pass.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.ll_item).performClick();
        // getNextStartedActivity hands back the Intent the click recorded. Here it must carry id
        // p12 and mode 2, and it is then reused unchanged to start the detail screen.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("p12", open.getStringExtra("id"));
        assertEquals(2, open.getIntExtra("mode", 0));

        final PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, open).setup().get();
        // The date text is used as the signal that the entry has loaded. The age, description and
        // the three-row body are checked only after it appears.
        Backend.await(() -> "2026-05-22".equals(text(activity, R.id.tv_date)));
        assertEquals("宝宝2个月14天", text(activity, R.id.tv_time));
        assertEquals("第一次站起来", text(activity, R.id.des_txt));
        ListView body = activity.findViewById(R.id.list_view);
        assertEquals(3, body.getAdapter().getCount());

        // On this screen the view with id title_bar_share starts deletion: it opens a confirmation
        // popup, which is read back as the application's latest popup window.
        activity.findViewById(R.id.title_bar_share).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = confirm.getContentView();
        assertEquals("确定要删除吗？删除后不可恢复", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        view.findViewById(R.id.tv_ok).performClick();
        // Confirming must finish the detail screen. After that, p12 is gone from the albums store
        // and the timeline kept from before drops from 11 to 10 rows, with 2026-05-15 now at the
        // top.
        Backend.await(activity::isFinishing);
        assertNull(backend.server.store.find("albums", "p12"));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("2026-05-15", row(list, 0, R.id.tv_date));
    }

    @Test
    public void aVideoEntryPlaysInTheDetailAndPausesOnTap() throws Exception {
        login(backend, "1");
        Map<String, Object> entry = new HashMap<>();
        entry.put("uid", "1");
        entry.put("type", "1");
        entry.put("publish_time", "2026-06-01");
        entry.put("description", "会走路了");
        entry.put("video", "http://v2.photoapp.example/static/video/walk.mp4");
        entry.put("path", new ArrayList<>());
        backend.server.store.insert("albums", entry);
        // The stored video field names another host, but the media info is registered under the
        // bbcat.server property plus the same path, which is the address the test expects the
        // player to open.
        String url = System.getProperty("bbcat.server") + "/static/video/walk.mp4";
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so the shadow
        // player accepts this data source and is prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is collected. The player of interest is taken later as
        // the last one in the list.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));

        MyPhotoActivity home = Robolectric.buildActivity(MyPhotoActivity.class).setup().get();
        final RecyclerView list = home.findViewById(R.id.photo_list);
        Backend.await(() -> list.getAdapter().getItemCount() == 11);
        // View type 0 is passed directly instead of being asked of the adapter. Binding position 0
        // must show the play icon, since the newly inserted video entry is expected to sort first.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.playImageView).getVisibility());
        holder.itemView.findViewById(R.id.ll_item).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Mode 1 is expected for a video entry, against mode 2 for the photo entry in the test
        // above.
        assertEquals(1, open.getIntExtra("mode", 0));

        final PhotoDetailActivity activity = Robolectric.buildActivity(PhotoDetailActivity.class, open).setup().get();
        Backend.await(() -> "宝宝2个月24天".equals(text(activity, R.id.tv_time)));
        assertEquals("会走路了", text(activity, R.id.des_txt));
        ListView body = activity.findViewById(R.id.list_view);
        // Body position 1 is expected to be a SurfaceView. Passing a null convertView makes the
        // adapter build a fresh view, whose fake holder carries the callbacks the adapter
        // registered.
        SurfaceView video = (SurfaceView) body.getAdapter().getView(1, null, body);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder();
        // The fake holder only records callbacks, so calling surfaceCreated on each one is how the
        // test makes the surface appear.
        for (SurfaceHolder.Callback c : surface.getCallbacks()) {
            c.surfaceCreated(surface);
        }
        // Idling the main looper runs anything posted during surface creation before playback is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, with no ACTION_UP, and that single event is expected to
        // pause the player.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(player.isPlaying());
    }
}
