/*
 * Tests the comment detail screen, entered either from a post's comment list or by a comment id
 * alone in extra "id". Replies go through the screen's edit box and send button. They land in the
 * backend store's "comments" table under the parent comment, with the target user depending on
 * which row was tapped. The tests also check that the screen's emoticon animation threads end when
 * it is destroyed, and that a detail the server fails to load stores nothing on send. The helpers
 * for counting and reading rows come from CommunityDatailActivityTest.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.giftext.GifTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.cyvaza.bbcat.activity.community.CommunityDatailActivityTest.comment;
import static com.cyvaza.bbcat.activity.community.CommunityDatailActivityTest.comments;
import static com.cyvaza.bbcat.activity.community.CommunityDatailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityCommentDetailActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void repliesToAReplyKeepTheLengthRuleAndTheCommentCanBeLiked() throws Exception {
        // The session is c3, so each reply is written by c3 and targets another user.
        Session.login(backend, "c3");
        CommunityDatailActivity post = CommunityDatailActivityTest.open("p1");
        final ListView comments = post.findViewById(R.id.rv_square_detail_content);
        Backend.await(() -> comments(comments) == 3);
        // The first comment sits right after the list's headers; clicking it starts the detail
        // screen, whose intent is read next.
        comments.performItemClick(null, comments.getHeaderViewsCount(), 0);
        Intent intent = shadowOf(post).getNextStartedActivity();

        final CommunityCommentDetailActivity activity = Robolectric.buildActivity(CommunityCommentDetailActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        final ListView replies = activity.findViewById(R.id.refreshListView);
        Backend.await(() -> comments(replies) == 1 && "先从米粉开始，一次一种。".equals(text(root, R.id.square_hot_item_content)));
        // The title shows the floor of the opened comment.
        assertEquals("1楼", text(root, R.id.title_txt));
        assertEquals("好的，谢谢提醒！", comment(replies, 0));

        // Tapping the existing reply addresses the next send to that reply's author, who is shown
        // in the hint.
        replies.performItemClick(null, replies.getHeaderViewsCount(), 0);
        EditText edit = activity.findViewById(R.id.editText);
        assertEquals("@糖糖妈", edit.getHint().toString());
        edit.setText("同意");
        activity.findViewById(R.id.btn_send).performClick();
        // Text this short is refused at once with the minimum-length toast.
        assertEquals("内容不能少于5个字", ShadowToast.getTextOfLatestToast());

        edit.setText("蛋黄可以从八分之一开始");
        activity.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> comments(replies) == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new reply is the second row and is shown with a reply prefix naming the tapped
        // author.
        assertEquals(" 回复 糖糖妈：蛋黄可以从八分之一开始", comment(replies, 1));
        List<Map<String, Object>> stored = backend.server.store.where("comments", "pid", "k1");
        // Index 1 of the replies under k1 is the new one; its target_uid is c1, the author of the
        // tapped reply.
        assertEquals("c1", stored.get(1).get("target_uid"));

        activity.findViewById(R.id.square_hot_item_praise).performClick();
        // The like is shown on screen and stored once in comment_likes for k1.
        Backend.await(() -> "1".equals(text(root, R.id.praise_num_txt)));
        assertEquals(1, backend.server.store.where("comment_likes", "comment_id", "k1").size());
    }

    @Test
    public void replyFromACommentOpenedByItsIdAloneStaysUnderThatComment() throws Exception {
        Session.login(backend, "c3");
        // Matches a stack frame inside GifTextView.run, so threadsIn counts live threads running
        // that animator.
        final Predicate<StackTraceElement> gifAnimator = frame -> frame.getClassName().equals(GifTextView.class.getName())
                && frame.getMethodName().equals("run");
        // Counting before the screen opens makes the check relative, so animator threads that
        // already exist do not matter.
        final int animatorsBefore = Backend.threadsIn(gifAnimator);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityCommentDetailActivity.class).putExtra("id", "k1");
        ActivityController<CommunityCommentDetailActivity> screen = Robolectric.buildActivity(CommunityCommentDetailActivity.class, intent).setup();
        final CommunityCommentDetailActivity activity = screen.get();
        final ListView replies = activity.findViewById(R.id.refreshListView);
        // Opened by id alone, the screen shows a generic title instead of a floor.
        Backend.await(() -> comments(replies) == 1 && "评论详情".equals(text(activity.getWindow().getDecorView(), R.id.title_txt)));

        ((EditText) activity.findViewById(R.id.editText)).setText("米粉要选无糖的");
        activity.findViewById(R.id.btn_send).performClick();
        Backend.await(() -> comments(replies) == 2);
        Map<String, Object> reply = backend.server.store.first("comments", "content", "米粉要选无糖的");
        assertEquals("k1", reply.get("pid"));
        // With no reply tapped, the reply stays under k1 and targets c2, the comment's own author.
        assertEquals("c2", reply.get("target_uid"));

        // The rows' emoticon threads end with the screen.
        assertTrue(Backend.threadsIn(gifAnimator) > animatorsBefore);
        screen.pause().stop().destroy();
        // The check waits instead of asserting at once, because the threads need time to exit
        // after the destroy.
        Backend.await(() -> Backend.threadsIn(gifAnimator) <= animatorsBefore);
    }

    @Test
    public void aReplyToACommentThatIsGoneSendsNothing() throws Exception {
        Session.login(backend, "c3");
        // A comment removed since it was linked: the server answers the detail with a failure.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityCommentDetailActivity.class).putExtra("id", "k404");
        final CommunityCommentDetailActivity activity = Robolectric.buildActivity(CommunityCommentDetailActivity.class, intent).setup().get();
        final ListView replies = activity.findViewById(R.id.refreshListView);
        // Two footers and a closed dialog show that the failed load has settled before anything is
        // typed.
        Backend.await(() -> replies.getFooterViewsCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) activity.findViewById(R.id.editText)).setText("米粉要选无糖的");
        activity.findViewById(R.id.btn_send).performClick();
        // Nothing with this content was stored, since no comment was loaded to reply under.
        assertNull(backend.server.store.first("comments", "content", "米粉要选无糖的"));
    }
}
