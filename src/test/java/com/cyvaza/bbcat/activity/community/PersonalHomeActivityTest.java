/*
 * Checks the personal home screen for another user, for the signed-in user, and for an id that
 * fails to load. The first test reaches the author's page the way a user does: it taps the avatar
 * on post p1's detail screen and launches the intent that produced. It then toggles following and
 * reads the follows table after each click. list digs a RecyclerView out of the fragment of a
 * given class, and row binds a detached holder to read a row's title. Screen text is read with
 * CommunityDatailActivityTest's text helper.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.fragment.PersonalCommentFragment;
import com.cyvaza.bbcat.fragment.PersonalWorkFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cyvaza.bbcat.activity.community.CommunityDatailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalHomeActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Returns the list of the first fragment of the requested class. The fragment's view must
     * already exist. If no such fragment was added, the test fails with an AssertionError naming
     * the page.
     */
    private static RecyclerView list(PersonalHomeActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.recycleview);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static String row(RecyclerView list, int i) {
        // Uses the adapter's own view type for position i, so rows with differing layouts bind
        // correctly. Every row read this way must contain title_txt.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(holder, i);
        return ((TextView) holder.itemView.findViewById(R.id.title_txt)).getText().toString();
    }

    @Test
    public void authorPageShowsCountsAndPostsFollowsAndOwnPageShowsComments() throws Exception {
        // c3 is signed in but ends up on the page of c1, the author of p1, so the follow button
        // acts on another user.
        Session.login(backend, "c3");
        CommunityDatailActivity post = CommunityDatailActivityTest.open("p1");
        final View postRoot = post.getWindow().getDecorView();
        Backend.await(() -> "糖糖妈".equals(text(postRoot, R.id.user_name_txt)));
        postRoot.findViewById(R.id.pc_head).performClick();
        Intent intent = shadowOf(post).getNextStartedActivity();
        assertEquals("c1", intent.getStringExtra("id"));

        final PersonalHomeActivity activity = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        final RecyclerView works = list(activity, PersonalWorkFragment.class);
        // The await needs both the title and two work rows, so the profile and the works list have
        // both arrived before the fans count and rows are read.
        Backend.await(() -> "糖糖妈".equals(text(root, R.id.title_layout)) && works.getAdapter().getItemCount() == 2);
        assertEquals("0", text(root, R.id.fans_num_txt));
        assertEquals("八个月宝宝辅食怎么加？", row(works, 0));
        // Only one tab shows on another user's page. On the user's own page further down, tab
        // index 1 is selected to reach the comments list.
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        // Each click flips the follow state. The first click must add a follows row from c3 to c1
        // and the second must remove it, so the button text and the store are checked after each.
        root.findViewById(R.id.guanzu_txt).performClick();
        Backend.await(() -> "已关注".equals(text(root, R.id.guanzu_txt)));
        assertEquals("c1", backend.server.store.first("follows", "uid", "c3").get("to_uid"));
        root.findViewById(R.id.guanzu_txt).performClick();
        Backend.await(() -> "关注".equals(text(root, R.id.guanzu_txt)));
        assertNull(backend.server.store.first("follows", "uid", "c3"));

        // Opens c3's own page directly, with c3 as the "id" extra.
        Intent own = new Intent(RuntimeEnvironment.getApplication(), PersonalHomeActivity.class).putExtra("id", "c3");
        final PersonalHomeActivity mine = Robolectric.buildActivity(PersonalHomeActivity.class, own).setup().get();
        ((TabLayout) mine.findViewById(R.id.tabs)).getTabAt(1).select();
        final RecyclerView replies = list(mine, PersonalCommentFragment.class);
        // Two comment rows are expected for c3. The first row carries the same title as the first
        // post on c1's page.
        Backend.await(() -> replies.getAdapter().getItemCount() == 2);
        assertEquals("八个月宝宝辅食怎么加？", row(replies, 0));
    }

    @Test
    public void theProfileOfAUserWhoIsGoneSaysItCouldNotLoad() throws Exception {
        // c404 is a user the seeded data does not have, so the screen must toast its load failure
        // and leave the title empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalHomeActivity.class).putExtra("id", "c404");
        final PersonalHomeActivity activity = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().get();
        Backend.await(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.title_layout));
    }
}
