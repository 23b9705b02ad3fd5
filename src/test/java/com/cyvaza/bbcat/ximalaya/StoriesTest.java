/*
 * Robolectric tests of the story and music screens using the albums Backend serves: the category
 * tabs and album grid, an album's track list, AudioPlayActivity and XmPlayerCusService. Before
 * each test the XmPlayerManager singleton is reset by reflection, and every ShadowMediaPlayer
 * source is given a length of 120 s, so the end of a track can be reached by idling the main
 * looper. Screens are built in the order the app opens them, each from the intent the previous one
 * started. Asynchronous loads are awaited through Backend.await before rows are laid out and read.
 */
package com.cyvaza.bbcat.ximalaya;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.service.XmPlayerCusService;
import com.cyvaza.bbcat.widget.FixedViewPager;
import com.flyco.tablayout.SlidingTabLayout;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Set fresh in freshPlayer and read by the assertions and await lambdas. It is the same
     * manager the screens get through getInstance.
     */
    private XmPlayerManager player;

    @Before
    public void freshPlayer() throws Exception {
        // The player is one per process; each test starts with a new one. Every sound lasts 2 min.
        Field instance = XmPlayerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        // MediaInfo takes the duration in ms (120000, which the screen shows as "02:00") and a
        // preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    /** Album 101 "睡前故事" opened as the album grids open it (id, title, play count). */
    private static Intent album101() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class);
        // The Serializable casts match the grid's intent, whose extras are read back with
        // getSerializableExtra as Long values under the keys "0", "1" and "2".
        intent.putExtra("0", (java.io.Serializable) 101L);
        intent.putExtra("1", "睡前故事");
        // 128000 plays is shown as "12.8万": 128000 / 10000 = 12.8.
        intent.putExtra("2", (java.io.Serializable) 128000L);
        return intent;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs. The layout then places the rows, and
        // findViewHolderForAdapterPosition returns null for any row that has not been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesShowTheirAlbumsAndAnAlbumOpensItsTracks() throws Exception {
        StroyAndMusicActivity stories = Robolectric.buildActivity(StroyAndMusicActivity.class).setup().get();
        final SlidingTabLayout tabs = stories.findViewById(R.id.audio_category_tab_layout);
        // Tabs come from the backend's categories, so the test waits for all three.
        Backend.await(() -> tabs.getTabCount() == 3);
        assertEquals("儿歌", tabs.getTitleView(1).getText().toString());

        tabs.getTitleView(1).performClick();
        FixedViewPager pager = stories.findViewById(R.id.audio_view_page);
        // Idling lets the pager attach the selected page before its fragment's list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView albums = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.album_recycler_view);
        Backend.await(() -> albums.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder first = row(albums, 0);
        assertEquals("快乐儿歌", ((TextView) first.itemView.findViewById(R.id.album_title)).getText().toString());
        // 210300 plays gives 210300 / 10000 = 21.03, shown with one decimal as "21.0万"; the same
        // raw count travels in extra "2".
        assertEquals("播放量：21.0万", ((TextView) first.itemView.findViewById(R.id.album_play_unm)).getText().toString());
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.album_icon_bg).getVisibility());

        first.itemView.performClick();
        Intent open = shadowOf(stories).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(103L, open.getSerializableExtra("0"));
        assertEquals("快乐儿歌", open.getSerializableExtra("1"));
        assertEquals(210300L, open.getSerializableExtra("2"));
    }

    @Test
    public void albumListsItsTracksAndATrackStartsPlaying() throws Exception {
        AlbumListActivity album = Robolectric.buildActivity(AlbumListActivity.class, album101()).setup().get();
        final RecyclerView tracks = album.findViewById(R.id.album_list_recycle_view);
        Backend.await(() -> tracks.getAdapter().getItemCount() == 3);
        assertEquals("by 睡前故事", text(album, R.id.from_album_txt));
        assertEquals("12.8万", text(album, R.id.play_count));
        RecyclerView.ViewHolder second = row(tracks, 1);
        assertEquals("三只小猪", ((TextView) second.itemView.findViewById(R.id.album_title)).getText().toString());
        assertEquals("02:30", ((TextView) second.itemView.findViewById(R.id.play_time_long_txt)).getText().toString());
        // A fresh player has no current sound, so the player bar is hidden.
        assertEquals(View.GONE, album.findViewById(R.id.audio_control_layout).getVisibility());

        second.itemView.performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
        // The clicked row's adapter index travels inside the "bundle" extra as "position".
        assertEquals(1, play.getBundleExtra("bundle").getInt("position"));
        // Building the player screen from the album's intent is what starts playback, and playback
        // begins asynchronously.
        Robolectric.buildActivity(AudioPlayActivity.class, play).setup();
        Backend.await(() -> player.isPlaying());
        assertEquals("三只小猪", ((Track) player.getCurrSound()).getTrackTitle());

        // Back on the album: the playing track is marked and the player bar shows it.
        Robolectric.buildActivity(AlbumListActivity.class, album101()).setup();
        AlbumListActivity again = Robolectric.buildActivity(AlbumListActivity.class, album101()).setup().get();
        final RecyclerView rows = again.findViewById(R.id.album_list_recycle_view);
        Backend.await(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, again.findViewById(R.id.audio_control_layout).getVisibility());
        assertEquals("三只小猪", text(again, R.id.track_name));
        // The playing row's title is drawn in R.color.icon_color.
        assertEquals(again.getResources().getColor(R.color.icon_color),
                ((TextView) row(rows, 1).itemView.findViewById(R.id.album_title)).getCurrentTextColor());
        // Track order is 0 小兔子乖乖, 1 三只小猪, 2 龟兔赛跑, so next from index 1 goes to index 2.
        again.findViewById(R.id.audio_next_btn).performClick();
        assertEquals("龟兔赛跑", text(again, R.id.track_name));
    }

    /** The player screen as the album opens it, at {@code position}, once the sound has started. */
    private AudioPlayActivity playerAt(int position) throws Exception {
        // A new album screen is built on each call, so the only started intent it holds is the one
        // from this click.
        AlbumListActivity album = Robolectric.buildActivity(AlbumListActivity.class, album101()).setup().get();
        final RecyclerView tracks = album.findViewById(R.id.album_list_recycle_view);
        Backend.await(() -> tracks.getAdapter().getItemCount() == 3);
        row(tracks, position).itemView.performClick();
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        Backend.await(() -> player.isPlaying());
        return screen;
    }

    @Test
    public void playerPlaysPausesMovesThroughTheListAndShowsProgress() throws Exception {
        AudioPlayActivity screen = playerAt(0);
        assertEquals("小兔子乖乖", text(screen, R.id.audio_name));
        assertEquals("故事姐姐", text(screen, R.id.audio_author));
        assertEquals("02:00", text(screen, R.id.tvTotalTime));
        // Playing keeps the app's player service running.
        assertEquals(XmPlayerCusService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // While playing, the control shows the pause icon; after pausing it shows the start icon.
        assertEquals(R.drawable.audio_pause_play_icon, shadowOf(((ImageView) screen.findViewById(R.id.audio_play_control)).getDrawable()).getCreatedFromResId());

        android.widget.SeekBar seek = screen.findViewById(R.id.musicSeekBar);
        // Seeking to 25 gives 00:30, since 25 / 100 of 120 s is 30 s, so the bar works on a 0–100
        // scale.
        seek.setProgress(25);
        // setProgress from code does not fire onStopTrackingTouch, so the listener is called
        // directly, as a finished drag would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("00:30", text(screen, R.id.tvCurrentTime));
        assertEquals(25, seek.getProgress());

        screen.findViewById(R.id.audio_play_control).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.audio_start_play_icon, shadowOf(((ImageView) screen.findViewById(R.id.audio_play_control)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.audio_play_control).performClick();
        assertTrue(player.isPlaying());

        // From index 0, next goes to 1 (三只小猪). Two presses of previous then go 1 → 0 → 2, so
        // previous wraps from the first sound to the last.
        screen.findViewById(R.id.audio_play_next).performClick();
        assertEquals("三只小猪", text(screen, R.id.audio_name));
        screen.findViewById(R.id.audio_play_up).performClick();
        screen.findViewById(R.id.audio_play_up).performClick();
        assertEquals("龟兔赛跑", text(screen, R.id.audio_name));

        // The play mode popup cycles list loop → single loop → random → list loop.
        ImageView mode = screen.findViewById(R.id.audio_play_mode);
        // The fresh player starts in list loop, so three clicks bring it back there.
        mode.performClick();
        assertEquals(PlayMode.PLAY_MODEL_SINGLE_LOOP, player.getPlayMode());
        assertEquals(R.drawable.audio_play_single, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        assertEquals(PlayMode.PLAY_MODEL_RANDOM, player.getPlayMode());
        mode.performClick();
        assertEquals(PlayMode.PLAY_MODEL_LIST_LOOP, player.getPlayMode());

        // The track list dialog: the album's tracks, the playing one marked; a pick plays it.
        screen.findViewById(R.id.audio_play_list).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals("睡前故事", ((TextView) list.findViewById(R.id.album_name)).getText().toString());
        ListView rows = list.findViewById(R.id.ble_list_view);
        assertEquals(3, rows.getAdapter().getCount());
        // getView builds row 2 without any layout. That row is 龟兔赛跑, the sound playing now, so it
        // carries the marker.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.current_play_icon).getVisibility());
        // Picking row 0 closes the dialog and plays 小兔子乖乖.
        rows.performItemClick(null, 0, 0);
        assertFalse(list.isShowing());
        assertEquals("小兔子乖乖", text(screen, R.id.audio_name));

        // Swiping the app away stops the player's service, and the service's end releases the player.
        ServiceController<XmPlayerCusService> service = Robolectric.buildService(XmPlayerCusService.class).create();
        service.get().onTaskRemoved(new Intent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // destroy runs onDestroy. After that the shared player has stopped and the screen has
        // switched back to the start icon.
        service.destroy();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.audio_start_play_icon, shadowOf(((ImageView) screen.findViewById(R.id.audio_play_control)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void finishedSoundsFollowThePlayModeAndAPickKeepsTheWholeList() throws Exception {
        // Starts at index 2, the last sound, so the end of the list is reached first.
        AudioPlayActivity screen = playerAt(2);
        // List loop: after the last sound the first plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("小兔子乖乖", text(screen, R.id.audio_name));
        assertTrue(player.isPlaying());

        // Single loop: the sound starts over.
        screen.findViewById(R.id.audio_play_mode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("小兔子乖乖", text(screen, R.id.audio_name));
        assertTrue(player.isPlaying());

        // Random: next is another sound of the list.
        screen.findViewById(R.id.audio_play_mode).performClick();
        screen.findViewById(R.id.audio_play_next).performClick();
        assertFalse("小兔子乖乖".equals(text(screen, R.id.audio_name)));

        // A pick from the dialog, then the dialog again: still the three tracks.
        screen.findViewById(R.id.audio_play_list).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ble_list_view)).performItemClick(null, 1, 1);
        // Reopening the dialog after a pick checks that picking did not cut the playlist down to
        // that one sound.
        screen.findViewById(R.id.audio_play_list).performClick();
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.ble_list_view);
        assertEquals(3, rows.getAdapter().getCount());
        List<Track> playList = player.getPlayList();
        assertEquals(3, playList.size());
        assertEquals("三只小猪", text(screen, R.id.audio_name));
    }
}
