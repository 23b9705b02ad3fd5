/*
 * Drives VideoPlayActivity directly with a file_path extra, the way SendPhotoActivity would start
 * it. Media info is registered for that path, and each created player is set to EMULATE, so calls
 * made in a wrong state behave as the platform player would. The test fires surface callbacks by
 * hand, idles the main looper, and then checks play state and play icon across a tap, a destroyed
 * and recreated surface, a second tap and the close button.
 */
package com.cyvaza.bbcat.activity.photo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Sends a full press: ACTION_DOWN at (10, 10), then ACTION_UP 50 ms later at the same point.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void playsPausesOnTapSurvivesANewSurfaceAndCloses() throws Exception {
        String path = "/sdcard/Movies/steps.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(mp);
        });
        // As SendPhotoActivity starts it for the picked video.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("file_path", path);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        View icon = activity.findViewById(R.id.playImageView);
        // The player is the first one created, during setup, before any surface exists.
        MediaPlayer player = players.get(0);

        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // The player starts only after the surface is reported created and posted work has run,
        // and the play icon must be GONE while it plays.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, icon.getVisibility());
        // A tap must pause the player and show the play icon again.
        tap(surface);
        assertEquals(false, player.isPlaying());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // Away and back: the surface goes and a new one comes; the video starts again.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            // surfaceDestroyed followed by surfaceCreated on the same holder makes the same player
            // instance resume, so no new player is looked up.
            c.surfaceDestroyed(holder);
        }
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        tap(surface);
        assertEquals(false, player.isPlaying());

        activity.findViewById(R.id.close_btn).performClick();
        // Closing must finish the activity.
        assertTrue(activity.isFinishing());
    }
}
