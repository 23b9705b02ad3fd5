/*
 * Publishes a post from a forum screen and checks that it shows up in that forum's list. The forum
 * is opened with id "63" and a name in extras "0" and "1". Its add button produces the intent for
 * the send screen. Publishing is tried once with nothing entered, to hit the title check, and then
 * with a title and content. Finally a new forum screen is built so the list loads again. posts
 * reaches into the custom list wrapper's inner RecyclerView for its HomeNewsAdapter.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Intent;
import android.widget.EditText;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.DietitianActivity;
import com.cyvaza.bbcat.adapter.HomeNewsAdapter;
import com.obdatia.networkapp.widget.CustomRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendCommunityActivityTest {

    @Rule
    public Backend backend = new Backend();

    private static HomeNewsAdapter posts(DietitianActivity forum) {
        return (HomeNewsAdapter) ((CustomRecyclerView) forum.findViewById(R.id.home_list)).mRecyclerView.getAdapter();
    }

    @Test
    public void postPublishedFromTheForumShowsInItsList() throws Exception {
        Session.login(backend, "c3");
        Intent forumIntent = new Intent(RuntimeEnvironment.getApplication(), DietitianActivity.class)
                .putExtra("0", "63").putExtra("1", "育儿交流");
        DietitianActivity forum = Robolectric.buildActivity(DietitianActivity.class, forumIntent).setup().get();
        // One post already exists in forum 63, so a later count of two means exactly one new post.
        Backend.await(() -> posts(forum).getAdapterItemCount() == 1);

        forum.findViewById(R.id.btn_add).performClick();
        Intent intent = shadowOf(forum).getNextStartedActivity();
        // The forum id is handed on as a serializable extra and compared with the String "63".
        assertEquals("63", intent.getSerializableExtra("0"));
        final SendCommunityActivity activity = Robolectric.buildActivity(SendCommunityActivity.class, intent).setup().get();
        // With no title entered, publishing stops at the title check and shows its prompt toast.
        activity.findViewById(R.id.tv_publish).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_title)).setText("宝宝晚上总醒");
        ((EditText) activity.findViewById(R.id.et_content)).setText("十个月了，一晚醒三四次，怎么办？");
        activity.findViewById(R.id.tv_publish).performClick();
        // The send screen finishing marks that publishing completed. The stored row then shows
        // that both the user id and the forum id were sent.
        Backend.await(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = backend.server.store.first("posts", "title", "宝宝晚上总醒");
        assertEquals("c3", stored.get("uid"));
        assertEquals("63", stored.get("forum_id"));

        // A new forum screen is built instead of reusing the old one, so the list comes from a
        // fresh load. The new post is expected at position 0.
        DietitianActivity again = Robolectric.buildActivity(DietitianActivity.class, forumIntent).setup().get();
        Backend.await(() -> posts(again).getAdapterItemCount() == 2);
        assertEquals("宝宝晚上总醒", posts(again).getItem(0).getTitle());
    }
}
