/*
 * Robolectric tests that drive the live-show screens against the Backend rule's server: the show
 * list, an upcoming show's preview, watching a live show, playback of a recording, the
 * message-sending sheet and network changes. The helpers build on each other. openList starts the
 * list activity and lays out its rows so their view holders exist, and row and text read from
 * those rows. open taps a row's picture and starts LiveActivity from the intent that tap fired,
 * and watch returns that activity. Every controller open creates goes into the static opened list,
 * and the @After method destroys any not yet destroyed, so no live screen outlives its test. Tests
 * that watch a show call login first; without a stored session a tap on a live row starts the
 * login screen instead.
 */
package com.cyvaza.bbcat.activity.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.LivePlayer.BubbleView;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * Backend.await is given a condition wherever the screen depends on a response that arrives
     * after the call that asked for it.
     */
    @Rule
    public Backend backend = new Backend();

    /** The list screen with its rows laid out once the stand-in's list has come. */
    static RecyclerView openList() throws Exception {
        // setup() drives the activity through create, start and resume, so it has already asked
        // for its list when this returns.
        LiveNoticActivity list = Robolectric.buildActivity(LiveNoticActivity.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.notice_recycleview);
        // The adapter is empty until the list arrives, so this wait has to come before measuring;
        // laying out an empty list would create no view holders.
        Backend.await(() -> rows.getAdapter().getItemCount() > 0);
        // An exact 1080 by 20000 size is large enough for all five rows. RecyclerView only binds
        // the rows that fit, so with a shorter height findViewHolderForAdapterPosition could
        // return null for later rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Measuring alone creates no view holders; the layout pass binds the rows that fit.
        rows.layout(0, 0, 1080, 20000);
        return rows;
    }

    /**
     * Only works for positions the last layout bound; any other position has a null holder and
     * this throws NullPointerException.
     */
    static View row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not under parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Writes a session for user 7 into the same sp_bbcat preferences the app reads, then logs into
     * chat. The nickname stored here is the prefix the watch test expects on a sent message.
     */
    static void login() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place before loginHx and before any
        // screen started later reads them.
        context.getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE).edit().putString("bbcat_uid", "7")
                .putString("bbcat_token", "t7").putString("bbcat_username", "mama7").putString("bbcat_nickname", "小鱼妈妈").commit();
        SimpleUtils.loginHx(context);
    }

    /** The live screens opened: each one's bubble timer runs until it is destroyed. */
    private static final List<ActivityController<LiveActivity>> opened = new ArrayList<>();

    /** The live screen as a tap on a row's picture opens it. */
    static ActivityController<LiveActivity> open(int position) throws Exception {
        // Each call starts a new list activity, so the rows come from a fresh load.
        RecyclerView rows = openList();
        // The tap goes to the row's picture; a tap on the whole row opens the preview screen
        // instead, as upcomingShowPreview shows.
        row(rows, position).findViewById(R.id.image).performClick();
        // getNextStartedActivity hands back the intent the tap recorded. The class check below
        // fails if the viewer was sent to log in instead.
        Intent intent = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        // Reusing the recorded intent gives the live screen the same extras the list put in it.
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        // The controller is recorded before returning, so the cleanup still finds it if the test
        // fails afterwards.
        opened.add(live);
        return live;
    }

    /** Closes the live screens, so their timers' bubbles can't run the clock on in later tests. */
    @After
    public void closeLiveScreens() {
        // A test may destroy its own screen, as noBubblesRiseAfterTheShowIsClosed does, so
        // destroyed screens are skipped rather than driven through the lifecycle a second time.
        for (ActivityController<LiveActivity> live : opened) {
            if (!live.get().isDestroyed()) {
                live.pause().stop().destroy();
            }
        }
        // opened is static, so without clearing it a later test's cleanup would walk screens left
        // from earlier tests.
        opened.clear();
    }

    static LiveActivity watch(int position) throws Exception {
        return open(position).get();
    }

    @Test
    public void listShowsLiveUpcomingAndRecordingsAndKeepsTheReminder() throws Exception {
        RecyclerView rows = openList();
        // Five shows: row 0 is live, rows 1 and 2 are upcoming, row 3 is a recording.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("进入直播", text(row(rows, 0), R.id.tv_play_back_tip));
        assertEquals("孕期营养怎么吃", text(row(rows, 1), R.id.tv_play_back_title));
        assertEquals("主播：李医生", text(row(rows, 1), R.id.tv_play_back_user));
        assertEquals("产后恢复", text(row(rows, 3), R.id.tv_play_back_title));
        // Declared final so the await lambda below can read it.
        final TextView remind = row(rows, 1).findViewById(R.id.tv_play_back_tip);
        assertEquals("开播提醒", remind.getText().toString());
        remind.performClick();
        // The label changes only after the reminder request is answered, hence the wait rather
        // than an immediate check.
        Backend.await(() -> "取消提醒".equals(remind.getText().toString()));

        // The reminder is kept for this install, so the list shows it again.
        assertEquals("取消提醒", text(row(openList(), 1), R.id.tv_play_back_tip));
        assertEquals("开播提醒", text(row(openList(), 2), R.id.tv_play_back_tip));
    }

    @Test
    public void upcomingShowPreview() throws Exception {
        RecyclerView rows = openList();
        // The whole upcoming row is tapped here, which starts the preview screen.
        row(rows, 2).performClick();
        Intent intent = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        final ForeShowActivity preview = Robolectric.buildActivity(ForeShowActivity.class, intent).setup().get();
        // The decor view is read because the text helper takes a View.
        View root = preview.getWindow().getDecorView();
        // The title stays empty until the show's details arrive.
        Backend.await(() -> !text(root, R.id.title).isEmpty());
        assertEquals("宝宝辅食添加", text(root, R.id.title));
        assertEquals("直播时间：2026-12-22 19:30", text(root, R.id.live_date));
        assertEquals("直播专家：张营养师", text(root, R.id.live_name));
        assertEquals("六个月起的辅食顺序", text(root, R.id.live_des));
    }

    @Test
    public void watchLiveJoinsTheRoomShowsViewersAndMessagesAndLikes() throws Exception {
        login();
        final LiveActivity live = watch(0);
        // The player opened the show's stream and started: the cover is gone.
        Backend.await(() -> live.findViewById(R.id.CoverView).getVisibility() == View.GONE);
        // The viewer count is already shown by the time the cover is gone.
        assertEquals("在线人数:1", text(live.getWindow().getDecorView(), R.id.per_num_txt));
        final RecyclerView heads = live.findViewById(R.id.head_recycleview);
        // The audience heads load separately, so their count of 3 has to be awaited.
        Backend.await(() -> heads.getAdapter().getItemCount() == 3);

        live.findViewById(R.id.chat_input_bar).performClick();
        // The chat bar does not take text in place; it starts SendMassageActivity and reads the
        // result.
        Intent sheet = shadowOf(live).getNextStartedActivity();
        assertEquals(SendMassageActivity.class.getName(), sheet.getComponent().getClassName());
        // Returns the result the sheet would send back, with the message under the extra
        // "content".
        shadowOf(live).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("content", "请问几点开始？"));
        ListView messages = live.findViewById(R.id.chat_list);
        // The chat list starts empty, so the new line is item 0, prefixed with the logged-in
        // nickname and a full-width colon.
        assertEquals("小鱼妈妈：请问几点开始？", messages.getAdapter().getItem(0));

        BubbleView bubbles = live.findViewById(R.id.praise_aime);
        // Counting before the tap lets the check hold however many bubbles the timer has already
        // added.
        int before = bubbles.getChildCount();
        live.findViewById(R.id.fab_praise).performClick();
        assertEquals(before + 1, bubbles.getChildCount());
    }

    @Test
    public void playbackEndsWithRestartAndItsExitButtonCloses() throws Exception {
        login();
        // Row 3 is a recording. Its screen shows the close icon and hides the fullscreen one.
        final LiveActivity playback = watch(3);
        assertEquals(View.VISIBLE, playback.findViewById(R.id.close_live_icon).getVisibility());
        assertEquals(View.GONE, playback.findViewById(R.id.live_fullscreen_icon).getVisibility());
        final View restart = playback.findViewById(R.id.restart_layout);
        // The restart panel appears when playback reaches the end; pause is disabled while it
        // shows.
        Backend.await(() -> restart.getVisibility() == View.VISIBLE);
        assertFalse(playback.findViewById(R.id.pause_icon).isEnabled());
        playback.findViewById(R.id.reStart).performClick();
        // A tap on restart hides the panel at once, and it comes back when the recording ends
        // again.
        assertEquals(View.GONE, restart.getVisibility());
        Backend.await(() -> restart.getVisibility() == View.VISIBLE);
        playback.findViewById(2131296800).performClick();
        assertTrue(playback.isFinishing());
    }

    @Test
    public void sendSheetHandsBackTheTypedTextWithEmoji() throws Exception {
        login();
        LiveActivity live = watch(0);
        live.findViewById(R.id.chat_input_bar).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        // The sheet is built from the intent the live screen fired, as the system would start it.
        SendMassageActivity sheet = Robolectric.buildActivity(SendMassageActivity.class, intent).setup().get();
        EditText line = sheet.findViewById(R.id.et_sendmessage);
        line.setText("晚上好");
        // setText leaves the cursor at the start. Moving it to the end is what puts the emoji
        // after the typed text in the expected result.
        line.setSelection(line.length());
        sheet.findViewById(R.id.iv_face).performClick();
        ViewGroup menu = sheet.findViewById(R.id.input_menu);
        // The emoji grid has no id; it is found as the first child of the input menu's second
        // child, so a change to that layout breaks this line.
        GridView emoji = (GridView) ((ViewGroup) menu.getChildAt(1)).getChildAt(0);
        emoji.performItemClick(null, 0, 0);
        sheet.findViewById(R.id.btn_send).performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        // The emoji goes into the text as its bracketed code, and the text is returned under
        // "content", the extra the live screen reads.
        assertEquals("晚上好[微笑]", shadowOf(sheet).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void aStreamThatIsGoneEndsTheShowWhenTheBackendSaysItIsOver() throws Exception {
        login();
        final LiveActivity playback = watch(4);
        // Row 4's stream is gone. The over panel only shows after the backend says the show has
        // ended, so it is awaited.
        Backend.await(() -> playback.findViewById(R.id.over_layout).getVisibility() == View.VISIBLE);
        assertEquals("404 resource not found !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBubblesRiseAfterTheShowIsClosed() throws Exception {
        login();
        // open is used instead of watch because this test needs the controller to destroy the
        // screen itself.
        ActivityController<LiveActivity> live = open(0);
        BubbleView bubbles = live.get().findViewById(R.id.praise_aime);
        live.pause().stop().destroy();
        // Runs whatever was already posted, so the count below is taken once destroy has settled.
        shadowOf(Looper.getMainLooper()).idle();
        int closed = bubbles.getChildCount();
        // Waits over a second and runs the main looper again; a bubble timer still running would
        // have added children by now.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(closed, bubbles.getChildCount());
    }

    @Test
    public void aLoggedOutViewerIsSentToLogIn() throws Exception {
        // No login here, so the tap on the live row's picture starts the login screen.
        RecyclerView rows = openList();
        row(rows, 0).findViewById(R.id.image).performClick();
        Intent next = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSwitchToMobileDataPausesTheShowAndAsks() throws Exception {
        login();
        final LiveActivity live = watch(0);
        Backend.await(() -> live.findViewById(R.id.CoverView).getVisibility() == View.GONE);
        ConnectivityManager cm = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile one. The screen only notices once the
        // broadcast below reaches it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        live.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the connectivity broadcast on the main looper before the player's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        PLVideoView player = live.findViewById(R.id.VideoView);
        assertFalse(player.isPlaying());
        assertEquals("当前为网络状态为MOBILE,是否继续观看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
